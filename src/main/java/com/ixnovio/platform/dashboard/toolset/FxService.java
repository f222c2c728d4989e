package com.ixnovio.platform.dashboard.toolset;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;

import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * The floating screen recorder over the game: while it runs, a floating counter shows how long it
 * has been recording, and a tap on it stops the recorder. Started with the extra "manual" true
 * when the user starts it from a button. Capturing the frames is the device's screen capture,
 * which is not part of this project: the service keeps only the recorder's control and time.
 */
public class FxService extends Service {
	private static final String TAG = "FxService";
	private Chronometer floatView;

	/** Callers only need the class of the service to start or stop it. */
	public FxService getService() {
		return this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		KLog.d(TAG, "manual:" + (intent != null && intent.getBooleanExtra("manual", false)));
		if (floatView == null) {
			floatView = new Chronometer(this);
			floatView.setFormat(KNPlatformResource.getInstance().getString(this, "k9_toolset_recording"));
			floatView.setTextColor(Color.WHITE);
			floatView.setBackgroundColor(0xCCD32F2F);
			floatView.setPadding(16, 8, 16, 8);
			floatView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopSelf();
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
							: WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			((WindowManager) getSystemService(WINDOW_SERVICE)).addView(floatView, params);
			floatView.setBase(SystemClock.elapsedRealtime());
			floatView.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (floatView != null) {
			floatView.stop();
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(floatView);
			floatView = null;
		}
		super.onDestroy();
	}
}
