/*
 * A plain bean with no logic. Each field stays null until its setter is called, and the getters
 * return exactly what was set.
 */
package com.ixnovio.platform.dashboard.gamelist;

import com.android.volley.toolbox.ImageLoader;

/**
 * One banner page: its picture, and what a tap opens (type "1": the game appId, type "2": the
 * web page url).
 */
public class BannerModel {
	private String thumb;
	/**
	 * Held as a string, so compare it with "1" or "2" by equals, not as a number.
	 */
	private String type;
	private String appId;
	private String url;
	private ImageLoader loader;

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLoader(ImageLoader loader) {
		this.loader = loader;
	}
}
