// Stand-in for the Google Play Store's billing service, in process. It answers unpaid: a buy intent's
// answer is "user cancelled" and nothing is owned, unless a caller marks a SKU paid with markPaid().
// The buy intent carries the store's answer as its extras (RESPONSE_CODE and, when paid,
// INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE); whoever plays the store's screen returns that intent
// as the activity result, with RESULT_OK when RESPONSE_CODE is 0, else RESULT_CANCELED.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingStandIn extends IInAppBillingService.Stub {

	private static final Map<String, String> skuDetails = new LinkedHashMap<String, String>();
	/** Paid and not yet consumed: SKU to {purchase JSON, signature}. */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	private final Context context;

	public InAppBillingStandIn(Context context) {
		this.context = context;
	}

	/** Registers the details JSON (productId, price, title, ...) that getSkuDetails returns for a SKU. */
	public static synchronized void registerSku(String sku, String detailsJson) {
		skuDetails.put(sku, detailsJson);
	}

	/** Marks a SKU paid with the purchase JSON and the signature that the caller computed for it. */
	public static synchronized void markPaid(String sku, String purchaseJson, String signature) {
		owned.put(sku, new String[] { purchaseJson, signature });
	}

	public static synchronized void clear() {
		skuDetails.clear();
		owned.clear();
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only "inapp" at API 3 or above answers 0; "subs" gets 3 (billing unavailable) here,
		// though Play supports subscriptions.
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		synchronized (InAppBillingStandIn.class) {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (skuDetails.containsKey(sku)) {
					details.add(skuDetails.get(sku));
				}
			}
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent answer = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
		String[] purchase;
		synchronized (InAppBillingStandIn.class) {
			// An owned SKU gets a paid answer again here, where Play refuses with response 7 (item
			// already owned).
			purchase = owned.get(sku);
		}
		if (purchase == null) {
			answer.putExtra("RESPONSE_CODE", 1);
		} else {
			answer.putExtra("RESPONSE_CODE", 0);
			answer.putExtra("INAPP_PURCHASE_DATA", purchase[0]);
			answer.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
		}
		Bundle bundle = response(0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, answer,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		synchronized (InAppBillingStandIn.class) {
			// The continuation token is ignored and every owned item comes back in one page, with
			// no INAPP_CONTINUATION_TOKEN as Play would give.
			for (Map.Entry<String, String[]> e : owned.entrySet()) {
				if ("inapp".equals(type)) {
					skus.add(e.getKey());
					data.add(e.getValue()[0]);
					signatures.add(e.getValue()[1]);
				}
			}
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	/** Removes the owned purchase with this token: 0, or 8 (item not owned). */
	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		synchronized (InAppBillingStandIn.class) {
			for (Map.Entry<String, String[]> e : owned.entrySet()) {
				if (purchaseToken != null && purchaseToken.equals(token(e.getValue()[0]))) {
					owned.remove(e.getKey());
					return 0;
				}
			}
		}
		return 8;
	}

	private static String token(String purchaseJson) {
		try {
			JSONObject o = new JSONObject(purchaseJson);
			return o.optString("token", o.optString("purchaseToken"));
		} catch (JSONException e) {
			return null;
		}
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
