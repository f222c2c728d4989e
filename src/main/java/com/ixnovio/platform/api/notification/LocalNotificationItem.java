/*
 * A plain bean that the game fills in and passes to LocalNotification.set, which copies each field
 * into intent extras.
 */
package com.ixnovio.platform.api.notification;

/**
 * A local notification: its texts, id, delay in seconds and the params handed back when it fires.
 */
public class LocalNotificationItem {
	private String title;
	private String message;
	private String barMessage;
	/**
	 * Used as both the notification id and the alarm's request code, so items with equal ids
	 * replace each other.
	 */
	private int notifyId;
	/**
	 * Seconds until the alarm; set multiplies it by 1000 to get milliseconds.
	 */
	private int interval;
	/**
	 * Handed back unchanged to the listener's onNotified.
	 */
	private String callbackParams;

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

	public String getBarMessage() {
		return barMessage;
	}

	public void setBarMessage(String barMessage) {
		this.barMessage = barMessage;
	}

	public int getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(int notifyId) {
		this.notifyId = notifyId;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getCallbackParams() {
		return callbackParams;
	}

	public void setCallbackParams(String callbackParams) {
		this.callbackParams = callbackParams;
	}
}
