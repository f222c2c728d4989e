/*
 * Adds the link's title, description and image URL to the inherited place, people and content URL.
 * All fields start null and are set only through the setters.
 */
package com.ixnovio.platform.api.share;

/**
 * A link shared to the Facebook feed.
 */
public class FacebookShareLinkItem extends FacebookShareItem {
	private String contentTitle;
	private String contentDescription;
	private String imageUrl;

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public void setContentDescription(String contentDescription) {
		this.contentDescription = contentDescription;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
