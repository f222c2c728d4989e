/*
 * Fetches the balance with a one-shot Volley request built from BalanceModel, then reports the
 * result to the listener. The user id and token are read from VariableManager when the request is
 * built, so the session must already be logged in.
 */
package com.ixnovio.platform.api.charge;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.requestmodel.BalanceModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The logged-in user's platform coin balance.
 */
public class Balance {
	private static final String TAG = "Balance";

	public interface GetBalanceListener {
		void onComplete(long balance);

		void onError(Error error);
	}

	public static void getBalance(final GetBalanceListener listener) {
		BalanceModel model = new BalanceModel();
		model.setBasicParams();
		model.setUid(VariableManager.getInstance().getUserId());
		model.setToken(VariableManager.getInstance().getToken());

		Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, "GetBalance API Response: " + response);
				// A body without an error field reads as -3, the same code a network failure
				// gives, so the listener can't tell the two apart by code.
				int code = response.optInt("error", -3);
				if (code == 0) {
					// A missing balance field reads as 0.
					listener.onComplete(response.optLong("balance"));
				} else {
					listener.onError(new Error(code, response.optString("msg")));
				}
			}
		};
		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Every Volley failure becomes -3, with the localized k9_openapi_bad_response text
				// as its message.
				listener.onError(new Error(-3, KNPlatformResource.getInstance().getString(
						KNPlatform.getInstance().getRootActivity(), "k9_openapi_bad_response")));
			}
		};
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(),
				new HashMap<String, String>(), mListener, errListener);
		// Uses the shared queue for the application context.
		RequestQueue mQueue = VolleyQueue.get(
				KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}
}
