/*
 * Plain bean for content shared outside the feed APIs: body text, link, title and image URL. Every
 * field starts null and is changed only through its setter; nothing here picks the channel.
 */
package com.ixnovio.platform.api.share;

/**
 * Content shared by Facebook, e-mail or SMS.
 */
public class ThirdShareItem {
	private String shareContent;
	private String shareUrl;
	private String shareTitle;
	private String shareImageUrl;

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}
}
