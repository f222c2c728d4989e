/*
 * A plain bean for one game center entry, filled through its setters. appId identifies the game
 * and url gives the icon to load.
 */
package com.ixnovio.platform.dashboard.gamelist;

/**
 * One game of the game center list.
 */
public class GameListModel {
	private String appId;
	private String appName;
	/** icon URL */
	private String url;
	private String des;
	private int appRate;
	/**
	 * Held as a long, so large player counts are not cut short by int range.
	 */
	private long user_num;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void setAppRate(int appRate) {
		this.appRate = appRate;
	}

	public void setUser_num(long user_num) {
		this.user_num = user_num;
	}
}
