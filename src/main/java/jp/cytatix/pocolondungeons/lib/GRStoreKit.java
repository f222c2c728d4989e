/*
 * Bridges in-app billing to native code, reporting every outcome through one of three native
 * callbacks instead of return values. storeOpen creates the helper, and its asynchronous setup
 * sets isOpened. startPurchase launches the flow, and the activity result routed to
 * activityResultFunc stores the purchase JSON and signature and reports a store state.
 * checkUnfinishedPurchase queries owned items so that a purchase left unconsumed can be found, and
 * consumeProduct or handleInventory consume items asynchronously. All state sits in static fields
 * shared by every instance, so only one store session is meaningful at a time.
 */
package jp.cytatix.pocolondungeons.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;
import java.util.Set;

import jp.cytatix.pocolondungeons.lib.InAppBilling.IabHelper;
import jp.cytatix.pocolondungeons.lib.InAppBilling.IabResult;
import jp.cytatix.pocolondungeons.lib.InAppBilling.Inventory;
import jp.cytatix.pocolondungeons.lib.InAppBilling.Purchase;

import org.json.JSONException;

public class GRStoreKit {

    /**
     * Set true only by the setup listener; storeOpen, storeClose and the constructor reset it, and
     * purchase and inventory calls check it first.
     */
    static boolean isOpened;
    static final int RC_REQUEST = 10000;
    /**
     * Last store state, written by the purchase listener, activityResultFunc and
     * PurchasingRestore, and read by native code through getStoreResult.
     */
    static int StoreResultCode = 0;
    static IabHelper mHelper;

    /**
     * Filled by a completed purchase or by the first owned item the inventory query finds;
     * storeOpen clears both.
     */
    static String purchase_data = null;
    static String purchase_signature = null;
    static List<String> nonConsumableItems;

    static final int STORE_STATE_NONE           = 0;
    static final int STORE_STATE_FINISH         = 1;
    static final int STORE_STATE_RESTORED       = 2; //not use
    static final int STORE_STATE_CANCEL         = 3;
    static final int STORE_STATE_ERROR          = 4;
    static final int STORE_STATE_MULTIPLE       = 5; //not use
    static final int STORE_STATE_DEFERRED       = 6; //not use
    static final int STORE_STATE_MAX            = 7;
    /**
     * Reported by startPurchase when it is called before setup has succeeded.
     */
    static final int STORE_STATE_FAILED         = 8; //アプリ内での独自拡張

    /**
     * Codes for checkUnfinishedPurchaseResult; every failure path also reports CONSUMED, meaning
     * nothing pending.
     */
    static final int PURCHASE_STATE_CONSUMED = 0;
    static final int PURCHASE_STATE_UNCONSUMED = 1;

    /**
     * Codes for consumeResult, sent from the consume listener and from the exception branches of
     * the consume calls.
     */
    static final int CONSUME_STATE_SUCCESS = 0;
    static final int CONSUME_STATE_ERROR = 1;

    // 所有アイテムの問い合わせ完了時にコールされるリスナー
    private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {

        // Only the first owned SKU that has a Purchase, in the order the set iterates, is
        // reported. Its JSON and signature are stored before the callback so native code can read
        // them through the getters.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (mHelper == null)
            {//すでに回収されてたりした場合
                checkUnfinishedPurchaseResult(PURCHASE_STATE_CONSUMED);
                return;
            }

            if (result.isFailure()) {
                //アイテム取得に失敗したのでINAPPが存在しないものとする
                checkUnfinishedPurchaseResult(PURCHASE_STATE_CONSUMED);
                return;
            }
            else
            {
                Set<String> keys = inventory.getAllOwnedSkus();
                for(String key : keys) {
                    Purchase purchase = inventory.getPurchase(key);
                    if (purchase != null)
                    {
                        purchase_data = purchase.getOriginalJson();
                        purchase_signature = purchase.getSignature();

                        checkUnfinishedPurchaseResult(PURCHASE_STATE_UNCONSUMED);
                        return;
                    }
                }

            }

            //未消費のアイテムが無い場合
            checkUnfinishedPurchaseResult(PURCHASE_STATE_CONSUMED);
            return;
        }
    };


    // アイテム消費完了時にコールされるリスナー
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {

                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    // A null purchase counts as an error whatever the result says.
                    if(purchase == null){
                        //すでに回収されてたりした場合
                        consumeResult(CONSUME_STATE_ERROR);
                    }
                    else{
                        if(result.isSuccess()){
                            //今回購入したアイテムを消費した
                            consumeResult(CONSUME_STATE_SUCCESS);
                        }
                        else{
                            //アイテムの消費に失敗
                            consumeResult(CONSUME_STATE_ERROR);
                        }
                    }
                }
            };


    // 購入処理を投げた時にコールするリスナー(失敗時の結果コードのみ設定する)
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                // Only failures are recorded here; on success StoreResultCode is left for
                // activityResultFunc to set to FINISH.
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                    if (mHelper != null && result.isFailure()) {
                        Log.d("GRStoreKit", "OnIabPurchaseFinished Failer: " + result.getResponse() );
                        // 1: ユーザーによるキャンセル
                        if ( result.getResponse() == 1){
                            StoreResultCode = STORE_STATE_CANCEL;
                        }
                        else{
                            StoreResultCode = STORE_STATE_ERROR;
                        }
                    }
                }
            };


    /**
     * 購入フロー処理
     * @return boolean ヘルパーが結果を処理した場合 true
     */
    public boolean activityResultFunc(int requestCode, int resultCode, Intent data) {

        boolean ret = false;

        // Pass on the activity result to the helper for handling
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data) ) {

            int intent_resultCode;
            // A null intent is treated as response 1, so the branch below reports CANCEL.
            if(data == null){
                intent_resultCode = 1;
            }
            else{
                // A missing RESPONSE_CODE defaults to 0; it counts as success unless the helper reported an error.
                intent_resultCode = data.getIntExtra("RESPONSE_CODE", 0);
            }

            Log.d("GRStoreKit", "Purchase Finish(Result:" + resultCode + " response:" + intent_resultCode + " storeResult:" + StoreResultCode + ")");

            //  Callback if the result is Success
            if (intent_resultCode == 0 && StoreResultCode != STORE_STATE_ERROR) {
                // Reached only with a non-null intent, since a null one forces code 1. For
                // example, RESPONSE_CODE 0 with no failure recorded by the listener stores the
                // intent's purchase JSON and signature and reports FINISH.
                String ret_data = data.getStringExtra("INAPP_PURCHASE_DATA");
                String ret_signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                purchase_data = ret_data;
                purchase_signature = ret_signature;

                StoreResultCode = STORE_STATE_FINISH;
            }
            else if(intent_resultCode == 1){
                // Any other nonzero code leaves StoreResultCode as the listener set it, ERROR or
                // CANCEL, and that value is reported.
                StoreResultCode = STORE_STATE_CANCEL;
            }

            // Call StoreResult
            storeResult(StoreResultCode);
            // True whenever the helper accepted the result; results the helper does not take
            // return false and send no callback.
            ret = true;
        }

        return ret;
    }

    /**
     * The field is static, so creating another instance marks the store closed for every instance.
     */
    public GRStoreKit() {
        isOpened = false;
    }

    public boolean isOpened() {
        return isOpened;
    }

    // Open Store
    public void storeOpen(Context ctx, String publicKey) {

        Log.d("GRStoreKit", "storeOpen");

        isOpened = false;
        // Clearing the state and the purchase data first means later getters return only values
        // from this session.
        StoreResultCode = STORE_STATE_NONE;

        purchase_data = null;
        purchase_signature = null;

        // Create a helper of request
        mHelper = new IabHelper(ctx, publicKey);
        if(mHelper == null) {
            storeResult(STORE_STATE_ERROR);
            Log.d("GRStoreKit", "Helper Null");
        }
        else
        {
            //ログ出力
            mHelper.enableDebugLogging(false);

			try
            {
                // Setup finishes asynchronously, so isOpened stays false until success arrives.
                // Calls made before then take the not-open paths.
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isFailure()) {
                            Log.d("GRStoreKit", "setup success");
                            isOpened = true;
                        }
                        else {
                            storeResult(STORE_STATE_ERROR);
                            Log.d("GRStoreKit", "setup failure");
                        }
                    }
                });
            } catch (NullPointerException ex)
            {
                storeResult(STORE_STATE_ERROR);
                Log.d("GRStoreKit", "Helper startUp Failed");
            }
        }
    }

    public void checkUnfinishedPurchase() {

        try {
            // A store that is not open is reported as having nothing pending, the same answer
            // given on every error.
            if(isOpened)
            {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
            else
            {//ストアが未起動の場合
                checkUnfinishedPurchaseResult(PURCHASE_STATE_CONSUMED);
            }
        }
        catch (IllegalStateException ex)
        {
            checkUnfinishedPurchaseResult(PURCHASE_STATE_CONSUMED);
            Log.d("GRStoreKit", ex.toString());
        }
        catch (Exception ex)
        {
            checkUnfinishedPurchaseResult(PURCHASE_STATE_CONSUMED);
            Log.d("GRStoreKit", ex.toString());
        }
    }

    // Close Store
    public void storeClose() {

        Log.d("GRStoreKit", "store Close");

		if (mHelper != null) {
			// After the helper is nulled, listener callbacks that still arrive see mHelper == null
			// and take their fallback paths.
			mHelper.dispose();
			mHelper = null;
		}

        isOpened = false;
    }

    // Call Product Request
    public void startPurchase(Activity act, String item) {

        try {
            if(isOpened) {
                // Cleared so that any failure the listener records belongs to this purchase.
                StoreResultCode = STORE_STATE_NONE;
                // The activity result for this flow carries RC_REQUEST (10000), and that result
                // has to be passed to activityResultFunc for the purchase to finish.
                mHelper.launchPurchaseFlow(act, item, RC_REQUEST, mPurchaseFinishedListener);
            }
            else{
                storeResult(STORE_STATE_FAILED);
            }
        }
        catch (IllegalStateException ex)
        {
            storeResult(STORE_STATE_ERROR);
            Log.d("GRStoreKit", ex.toString());
        }
        catch (Exception ex)
        {
            storeResult(STORE_STATE_ERROR);
            Log.d("GRStoreKit", ex.toString());
        }
    }

    public static void handleInventory(Purchase purchase) {

        //非消費型("nc"で始まるSKU)はリストに追加し、それ以外はその場で消費する
        if(purchase.getSku().substring(0,2).equals("nc")) {
            nonConsumableItems.add(purchase.getSku());
        }
        else{
            try {
                //非同期の返りなので注意
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            catch (IllegalStateException ex) {
                consumeResult(CONSUME_STATE_ERROR);
                Log.d("GRStoreKit", ex.toString());
            }
        }
    }

    //購入した製品のコンシューム
    public static void consumeProduct(String signature, String purchaseData)
    {
        try
        {
            // Rebuilds an "inapp" Purchase from the given JSON and signature; malformed JSON lands
            // in the JSONException branch and reports a consume error.
            Purchase purchase = new Purchase("inapp", purchaseData, signature);

            //非同期の返りなので注意
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        }
        catch (JSONException ex)
        {
            consumeResult(CONSUME_STATE_ERROR);
            Log.d("GRStoreKit", ex.toString());
        }
        catch (IllegalStateException ex) {
            consumeResult(CONSUME_STATE_ERROR);
            Log.d("GRStoreKit", ex.toString());
        }
        catch (Exception ex)
        {
            // Calling this after storeClose leaves mHelper null, and the resulting
            // NullPointerException is reported here as a consume error.
            consumeResult(CONSUME_STATE_ERROR);
            Log.d("GRStoreKit", ex.toString());
        }
    }

    // 結果コードをエラーに設定する
    public static void PurchasingRestore() {

        // Only sets the state to ERROR for the next getStoreResult; it sends no callback and
        // restores nothing.
        StoreResultCode = STORE_STATE_ERROR;
    }

    public static int getStoreResult() {
        return StoreResultCode;
    }

    public static String getParchaseData(){
        // Null until a purchase or an inventory query fills it, and again after each storeOpen.
        return purchase_data;
    }

    public static String getSignature(){
        return purchase_signature;
    }

    /**
     * Native receivers for the STORE_STATE, PURCHASE_STATE and CONSUME_STATE codes, in that order.
     */
    public static native void storeResult(int result);
    public static native void checkUnfinishedPurchaseResult(int result);
    public static native void consumeResult(int result);
}
