/*
 * Plain bean for a Facebook game request: title, message, object id, attached data and recipients.
 * Every field starts null and is changed only by its setter; nothing here checks or formats the
 * values.
 */
package com.ixnovio.platform.api.share;

/**
 * A Facebook game request: invite, gift or help.
 */
public class FacebookFriendInviteItem {
	private String title;
	private String message;
	private String objectId;
	private String data;
	private String to;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
