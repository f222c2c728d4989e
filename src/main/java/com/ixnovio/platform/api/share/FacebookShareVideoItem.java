/*
 * Adds a video's title, description, preview photo and video URL to the inherited share fields.
 * All of them are plain strings that start null and change only through their setters.
 */
package com.ixnovio.platform.api.share;

/**
 * A video shared to the Facebook feed.
 */
public class FacebookShareVideoItem extends FacebookShareItem {
	private String contentTitle;
	private String contentDescription;
	private String previewPhoto;
	private String videoUrl;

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

	public String getPreviewPhoto() {
		return previewPhoto;
	}

	public void setPreviewPhoto(String previewPhoto) {
		this.previewPhoto = previewPhoto;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
