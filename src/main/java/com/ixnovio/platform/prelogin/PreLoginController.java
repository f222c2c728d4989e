/*
 * Sends the pre-login request through the shared Volley queue and routes its answer. A response
 * with error 0 goes to dispatch, which either shows an update or announcement or calls goOnLogin;
 * any other error value, or a network failure, goes to onError. The handler decides the route
 * throughout. When it is present, every step becomes a message to the login activity. When it is
 * null, the controller shows PreLoginDialog or CommonDialog itself and logs in in the background.
 * A retry from that dialog calls getPreLoginAnnounce again with no handler.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The pre-login step: asks the server for updates and announcements, then decides how login
 * goes on. With a handler (the login activity's) it reports by its message codes; without one
 * (asynchronous login) it logs in with no login screen.
 */
public class PreLoginController {
	private static final String TAG = "PreLoginController";
	/**
	 * Created lazily by the synchronized getInstance; the controller keeps no other state, so all
	 * context travels in the parameters.
	 */
	private static PreLoginController instance;

	private PreLoginController() {
	}

	public static synchronized PreLoginController getInstance() {
		if (instance == null) {
			instance = new PreLoginController();
		}
		return instance;
	}

	/**
	 * Queues the request and returns at once; the listeners run later, when the request completes.
	 */
	public void getPreLoginAnnounce(final Activity activity, final Handler handler, final boolean isAsyncLogin) {
		PreLoginModel model = new PreLoginModel();
		model.setBasicParams();
		KLog.d(TAG, model.toUrl());
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, response.toString());
				// The progress dialog is hidden before either outcome is handled, pairing with the
				// SHOW_PROGRESS_DIALOG sent after queuing.
				if (handler != null) {
					handler.sendEmptyMessage(KNPlatformLoginActivity.HIDE_PROGRESS_DIALOG);
				}
				// A missing "error" field reads as -1, so only an explicit 0 counts as success;
				// every other answer takes the same retry path as a network failure with status 0.
				if (response.optInt("error", -1) != 0) {
					onError(activity, handler, 0);
				} else {
					dispatch(activity, handler, response);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.w(TAG, error.toString());
				if (handler != null) {
					handler.sendEmptyMessage(KNPlatformLoginActivity.HIDE_PROGRESS_DIALOG);
				}
				// With no HTTP response at all, for example on a timeout, the status is 0 and the
				// plain network message follows; only 401 leads to the time message.
				onError(activity, handler, error.networkResponse == null ? 0 : error.networkResponse.statusCode);
			}
		};
		CustomVolleyRequest<JSONObject> request = new CustomVolleyRequest<JSONObject>(model.toUrl(), new HashMap<String, String>(), listener, errorListener);
		RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
		if (handler != null) {
			handler.sendEmptyMessage(KNPlatformLoginActivity.SHOW_PROGRESS_DIALOG);
		}
	}

	/**
	 * Shows the update or announcement the server sent ("type"), else goes on to login.
	 */
	private void dispatch(Activity activity, Handler handler, JSONObject response) {
		// optString gives "" for a missing type and optInt gives 0, so a bare success response
		// goes straight on to login with isforce and isskip false.
		String type = response.optString("type");
		boolean isForce = response.optInt("isforce") == 1;
		boolean isSkip = response.optInt("isskip") == 1;
		// Without a handler, the dialog is built with a null handler and its pages get
		// isAsyncLogin true, so their buttons call goOnLogin with no handler.
		if (handler == null) {
			PreLoginDialog dialog = new PreLoginDialog(activity, null);
			if ("update".equals(type)) {
				dialog.showUpdateView(isForce, response.optString("info"), true);
			} else if ("web_update".equals(type)) {
				dialog.showUpdateWebView(isForce, response.optString("url"), true);
			} else if ("announce".equals(type)) {
				dialog.showAnnounceView(isSkip, response.optString("title"), response.optString("content"), true);
			} else if ("web_announce".equals(type)) {
				dialog.showAnnounceWebView(isSkip, response.optString("url"), true);
			} else {
				goOnLogin(activity, null, true);
				return;
			}
			dialog.show();
			return;
		}
		// Response fields are copied into a Bundle for the login activity. A normal update puts
		// "info" and a web update puts its "url" under the same "info" key, both with "isForce";
		// announcements use the lowercase "isskip".
		Message msg = new Message();
		Bundle data = new Bundle();
		if ("update".equals(type) || "web_update".equals(type)) {
			msg.what = "update".equals(type) ? KNPlatformLoginActivity.SHOW_UPDATE : KNPlatformLoginActivity.SHOW_WEB_UPDATE;
			data.putString("info", response.optString("update".equals(type) ? "info" : "url"));
			data.putBoolean("isForce", isForce);
		} else if ("announce".equals(type)) {
			msg.what = KNPlatformLoginActivity.SHOW_ANNOUNCE;
			data.putString("title", response.optString("title"));
			data.putString("content", response.optString("content"));
			data.putBoolean("isskip", isSkip);
		} else if ("web_announce".equals(type)) {
			msg.what = KNPlatformLoginActivity.SHOW_WEB_ANNOUNCE;
			data.putString("url", response.optString("url"));
			data.putBoolean("isskip", isSkip);
		} else {
			goOnLogin(activity, handler, false);
			return;
		}
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * After the pre-login step: the channel's login, the stored login token, or the login screen;
	 * without a login screen the stored token or the device's one-click account.
	 */
	public void goOnLogin(Activity activity, Handler handler, boolean isAsyncLogin) {
		// Both values come from stored preferences with "" as the default; a token counts only
		// when both the token and the user id are non-empty.
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		boolean hasToken = !TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid);
		// A background login never consults the channel: it uses the stored token, or easyLogin on
		// the root activity when none is stored.
		if (isAsyncLogin) {
			if (hasToken) {
				LoginController.getInstance().loginByToken(token, uid, true);
			} else {
				LoginController.getInstance().easyLogin(KNPlatform.getInstance().getRootActivity(), null, true);
			}
		} else if (!Channel.PLACE_HOLDER_PID.equals(new Channel().getPid())) {
			handler.sendEmptyMessage(KNPlatformLoginActivity.LOGIN_BY_CHANNEL);
		} else if (hasToken) {
			Message msg = new Message();
			msg.what = KNPlatformLoginActivity.LOGIN_BY_TOKEN;
			Bundle data = new Bundle();
			data.putString("token", token);
			data.putString("uid", uid);
			msg.setData(data);
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(KNPlatformLoginActivity.SHOW_LOGIN);
		}
	}

	/**
	 * With a handler, 401 becomes SHOW_TIME_RETRY and anything else SHOW_RETRY. Without one, a
	 * CommonDialog shows the matching message, and its retry button restarts the whole pre-login
	 * request with no handler, so each failure shows a new dialog and each retry sends a new
	 * request.
	 */
	private void onError(final Activity activity, Handler handler, int statusCode) {
		if (handler != null) {
			handler.sendEmptyMessage(statusCode == 401 ? KNPlatformLoginActivity.SHOW_TIME_RETRY : KNPlatformLoginActivity.SHOW_RETRY);
			return;
		}
		String button = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
		String text = KNPlatformResource.getInstance().getString(activity, statusCode == 401 ? "k9_retry_by_time_error" : "k9_retry_by_network_error");
		// The title argument is empty and only onFirst is overridden, so the retry button is the
		// dialog's one action.
		new CommonDialog(activity, button, "", text, false) {
			@Override
			public void onFirst() {
				getPreLoginAnnounce(activity, null, true);
			}
		}.show();
	}
}
