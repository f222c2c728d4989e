/*
 * Passed to LocalNotification.set; only the most recently passed listener is kept, and it is
 * called for every fired item.
 */
package com.ixnovio.platform.api.notification;

/**
 * Called when a local notification fires, with the params it was set with.
 */
public interface LocalNotificationListener {
	void onNotified(String callbackParams);
}
