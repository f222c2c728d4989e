/*
 * Holds one system message row for the list: id, title, preview content, date string and read
 * flag. It has no logic; isRead stays false and the strings null until their setters run.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

/**
 * One row of the system message list. The date is the publish time in unix seconds.
 */
public class MessageModel {
	private String id;
	private boolean isRead;
	private String title;
	private String content;
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
