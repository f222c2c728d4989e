/*
 * Plain holder for one system message's fields, all kept as strings; each getter returns what its
 * setter stored, or null if it was never set.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

/**
 * A system message opened in MessageDetailView. Type "1" has a picture and text, type "2" a web
 * page. The date is the publish time in unix seconds; name is the sender.
 */
public class MessageDetailModel {
	private String type;
	private String title;
	private String date;
	private String name;
	/**
	 * Used, with content, by type "1" messages.
	 */
	private String imageUrl;
	private String content;
	/**
	 * Used by type "2" messages.
	 */
	private String webUrl;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
}
