/*
 * Runs a coin purchase as a chain of callbacks. purchaseItem sends the apply request. On success,
 * confirm shows a dialog with the amount the server returned and the product name, and the user's
 * choice sends the close request with cancel false or true. Each step goes through send, which
 * adds the user id and token, and through isDone, which reports server errors. Each purchase
 * therefore ends in one of onComplete, onCancel or onError.
 */
package com.ixnovio.platform.api.transaction;

import android.app.Activity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.requestmodel.TransactionModel;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Spends platform coins on a game item: the charge server applies the transaction, the user
 * confirms or declines it, and the server then closes it.
 */
public class Transaction {
	private static final String TAG = "Transaction";

	public interface ApplyTransacationListener {
		void onComplete(String transactionId);

		void onError(Error error);

		void onCancel();
	}

	public static void purchaseItem(final BillingItem item, final ApplyTransacationListener listener) {
		TransactionModel model = new TransactionModel(Constants.APPLY_TRANSACTION_METHOD);
		model.setItem(item);
		send(model, listener, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (isDone(response, listener)) {
					// The dialog shows the server's amount, not one computed here; a missing
					// transactionid or amount becomes "" or 0.
					confirm(response.optString("transactionid"), response.optLong("amount"), item, listener);
				}
			}
		});
	}

	private static void confirm(final String transactionId, long amount, BillingItem item,
			final ApplyTransacationListener listener) {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		KNPlatformResource res = KNPlatformResource.getInstance();
		// The format gets the amount first and the product name second, so the resource text must
		// hold its placeholders in that order, for example a %d then a %s.
		String text = String.format(res.getString(activity, "k9_transaction_confirm_text"), amount,
				item.getProductName());
		CommonDialog dialog = new CommonDialog(activity, res.getString(activity, "k9_common_dialog_ok_text"),
				res.getString(activity, "k9_common_dialog_cancel_text"), text, true) {
			@Override
			public void onFirst() {
				close(transactionId, false, listener);
			}

			@Override
			public void onSecond() {
				close(transactionId, true, listener);
			}
		};
		// The dialog cannot be dismissed without a button choice, and each button sends a close
		// request.
		dialog.setCancelable(false);
		dialog.show();
	}

	private static void close(final String transactionId, final boolean cancel,
			final ApplyTransacationListener listener) {
		TransactionModel model = new TransactionModel(Constants.COMFIRM_TRANSACTION_METHOD);
		model.setTransactionId(transactionId);
		model.setCancel(cancel);
		send(model, listener, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (isDone(response, listener)) {
					// The server closed the transaction either way; cancel decides which callback
					// the caller hears.
					if (cancel) {
						listener.onCancel();
					} else {
						listener.onComplete(transactionId);
					}
				}
			}
		});
	}

	/** Reports a server error to the listener; true when the server's "error" is 0. */
	private static boolean isDone(JSONObject response, ApplyTransacationListener listener) {
		KLog.d(TAG, "Transaction API Response: " + response);
		// A reply without "error" counts as -3, the same code send uses for network failures, so
		// it is reported rather than taken as success.
		int code = response.optInt("error", -3);
		if (code != 0) {
			listener.onError(new Error(code, response.optString("msg")));
		}
		return code == 0;
	}

	private static void send(TransactionModel model, final ApplyTransacationListener listener,
			Response.Listener<JSONObject> mListener) {
		// Base parameters, uid and token are set here before toUrl reads them, so each request
		// carries the session values current at send time.
		model.setBasicParams();
		model.setUid(VariableManager.getInstance().getUserId());
		model.setToken(VariableManager.getInstance().getToken());
		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				listener.onError(new Error(-3, KNPlatformResource.getInstance().getString(
						KNPlatform.getInstance().getRootActivity(), "k9_openapi_bad_response")));
			}
		};
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(),
				new HashMap<String, String>(), mListener, errListener);
		RequestQueue mQueue = VolleyQueue.get(
				KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}
}
