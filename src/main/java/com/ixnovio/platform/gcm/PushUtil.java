package com.ixnovio.platform.gcm;

import android.app.Activity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Push messaging of the platform; KNPlatform.init sends the pre-login message on its first call.
 */
public class PushUtil {
	private static final String TAG = "PushUtil";
	private static PushUtil instance;
	private Activity activity;

	private PushUtil(Activity activity) {
		this.activity = activity;
	}

	public static synchronized PushUtil getInstance(Activity activity) {
		if (instance == null) {
			instance = new PushUtil(activity);
		}
		instance.activity = activity;
		return instance;
	}

	/**
	 * Tells the server that the app started on this device, before any login; the reply is only
	 * logged.
	 */
	public void sendPreLogin() {
		StartModel model = new StartModel();
		model.setBasicParams();
		String url = model.toUrl();
		KLog.d(TAG, url);
		RequestQueue mQueue = VolleyQueue.get(activity.getApplicationContext());
		mQueue.add(new CustomVolleyRequest<JSONObject>(url, new HashMap<String, String>(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.w(TAG, error.toString());
			}
		}));
		mQueue.start();
	}
}
