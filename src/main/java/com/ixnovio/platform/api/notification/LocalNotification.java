package com.ixnovio.platform.api.notification;

/**
 * Schedules the game's local notification and cancels it.
 */
public class LocalNotification {

	public static void set(LocalNotificationItem item, LocalNotificationListener listener) {
	}

	public static void cancel() {
	}
}
