/*
 * Parses the store's purchase JSON once, at construction, keeping the SKU, token, raw JSON and
 * signature. Malformed JSON throws JSONException, which the helper turns into a bad-response
 * result. The itemType argument is not stored.
 */
package jp.cytatix.pocolondungeons.lib.InAppBilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the signed purchase JSON and its signature.
 */
public class Purchase {

    String mSku;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.optString("productId");
        // Reads "token" first and falls back to "purchaseToken". With neither present, the token
        // is an empty string, which consumeAsync reports as a missing token.
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
