/*
 * Turns one push intent into a status-bar notification. Its "message" extra becomes both the body
 * text and the ticker, and the app's long name is the title. Tapping it opens the app's launch
 * activity and dismisses the notification.
 */
package jp.cytatix.pocolondungeons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.growthpush.handler.ReceiveHandler;

import us.ixnovio.k3000000025.c3101000001.R;

/**
 * Shows a received push only as a status-bar notification, with no dialog; a tap opens the game.
 */
public class GROnlyNotificationReceiveHandler implements ReceiveHandler
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String message = intent.getStringExtra("message");
		if(message == null) {
			// A push without a message posts nothing.
			return;
		}
		Intent action = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.status_bar_icon)
				.setContentTitle(context.getString(R.string.app_long_name))
				.setContentText(message)
				.setTicker(message)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.build();
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is fixed at 0, so each push replaces the notification already shown rather than
		// adding another.
		manager.notify(0, notification);
	}
}
