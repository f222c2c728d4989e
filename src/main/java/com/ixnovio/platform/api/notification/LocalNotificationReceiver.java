/*
 * Builds a notification from the alarm intent's extras and posts it under the item's id. It then
 * marks the id as fired in LocalNotification and calls the stored listener. The tap action
 * launches the app's own launcher activity.
 */
package com.ixnovio.platform.api.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Shows a local notification when its alarm goes off, then hands its callback params to the
 * listener it was set with. A tap opens the game.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id reads as 0.
		int id = intent.getIntExtra("notifyid", 0);
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The id is the request code, so each notification keeps its own tap intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("message"))
				.setTicker(intent.getStringExtra("barmessage"))
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, builder.build());
		// Removed from the scheduled set so a later cancel skips it.
		LocalNotification.shown(id);
		// The listener lives only in memory, so after the process restarts it is null and only the
		// notification appears.
		if (LocalNotification.listener != null) {
			LocalNotification.listener.onNotified(intent.getStringExtra("callbackparams"));
		}
	}
}
