/*
 * Sends the login dialog's sign-up and password-reset requests and answers their replies by
 * posting messages to the dialog's handler. Every request goes through send, which shows and hides
 * the progress, checks the reply's status object and calls the given listener only when its error
 * is 0. A successful sign-up keeps the credentials in this singleton. Later, finishSignUp, which
 * runs after the info-upload page, logs the new account in with them and clears them.
 */
package com.ixnovio.platform.login.signup;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.forget.ForgetPasswordModel;

import org.json.JSONObject;

/**
 * Sign-up and forgotten-password requests of the login dialog.
 */
public class SignUpController {
	private static final String TAG = "SignUpController";
	private static SignUpController instance;
	/** The new account's e-mail and password, kept until the info-upload page logs it in. */
	private String email;
	private String password;

	private SignUpController() {
	}

	public static synchronized SignUpController getInstance() {
		if (instance == null) {
			instance = new SignUpController();
		}
		return instance;
	}

	/**
	 * Makes the account; the new user's id and token are kept for the info-upload page, which
	 * the dialog shows after the screenshot of the credentials.
	 */
	public void signUpByEmail(Activity activity, final Handler handler, final String email, final String password) {
		EmailSignUpModel model = new EmailSignUpModel(email, password);
		// The common fields must be filled before toUrl signs them, and the other requests here
		// follow the same order.
		model.setBasicParams();
		send(activity, handler, model.toUrl(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject status) {
				// The credentials are stored only after the server has accepted the account, so
				// finishSignUp never logs in with a refused sign-up.
				SignUpController.this.email = email;
				SignUpController.this.password = password;
				VariableManager.getInstance().setUserId(status.optString("uid"));
				VariableManager.getInstance().setToken(status.optString("login_token"));
				VariableManager.getInstance().setEmail(email);
				// Both messages go to the same handler in this order, so the screenshot step is
				// handled before the info-upload page opens.
				handler.sendEmptyMessage(KNPlatformLoginDialog.SIGNUP_SCREEN_SHOT);
				handler.sendEmptyMessage(KNPlatformLoginDialog.POP_INFO_UPLOAD_VIEW_FROM_SIGN_UP);
			}
		});
	}

	/**
	 * After the info-upload page: a new account logs in with its e-mail and password; a user
	 * who is already logged in (third-party login) just closes the dialog.
	 */
	public void finishSignUp(Activity activity, Handler handler) {
		// A second call, after the login below has started, finds the fields cleared and only
		// closes the dialog.
		if (email == null) {
			handler.sendEmptyMessage(KNPlatformLoginDialog.DISMISS_DIALOG);
		} else {
			LoginController.getInstance().loginByAccount(activity, handler, email, password, false);
			email = null;
			password = null;
		}
	}

	public void getVerifyCode(final Activity activity, Handler handler, String email, final Runnable onSent) {
		// The verify-code step sends only the e-mail, with the code and the new password left
		// null.
		ForgetPasswordModel model = new ForgetPasswordModel(Constants.FORGET_PWD_GET_VERICODE, email, null, null);
		model.setBasicParams();
		send(activity, handler, model.toUrl(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject status) {
				Toast.makeText(activity, status.optString("msg"), Toast.LENGTH_LONG).show();
				// onSent runs only after the server reports error 0, once its message has been
				// shown.
				onSent.run();
			}
		});
	}

	public void resetPassword(final Activity activity, final Handler handler, String email, String code, String password) {
		ForgetPasswordModel model = new ForgetPasswordModel(Constants.FORGET_PWD_RESET_PWD, email, code, password);
		model.setBasicParams();
		send(activity, handler, model.toUrl(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject status) {
				Toast.makeText(activity, status.optString("msg"), Toast.LENGTH_LONG).show();
				// On success the dialog goes back from the forget-password page to the login page.
				handler.sendEmptyMessage(KNPlatformLoginDialog.BACK_LOGIN_FROM_FORGET_PASSWORD);
			}
		});
	}

	/**
	 * Sends the request with the dialog's progress; hands the reply's "status" on when its error
	 * is 0, else shows the server's message.
	 */
	private void send(final Activity activity, final Handler handler, String url, final Response.Listener<JSONObject> onOk) {
		KLog.d(TAG, url);
		handler.sendEmptyMessage(KNPlatformLoginDialog.SHOW_PROGRESS_DIALOG);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The progress is hidden on every reply before the reply is checked, and in the
				// error listener too, so each SHOW is matched by one HIDE.
				handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS_DIALOG);
				JSONObject status = response.optJSONObject("status");
				// A reply without a status object counts as a server error. A nonzero error shows
				// the server's msg, so error 3 with a message shows that text and onOk is never
				// called.
				if (status == null) {
					CommonDialog.onServerError(activity);
				} else if (status.optInt("error") == 0) {
					onOk.onResponse(status);
				} else {
					CommonDialog.onErrorCode(activity, status.optString("msg"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS_DIALOG);
				CommonDialog.onRequsetError(activity);
			}
		});
		// The shared queue is taken from the root activity's application context, not from the
		// activity passed in.
		RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}
}
