/*
 * Passes a remote push broadcast to the Growth Push receiver only when the "push" preference
 * allows it.
 */
package jp.cytatix.pocolondungeons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.growthpush.GrowthPush;

public class RemotePushReceiver extends BroadcastReceiver
{
	com.growthpush.BroadcastReceiver growthPushReceiver = new com.growthpush.BroadcastReceiver();
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("RemotePushReceiver", "onReceive");
	    // Same default preferences file that GRFileUtility writes. A missing "push" key counts as
	    // enabled.
	    boolean isActiveRemotePush = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("push", true);
	    Log.d("RemotePushReceiver", "" + isActiveRemotePush);
	    if(isActiveRemotePush) {
			//Growth Pushからの通知を元に通知を取得する
		    // growthpushからの処理の場合は、ここで通知を上げる
			GrowthPush.getInstance().setReceiveHandler(new GROnlyNotificationReceiveHandler());
			
			//通知を発行する
			growthPushReceiver.onReceive(context, intent);
	    }
	}
}
