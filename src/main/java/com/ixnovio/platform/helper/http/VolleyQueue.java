/*
 * Keeps one started request queue per application context, with a disk cache in the "volley"
 * folder of the cache directory and a network built on HurlStack. get() builds and starts the
 * queue on first use and rebuilds it only when the application context differs, stopping the old
 * queue first.
 */
package com.ixnovio.platform.helper.http;

import java.io.File;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * The one request queue that the platform's requests share, so that no request starts dispatcher
 * threads of its own that nothing stops. Starting it again is a no-op.
 */
public class VolleyQueue extends RequestQueue {
	private static VolleyQueue instance;
	private final Context context;
	private boolean started;

	private VolleyQueue(Context context) {
		super(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
		this.context = context;
	}

	public static synchronized RequestQueue get(Context context) {
		Context app = context.getApplicationContext();
		// The application context is stored rather than the caller's, so the queue holds no
		// activity.
		if (instance == null || instance.context != app) {
			if (instance != null) {
				instance.stop();
			}
			instance = new VolleyQueue(app);
			instance.start();
		}
		return instance;
	}

	@Override
	public synchronized void start() {
		// The flag makes a second start() do nothing, so get() and a caller may both start the
		// queue.
		if (!started) {
			started = true;
			super.start();
		}
	}
}
