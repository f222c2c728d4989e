/*
 * The two calls share one path: newModel fills a PeopleRequestModel with the basic params, the
 * method name and the session's uid and token, and send puts it on the shared Volley queue.
 * getCurrentUser turns the reply into a User or an Error. submitExtras first writes each extra to
 * preferences under its own key, then sends them and only logs the reply.
 */
package com.ixnovio.platform.api.people;

import android.app.Activity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The logged-in user: read the user, submit the game's role and server.
 */
public class People {
	private static final String TAG = "People";

	public interface GetPeopleListener {
		void onComplete(User user);

		void onError(Error error);
	}

	/**
	 * Asks the server for the logged-in user. A server error is passed on with the server's code
	 * and message; a network failure or a bad body gives code -3.
	 */
	public static void getCurrentUser(final GetPeopleListener listener) {
		PeopleRequestModel model = newModel(Constants.PEOPLE_API_METHOD);
		send(model, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, "get user: " + response);
				// A body with no error field reads as -3.
				int error = response.optInt("error", -3);
				JSONObject user = response.optJSONObject("user");
				if (error == 0 && user != null) {
					listener.onComplete(new User(user));
				} else {
					// Error 0 without a user object is still a failure, and it is reported as the
					// -3 bad-response error rather than with the server's message.
					listener.onError(error == 0 ? badResponse() : new Error(error, response.optString("msg")));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				listener.onError(badResponse());
			}
		});
	}

	/**
	 * Keeps the game's role and server where the support chat reads them, and sends them to the
	 * server for the logged-in user.
	 */
	public static void submitExtras(HashMap<String, String> extras) {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		// Saved before sending, so the preferences change even if the request fails; an extra
		// role=knight, for example, is stored under the key role.
		for (Map.Entry<String, String> e : extras.entrySet()) {
			PreferenceUtils.saveString(activity, e.getKey(), e.getValue());
		}
		PeopleRequestModel model = newModel("submit_extras");
		// The same map is handed to the model.
		model.setExtras(extras);
		send(model, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, "submit extras: " + response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				KLog.e(TAG, "submit extras failed: " + e);
			}
		});
	}

	/**
	 * Reads uid and token when the model is built, so both calls need a logged-in session.
	 */
	private static PeopleRequestModel newModel(String method) {
		PeopleRequestModel model = new PeopleRequestModel();
		model.setBasicParams();
		model.setMethod(method);
		model.setUid(VariableManager.getInstance().getUserId());
		model.setToken(VariableManager.getInstance().getToken());
		return model;
	}

	private static void send(PeopleRequestModel model, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// Each request carries an empty map.
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), new HashMap<String, String>(),
				listener, errorListener);
		RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity()
				.getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}

	/**
	 * Code -3 with the localized k9_openapi_bad_response text, the same error Balance gives for
	 * failures.
	 */
	private static Error badResponse() {
		return new Error(-3, KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(),
				"k9_openapi_bad_response"));
	}
}
