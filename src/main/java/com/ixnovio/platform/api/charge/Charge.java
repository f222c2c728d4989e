/*
 * Provides two payment entry points. getRechargeProducts binds the in-app billing helper on a
 * background thread, pauses, and then asks it for the details of the given SKUs, reporting through
 * a ChargeProductDetailListener. directChargeForGameCoin builds an apply-direct-charge request,
 * shows a blocking progress dialog on the UI thread, and sends the request through the shared
 * Volley queue. On success it opens a payment web page built from the server response; every
 * failure is reported as an Error to the DirectChargeListener kept in a static field. Because the
 * listener and dialog are static, each new charge replaces the previous charge's listener and
 * dialog.
 */
package com.ixnovio.platform.api.charge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixnovio.platform.Config;
import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.requestmodel.ApplyDirectChargeModel;
import com.ixnovio.platform.api.responsemodel.ApplyDirectChargeResponse;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.iab.v3.ProductDetail;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.payment.Kick9PaymentWebBrowserActivity;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Charge {
	private static final String TAG = "Charge";

	public interface ChargeProductDetailListener {
		public void onComplete(ArrayList<ProductDetail> productDetail);

		public void onError(String errorMsg);
	}

	public static void getRechargeProducts(final ArrayList<String> skuList,
			final ChargeProductDetailListener detailListener) {
		// Runs off the caller's thread, so the binding attempt and the one-second pause never
		// block the UI.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A binding exception is only printed; the detail query below still runs.
					IABV3Helper.getInstance().bindBillingService(
							KNPlatform.getInstance().getRootActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The detail query follows after a fixed one-second pause; nothing here waits
					// on a binding result.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				IABV3Helper.getInstance().iabGetPurchaseDetail(
						KNPlatform.getInstance().getRootActivity(), skuList,
						detailListener);
			}
		}).start();

	}

	public interface DirectChargeListener {
		public void onComplete(String receiptId);

		public void onError(Error error);
	}

	/**
	 * Overwritten by every charge and read later by the response callbacks, so if charges overlap,
	 * results go to the most recent caller's listener.
	 */
	public static DirectChargeListener listener;
	/**
	 * Created on the UI thread when a charge starts, and dismissed by whichever response callback
	 * runs.
	 */
	static CustomProgressDialog loadingDialog;

	public static void directChargeForGameCoin(ChargeItem item,
			DirectChargeListener listener) {
		_directChargeForGameCoin(item, listener);
	}

	private static void _directChargeForGameCoin(ChargeItem chargeItem,
			DirectChargeListener listener_) {
		listener = listener_;

		ApplyDirectChargeModel model = new ApplyDirectChargeModel();
		model.setBasicParams();
		// For these stores the charge is tied to a store product, so a product id is required
		// before any request is made.
		boolean isIAB = KNPlatform.getInstance().isGooglePlayMarket()
				|| KNPlatform.getInstance().isAmazonMarket()
				|| KNPlatform.getInstance().isPlayPhoneMarket()
				|| KNPlatform.getInstance().isApusMarket();
		if (isIAB) {
			if (chargeItem != null) {
				model.setThirdOrderId(chargeItem.getOrderId());
				model.setProductId(chargeItem.getProductId());
			}
			// This covers both a null chargeItem and an item without a product id; it fails with
			// code -6 before the dialog is shown or any request is sent.
			if (model.getProductId() == null) {
				Error e = new Error();
				e.setCode(-6);
				e.setMessage(KNPlatformResource.getInstance().getString(
						KNPlatform.getInstance().getRootActivity(),
						"k9_openapi_bad_response"));
				listener.onError(e);
				return;
			}
		}

		String uid = VariableManager.getInstance().getUserId();
		String token = VariableManager.getInstance().getToken();
		model.setUid(uid);
		model.setToken(token);
		model.setType(3);

		// The request url carries the user token, so it is not logged
		KLog.d(TAG, "ApplyDirectCharge API Request");
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		// Android views must be created and shown on the UI thread; a failing show() is caught so
		// that the request is still sent.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog = new CustomProgressDialog(activity);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
				try {
					loadingDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Response.Listener<String> mListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismissal is posted to the UI thread before the response is parsed, so the
				// dialog closes on every outcome below.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							loadingDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// An empty reply is reported as code -3 with the generic bad-response message.
				if (response == null) {
					if (listener != null) {
						Error error = new Error();
						error.setCode(-3);
						error.setMessage(KNPlatformResource.getInstance()
								.getString(
										KNPlatform.getInstance()
												.getRootActivity(),
										"k9_openapi_bad_response"));
						listener.onError(error);
					}
					return;
				}

				KLog.d(TAG, "ApplyDirectCharge API Response: " + response);

				try {
					JSONObject object = new JSONObject(response);
					// A missing "err_code" or "err_msg" makes these getters throw, and that
					// failure ends in the -3 branch below.
					int errorCode = object.getInt("err_code");
					String errorMsg = object.getString("err_msg");

					// A non-zero server code is passed to the listener unchanged, together with
					// the server's own message.
					if (errorCode != 0) {
						Error error = new Error();
						error.setCode(errorCode);
						error.setMessage(errorMsg);

						if (listener != null) {
							listener.onError(error);
						}
						return;
					}

					ApplyDirectChargeResponse resp = new ApplyDirectChargeResponse();
					resp = resp.fromJSON(object);
					KLog.d(TAG, "Return order id : " + resp.orderId);

					// The payment page address is SERVER + "/pay/payment?" + the response's query
					// pairs + "&app_name=" + the encoded app name, so an app name of "My Game" is
					// appended as "My%20Game".
					String url = Config.SERVER + "/pay/payment";
					url += "?" + resp.toUrl();
					url += "&app_name=" + Uri.encode(KNPlatform.getInstance().getAppName());

					KLog.d(TAG, "Payment Web Url: " + url);

					// No listener callback is made on this path; control passes to the payment web
					// activity.
					Intent intent = new Intent(activity,
							Kick9PaymentWebBrowserActivity.class);
					intent.putExtra("url", url);
					activity.startActivity(intent);

				} catch (Exception e) {
					// Any failure while parsing, building the URL or starting the activity is
					// reported as code -3.
					e.printStackTrace();
					if (listener != null) {
						Error error = new Error();
						error.setCode(-3);
						error.setMessage(KNPlatformResource.getInstance()
								.getString(
										KNPlatform.getInstance()
												.getRootActivity(),
										"k9_openapi_bad_response"));
						listener.onError(error);
					}
				}
			}
		};

		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					// The dialog is dismissed directly here, without the runOnUiThread posting
					// that the success path uses.
					loadingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				com.ixnovio.platform.api.Error e = new Error();
				e.setCode(-3);
				e.setMessage(KNPlatformResource.getInstance().getString(
						KNPlatform.getInstance().getRootActivity(),
						"k9_openapi_bad_response"));
				// Transport failures of every kind collapse into the same -3 bad-response error.
				listener.onError(e);
			}
		};

		// The body parameters are left empty, because all request data travels in the URL built by
		// model.toUrl().
		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(),
				params, mListener, errListener);
		// The shared request queue; it is started after the request is added.
		RequestQueue mQueue = VolleyQueue.get(
				KNPlatform.getInstance().getRootActivity()
						.getApplicationContext());
		mQueue.add(request);
		mQueue.start();

	}

}
