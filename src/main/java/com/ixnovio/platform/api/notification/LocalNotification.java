/*
 * Each set call builds a broadcast intent that carries the item's fields and arms a wake-up alarm
 * on the elapsed-time clock. The notify id is also the PendingIntent request code, which is how a
 * later set with the same id replaces the alarm and how cancel finds it. The scheduled set tracks
 * ids that have not fired yet, and the receiver removes an id through shown. The listener is one
 * static field, so the listener from the last set call handles every notification.
 */
package com.ixnovio.platform.api.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixnovio.platform.KNPlatform;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules the game's local notification and cancels it. The alarm hands the item to
 * LocalNotificationReceiver, which shows it and calls the listener.
 */
public class LocalNotification {
	/**
	 * Overwritten by each set call; LocalNotificationReceiver reads it.
	 */
	static LocalNotificationListener listener;
	private static final Set<Integer> scheduled = new HashSet<Integer>();

	/** Shows the item after its interval in seconds; an item with the same id replaces it. */
	public static void set(LocalNotificationItem item, LocalNotificationListener listener) {
		LocalNotification.listener = listener;
		Activity activity = KNPlatform.getInstance().getRootActivity();
		Intent intent = new Intent(activity, LocalNotificationReceiver.class);
		intent.putExtra("title", item.getTitle());
		intent.putExtra("message", item.getMessage());
		intent.putExtra("barmessage", item.getBarMessage());
		intent.putExtra("notifyid", item.getNotifyId());
		intent.putExtra("callbackparams", item.getCallbackParams());
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The interval in seconds is widened to long before it is scaled; for example, 3600 fires
		// one hour after the call, and a large int interval can't overflow.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + item.getInterval() * 1000L,
				pendingIntent(activity, item.getNotifyId(), intent));
		// Locked because set, cancel and shown all change this set.
		synchronized (scheduled) {
			scheduled.add(item.getNotifyId());
		}
	}

	/** Cancels every notification set that has not been shown yet. */
	public static void cancel() {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		synchronized (scheduled) {
			for (int id : scheduled) {
				// A fresh intent with the same component and request code matches the stored
				// PendingIntent, because extras are not part of the match.
				am.cancel(pendingIntent(activity, id, new Intent(activity, LocalNotificationReceiver.class)));
			}
			// Emptied after the loop, so a second cancel has nothing to cancel.
			scheduled.clear();
		}
	}

	static void shown(int notifyId) {
		synchronized (scheduled) {
			scheduled.remove(notifyId);
		}
	}

	private static PendingIntent pendingIntent(Context context, int notifyId, Intent intent) {
		// Uses the application context with FLAG_UPDATE_CURRENT, so setting an id again keeps one
		// PendingIntent and updates its extras.
		return PendingIntent.getBroadcast(context.getApplicationContext(), notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
