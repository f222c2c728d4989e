/*
 * Wraps the store's billing service for "inapp" items behind callback methods. startSetup binds
 * the service and must report success before any other operation, since each of them calls
 * checkSetupDone and throws otherwise. A purchase is split in two: launchPurchaseFlow starts the
 * store's buy screen and remembers the listener and request code, and handleActivityResult, fed
 * from the host activity's onActivityResult, reads the result, checks its signature and calls that
 * listener. Inventory queries and consumes run on their own threads and post their results to the
 * main looper; dispose unbinds and forgets any pending purchase.
 */
package jp.cytatix.pocolondungeons.lib.InAppBilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (API version 3) for managed "inapp" items: binds the Play Store's billing
 * service, runs the purchase flow, lists owned purchases and consumes them. Every purchase must carry a
 * signature that the app's base64 RSA public key verifies. Results are delivered on the UI thread.
 */
public class IabHelper {

    /**
     * Codes 0 and 3 are billing service codes; the negative codes are ones this helper creates for
     * failures it detects itself.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * The item type and the bundle keys of the billing service's API; the helper only ever sends
     * "inapp" and reads replies by these keys.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final String TAG = "IabHelper";

    /**
     * Gates logDebug only; warnings and errors are logged regardless.
     */
    boolean mDebugLog = false;
    /**
     * Set only from a successful setup result and cleared by dispose; checkSetupDone tests it.
     */
    boolean mSetupDone = false;
    Context mContext;
    /**
     * Base64 text of an X.509-encoded RSA public key, which verifyPurchase uses for every
     * purchase.
     */
    String mSignatureBase64;
    /**
     * Written by the service connection callbacks; the worker threads copy it at call time instead
     * of reading this field.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Bound to the main looper, so listener calls made from worker threads always land on the UI
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept by launchPurchaseFlow so handleActivityResult can recognise its own result; a non-null
     * mPurchaseListener marks a purchase in progress.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds the billing service and checks that it supports in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A second call after success throws; after a failed setup the flag is still false, so
        // this check does not block a retry.
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // A null interface is treated as billing unavailable (3) rather than called.
                    // Otherwise the store is asked whether API version 3 supports in-app items for
                    // this package.
                    int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                // This is the only place mSetupDone becomes true; any non-zero code leaves the
                // helper unusable.
                mSetupDone = result.isSuccess();
                if (listener != null) {
                    listener.onIabSetupFinished(result);
                }
            }
        };
        // The explicit package pins the bind to the Play Store app, because Android 5 and later
        // reject implicit service intents.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When bindService returns false, onServiceConnected never runs, so the failure is
        // reported here directly. When it returns true, the outcome arrives later through the
        // connection callback.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            }
        }
    }

    /**
     * Also drops a pending purchase listener, so a later handleActivityResult returns false. A
     * second call does nothing more, since mServiceConn is already null.
     */
    public void dispose() {
        mSetupDone = false;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        mPurchaseListener = null;
    }

    /** Asks the store for a buy intent and starts it; the outcome arrives through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        checkSetupDone("launchPurchaseFlow");
        IabResult result;
        try {
            // The empty string is the developer payload, so no extra data is attached to the
            // purchase.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Unable to buy item");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // Stored before the screen starts so that the result, which comes back later,
                // finds them; they are stored only on this success path.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Every early failure is reported synchronously to the caller's listener, with a null
        // purchase.
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * Handles the store's answer to a purchase started by launchPurchaseFlow: returns false for any other
     * request code. A purchase is reported as successful only when its signature verifies.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also returns false when no purchase is pending, for example when the same result is
        // delivered a second time after the listener was cleared.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before reporting, so each purchase is reported once, even if the listener starts
        // a new purchase inside its callback.
        mPurchaseListener = null;

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing RESPONSE_CODE defaults to OK, which leaves the activity result code to
            // decide.
            int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            // Traced: RESULT_CANCELED with code 0 gives IABHELPER_USER_CANCELLED (-1005), and
            // RESULT_OK with code 7 keeps 7. When both are OK, control falls through to the data
            // checks.
            if (resultCode != Activity.RESULT_OK || responseCode != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(responseCode != BILLING_RESPONSE_RESULT_OK ? responseCode
                        : IABHELPER_USER_CANCELLED, "Purchase canceled or failed");
            } else if (purchaseData == null || dataSignature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
            } else if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
            } else {
                try {
                    // Reached only after verification, so a reported Purchase always carries
                    // verified data.
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase result: " + result);
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
        return true;
    }

    /** Lists the owned in-app purchases whose signatures verify. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        // Copied on the calling thread, so the worker keeps using the service bound at call time
        // even if dispose later clears the field.
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    // The token is null for the first page; each reply may carry a continuation
                    // token, and the loop ends when it is missing or empty.
                    String continueToken = null;
                    do {
                        Bundle ownedItems = service.getPurchases(3, packageName, ITEM_TYPE_INAPP, continueToken);
                        int response = ownedItems.getInt(RESPONSE_CODE);
                        ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // A bad page replaces the success result and stops paging. Purchases
                        // gathered from earlier pages are then dropped, because the inventory is
                        // passed on only on success.
                        if (response != BILLING_RESPONSE_RESULT_OK || dataList == null || signatureList == null) {
                            result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response
                                    : IABHELPER_BAD_RESPONSE, "Error refreshing inventory (querying owned items).");
                            break;
                        }
                        for (int i = 0; i < dataList.size(); i++) {
                            // Signatures pair with data by index; an entry that fails verification
                            // is logged and left out without failing the whole query.
                            if (verifyPurchase(mSignatureBase64, dataList.get(i), signatureList.get(i))) {
                                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                            } else {
                                Log.w(TAG, "Purchase signature verification FAILED. Not adding item.");
                            }
                        }
                        continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                    } while (!TextUtils.isEmpty(continueToken));
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = result.isSuccess() ? inventory : null;
                // The listener must not be null: it is called here without a check, on the main
                // thread.
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /** Consumes a purchase so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                // A purchase without a token is never sent to the store; it fails with
                // IABHELPER_MISSING_TOKEN instead.
                if (TextUtils.isEmpty(token)) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    try {
                        // Any non-zero store code is passed on as the result code, with an error
                        // message.
                        int response = service.consumePurchase(3, packageName, token);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    }
                });
            }
        }).start();
    }

    /** True when the signature is a valid SHA1withRSA signature of the data under the base64 X.509 public key. */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // A missing key, data or signature returns false before any crypto work.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // Malformed base64 here throws IllegalArgumentException, which is caught below.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The exact UTF-8 bytes of the JSON string are verified, so any change to it, even in
            // whitespace, makes verification fail.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }

    /**
     * Throws instead of reporting through a listener, so the caller must not start an operation
     * before setup has succeeded.
     */
    void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
