/*
 * A plain bean for one game's detail page, filled through setters. The getters return exactly what
 * was set, including a null banners list if none was given.
 */
package com.ixnovio.platform.dashboard.gamelist.secondary;

import com.ixnovio.platform.dashboard.gamelist.BannerModel;

import java.util.List;

/**
 * A game's detail page: header, description, players, share text and screenshots.
 */
public class GameDetailModel {
	private String appId;
	private String appName;
	private String desc;
	private String iconUrl;
	private String shareContent;
	private long players;
	/**
	 * The screenshots reuse BannerModel, so each one carries the same thumb, type, appId and url
	 * fields as a banner page.
	 */
	private List<BannerModel> banners;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setPlayers(long players) {
		this.players = players;
	}

	public List<BannerModel> getBanners() {
		return banners;
	}

	public void setBanners(List<BannerModel> banners) {
		this.banners = banners;
	}
}
