/*
 * Shows a web payment page and, only on the Google Play market, also starts an in-app purchase for
 * the order named in that page's URL. Every outcome finishes the activity before calling
 * Charge.listener. A success with a balance or an order id goes to onComplete. Errors, cancels,
 * already-processed orders, redirects and a thrown IABV3Exception all go through fail to onError.
 */
package com.ixnovio.platform.payment;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.charge.Charge;
import com.ixnovio.platform.dashboard.activity.KNPlatformChannelActivity;
import com.ixnovio.platform.iab.v3.IABV3Exception;
import com.ixnovio.platform.iab.v3.IABV3Helper;

/**
 * The payment page of a direct charge, at the "url" extra. On the Google Play market the order in
 * the page's query (orderid, productid) is bought through IABV3Helper, and the result is reported
 * to Charge.listener.
 */
public class Kick9PaymentWebBrowserActivity extends KNPlatformChannelActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		WebView webView = new WebView(this);
		setContentView(webView);
		// The page loads on every market; only the purchase below depends on Google Play.
		webView.loadUrl(url);
		if (KNPlatform.getInstance().isGooglePlayMarket()) {
			// The orderid and productid come from the same URL the WebView loaded; a missing
			// parameter reaches purchaseItem as null.
			Uri uri = Uri.parse(url);
			try {
				IABV3Helper.getInstance().purchaseItem(this, handler, uri.getQueryParameter("orderid"),
						uri.getQueryParameter("productid"), new IABV3Helper.OnPurchaseComplete() {
							@Override
							public void onSuccess(int iabv3_result, long balance) {
								finish();
								Charge.listener.onComplete(String.valueOf(balance));
							}

							@Override
							public void onSuccess(int iabv3_result, String orderid) {
								finish();
								Charge.listener.onComplete(orderid);
							}

							@Override
							public void onError(int iabv3_result, String message) {
								fail(iabv3_result, message);
							}

							@Override
							public void onCancel(int iabv3_result, String message) {
								fail(iabv3_result, message);
							}

							@Override
							public void onAlreadyProcessed(int iabv3_result, String message) {
								fail(iabv3_result, message);
							}

							@Override
							public void onRedirect(int iabv3_result, String callbackUrl) {
								// The callback URL is passed on as the error message.
								fail(iabv3_result, callbackUrl);
							}
						});
			} catch (IABV3Exception e) {
				fail(e.response, e.message);
			}
		}
	}

	/**
	 * Finishes first, then reports the code and message as an Error, so each purchase path ends
	 * with exactly one listener call.
	 */
	private void fail(int code, String message) {
		finish();
		Charge.listener.onError(new Error(code, message));
	}
}
