/*
 * Posts a notification from a broadcast's "notification_id" and "message" extras. Tapping it
 * brings MainActivity forward and clears the notification.
 */
package jp.cytatix.pocolondungeons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import us.ixnovio.k3000000025.c3101000001.R;

public class LocalNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing id becomes 0. Posting with an id already shown replaces that notification.
		int id = intent.getIntExtra("notification_id", 0);
		String message = intent.getStringExtra("message");
		
		// 通知をタップしたときに起動するActivityの指定
		Intent action = new Intent(context, MainActivity.class);
		// REORDER_TO_FRONT moves an existing MainActivity to the front instead of stacking a new
		// copy.
		action.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification from this receiver
		// shares one PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// 通知の構築
		NotificationCompat.Builder mBuilder = 
				new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.status_bar_icon)
				.setContentTitle("ポコロンダンジョンズ")
				.setStyle(new NotificationCompat.BigTextStyle()
	                .bigText(message))
	                .setContentText(message);
		
		mBuilder.setTicker(message);
		
		// タップしたら消す
		mBuilder.setAutoCancel(true);
		
		// Sound, vibration and lights follow the user's system defaults.
		mBuilder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS);

		PowerManager powerMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		mBuilder.setContentIntent(pendingIntent);

		NotificationManager mnotification = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mnotification.notify(id, mBuilder.build());
	}
}
