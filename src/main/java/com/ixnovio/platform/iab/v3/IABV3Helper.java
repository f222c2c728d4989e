/*
 * Runs consumable in-app purchases through the store billing service (IInAppBillingService, API
 * version 3) and confirms each receipt with the platform server. After bindBillingService,
 * purchaseItem first offers to resend any unconsumed purchase. Otherwise it starts the store buy
 * flow with the order id as developer payload. handleActivityResult gets the store result, and
 * launchCoinPurchaseFlow posts the receipt to the server and consumes it on success.
 * onPurchaseFinished maps the outcome to one OnPurchaseComplete callback. A single shared instance
 * holds the activity, listener, order id and the billing and resend flags; iabGetPurchaseDetail
 * fetches product details separately.
 */
package com.ixnovio.platform.iab.v3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.ixnovio.platform.advertise.inmobi.Kick9InMobiManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.api.charge.Charge;
import com.ixnovio.platform.dashboard.activity.KNPlatformChannelActivity;
import com.ixnovio.platform.dashboard.recharge.OrderComfirmRequestModel;
import com.ixnovio.platform.dashboard.recharge.secondary.RechargeHistoryDeleteRequestModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.VersionHelper;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Help user making in app purchase using IAB V3.
 * Also support Consumable products only.
 */
public class IABV3Helper {

  private static final String TAG = "IABV3Helper";

  /**
   * The single shared instance, created lazily by getInstance and held in this static field.
   */
  private static IABV3Helper mIABV3Helper;

  /**
   * Request code passed to startIntentSenderForResult, so the activity's onActivityResult sees it
   * for the store buy screen and should hand that result to handleActivityResult.
   */
  public static int REQUEST_CODE = 9990;

  /**
   * Callback for the purchase in progress. _purchaseItem and checkOrphenedReceipt set it, and
   * onPurchaseFinished reads it and then clears it, so each purchase gets at most one callback.
   */
  private OnPurchaseComplete mOnPurchaseComplete;

  /**
   * The most recent activity given by a caller; it is used for dialogs, resource strings, the
   * package name, preferences and the request queue.
   */
  private Activity activity;

  /**
   * Receives the progress dialog messages from launchCoinPurchaseFlow; only purchaseItem sets it,
   * so it must be set before any receipt is sent.
   */
  private Handler handler;

  /**
   * Set in onServiceConnected and cleared in onServiceDisconnected; every store call in this class
   * goes through it.
   */
  private IInAppBillingService mBillingService;
  private ServiceConnection mBillingServiceConnection;
  /**
   * Holds a purchase deferred by purchaseItem while the service is not yet connected;
   * onServiceConnected runs it once and then clears it.
   */
  private IABConnetServiceListener listener;

  /**
   * Persists order ids whose server delete request failed, so sendDeleteRequest can send them
   * again later.
   */
  private IABV3DBStorage storage;
  /**
   * Order id of the latest purchase, used by cancelCoinPurchaseFlow and by the guard in
   * deleteCoinPurchaseFlow.
   */
  private String currentOrderId;

  /**
   * If this is true, that means in app purchase
   * using IAB V3 is available in this device.
   */
  private boolean mIsBillingSupported = false;



  /**
   * If this is true, that means in app billing
   * is processing now.
   */
  private boolean mIsBilling = false;

  private IABV3Helper() {
  }

  /**
   * Returns the shared instance, creating it on the first call.
   */
  public static IABV3Helper getInstance() {
    if (mIABV3Helper == null) {
      mIABV3Helper = new IABV3Helper();
    }
    return mIABV3Helper;
  }

  /**
   * The caller must have called bindBillingService first. handler receives SHOW_PROGRESS_DIALOG and
   * HIDE_PROGRESS_DIALOG during the server request, and storage is created from the first activity
   * passed in.
   */
  public void purchaseItem(final Activity activity, final Handler handler, final String orderId,final String productId, final OnPurchaseComplete listener) throws IABV3Exception {
    // storage is built from the first activity seen and kept after that.
    if(storage==null){
      storage = new IABV3DBStorage(activity);
    }
    this.activity=activity;
    this.handler=handler;
    // Each new purchase starts outside resend mode; only showResendingConfirmationDialog turns it
    // on.
    mIsResend=false;
    // If the service is not connected yet, the purchase is wrapped in a listener that
    // onServiceConnected calls once connected. An exception thrown there is only printed, and no
    // callback is reported for it.
    if(mBillingService==null){
      this.listener = new IABConnetServiceListener(){

        @Override
        public void notifyPurchase() {
          try {
            _purchaseItem(orderId,productId,listener);
          } catch (IABV3Exception e) {
            e.printStackTrace();
          }
        }

      };
    }else {
      _purchaseItem(orderId,productId, listener);
    }
  }

  /**
   * Fetches product details only when a service connection object exists; otherwise it returns
   * without reporting anything. bindBillingService creates that object on the UI thread, so a call
   * made right after binding may find it still null.
   */
  public void getPurchaseItemDetail(final Activity activity, final ArrayList skuList) {
    if(storage==null){
      storage = new IABV3DBStorage(activity);
    }
    this.activity=activity;
    mIsResend=false;
    if(mBillingServiceConnection!=null){
      try {
        Log.i(TAG,"mBillingServiceConnection != null");
        getSkuDetails(skuList);
      } catch (IABV3Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * currentOrderId is stored before the orphan check, because deleteCoinPurchaseFlow in that check
   * only sends while it is non-empty.
   */
  private void _purchaseItem(final String orderId,final String productId, final OnPurchaseComplete listener) throws IABV3Exception {
    currentOrderId=orderId;
    if(!checkOrphenedReceipt(listener)){

      // Reached only when checkOrphenedReceipt returned false. At that point billing was
      // supported, so in practice this catches a purchase already in progress (mIsBilling true)
      // and shows the cannot-purchase dialog.
      if(mIsBilling || !mIsBillingSupported){
        showDialogCannotPurchaseItem(listener);
        return;
      }
        mOnPurchaseComplete = listener;
        // mIsBilling blocks a second purchase until onPurchaseFinished clears it. The order id
        // becomes the developer payload, which comes back in the receipt and is used as the order
        // id when confirming with the server.
        mIsBilling=true;
        launchIabPurchaseFlow(productId, makeDeveloperPayload(orderId));
    }
  }

  /**
   * Returns true when it has already dealt with the request and the caller must not start a new
   * purchase. That happens when billing is unsupported (a dialog is shown), when an unconsumed
   * purchase is found and a resend is offered, or when listing purchases failed (the error is
   * reported). Returns false when nothing is pending. Stored deletes are sent again first.
   */
  public boolean checkOrphenedReceipt(final OnPurchaseComplete listener){
    mOnPurchaseComplete = listener;
    sendDeleteRequest();
    if (mIsBillingSupported) {
      if (!mIsBilling && launchConsumeOwnItemFlow()) {
        return true;
      }
    } else {
      showDialogCannotPurchaseItem(listener);
      return true;
    }
    return false;
  }

  /**
   * Shows a single-button notice that purchasing is not available. Pressing it reports -1012,
   * which onPurchaseFinished sends to onError.
   */
  private void showDialogCannotPurchaseItem(final OnPurchaseComplete listener){
    try {
      String button1 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
      String text = KNPlatformResource.getInstance().getString(activity,"k9_iab_not_available");
      CommonDialog commonDialog = new CommonDialog(activity,button1,"",text,false){
        @Override
        public void onFirst() {
          KLog.w(TAG, "BillingService is not supported in this console.");
          onPurchaseFinished(-1012, null);
        }
      };
      commonDialog.show();
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Looks for purchases the store still holds unconsumed, which means a previous server
   * confirmation never completed. It returns true if it either reported a listing error or started
   * a resend, and false when the list is empty.
   */
  private boolean launchConsumeOwnItemFlow() {
    KLog.d(TAG, "launching Consume unconsumed item flow");

    List<Receipt> purchaseReceipts;
    try {
      purchaseReceipts = getPurchases();

    } catch (IABV3Exception e) {
      // A failure to list purchases ends the purchase with the exception's code. For example, a
      // RemoteException arrives as -1001 and goes to onError through the default case.
      KLog.d(TAG, e.message + "\nDesc: " + getResponseDesc(e.response), e);
      onPurchaseFinished(e.response, e.message);

      return true;
    }

    final List<Receipt> receipt = purchaseReceipts;

    if (receipt == null || receipt.isEmpty()) {
      return false;
    }

    // Only the first receipt is resent now; the others stay unconsumed and are found again on a
    // later purchase.
    if( receipt.size()>1) {
      KLog.w(TAG, "There are more than 1 unconsumed items...Processing the first one.");
    }

    final Receipt receiptItem= receipt.get(0);

    showResendingConfirmationDialog(receiptItem);
    // Asks the server to delete the order just created for this new attempt, because the resend
    // replaces it.
    deleteCoinPurchaseFlow(currentOrderId);

    return true;
  }

  /**
   * True while an old receipt is being resent. In that mode every server result consumes the
   * receipt, and the error dialogs offer no retry button handler.
   */
  private boolean mIsResend = false;
  /**
   * Resend mode is set before the dialog is shown, so it also applies if showing the dialog fails
   * and the receipt is sent directly from the catch block.
   */
  private void showResendingConfirmationDialog(final Receipt receiptItem) {
    mIsResend = true;

    String button1 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
    String button2 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
    String text = KNPlatformResource.getInstance().getString(activity, "k9_iab_purchase_unfinished");
    try {
      CommonDialog commonDialog = new CommonDialog(activity, button1, button2, text, false) {

        @Override
        public void onFirst() {
          launchCoinPurchaseFlow(receiptItem);
        }

      };
      commonDialog.show();
    }catch (Exception e){
      e.printStackTrace();
      launchCoinPurchaseFlow(receiptItem);
    }
  }

  /**
   * Queries the store for each SKU's details and passes the parsed list to detailListener.
   * detailListener is set by iabGetPurchaseDetail, which is the caller that leads here.
   */
  private void getSkuDetails(final ArrayList skuList) throws IABV3Exception{
    ArrayList<ProductDetail> productDetails = new ArrayList<ProductDetail>();

    Bundle querySkus = new Bundle();
    querySkus.putStringArrayList("ITEM_ID_LIST",skuList);
    final Bundle ownedItems;
    try {
      ownedItems = mBillingService.getSkuDetails(3,activity.getPackageName(), "inapp", querySkus);
    } catch (RemoteException e) {
      KLog.d(TAG, "Remote error on getSkuDetails().", e);
      throw new IABV3Exception(-1001, "Remote exception while getSkuDetails.");
    }

    int response = getResponseCodeFromBundle(ownedItems);
    KLog.d(TAG, "Owned items response: " + String.valueOf(response));
    if (response != 0) {
        // A non-zero code is reported to detailListener and also thrown to the caller.
        detailListener.onError("client not SupportV3");
      KLog.w(TAG, "getPurchases() failed: " + getResponseDesc(response));
      throw new IABV3Exception(response, "getPurchases() failed.");
    }

    if (!ownedItems.containsKey("DETAILS_LIST")) {
      KLog.d(TAG, "Bundle returned from getSkuDetails() doesn't contain required fields.");
      throw new IABV3Exception(-1002, "Corrupted response received on getSkuDetails().");
    }

    ArrayList<String> responseList = ownedItems.getStringArrayList("DETAILS_LIST");
    KLog.d(TAG,"responseList:"+responseList);
    // Each entry is a JSON string. An entry missing any of the six fields throws inside the try,
    // is logged and skipped, and the rest are still returned.
    for (String thisResponse : responseList) {

      try {
        JSONObject object = new JSONObject(thisResponse);
        String productId = object.getString("productId");
        String price = object.getString("price");
        String price_amount_micros = object.getString("price_amount_micros");
        String price_currency_code = object.getString("price_currency_code");
        String title = object.getString("title");
        String description = object.getString("description");
        ProductDetail pdetail = new ProductDetail();
        pdetail.setProductId(productId);
        pdetail.setPrice(price);
        pdetail.setPrice_amount_micros(price_amount_micros);
        pdetail.setPrice_currency_code(price_currency_code);
        pdetail.setTitle(title);
        pdetail.setDescription(description);
        productDetails.add(pdetail);
        KLog.d(TAG,"productId:"+productId+",price:"+price+",price:"+price+",price_amount_micros:"+price_amount_micros+",price_currency_code:"+price_currency_code+",title:"+title+",price:"+price+",description:"+description) ;
      } catch (Exception e) {
        KLog.d(TAG, "Error on getSkuDetails()", e);
      }
    }
    detailListener.onComplete(productDetails);

  }

  /**
   * Collects every unconsumed in-app purchase, one page per call. Each following call passes the
   * continuation token from the previous bundle, and the loop ends when the token is null or
   * empty. Purchase data and signatures are paired by list index.
   */
  private List<Receipt> getPurchases() throws IABV3Exception {
    ArrayList<Receipt> receipts=new ArrayList<Receipt>();

    String continueToken = null;

    do {
      KLog.d(TAG, "Calling getPurchases with continuation token: " + continueToken);
      final Bundle ownedItems;
      try {
        ownedItems = mBillingService.getPurchases(3,activity.getPackageName(), "inapp", continueToken);
      } catch (RemoteException e) {
        KLog.d(TAG, "Remote error on getPurchases().", e);
        throw new IABV3Exception(-1001, "Remote exception while consuming.");
      }

      int response = getResponseCodeFromBundle(ownedItems);
      KLog.d(TAG, "Owned items response: " + String.valueOf(response));
      if (response != 0) {
        KLog.w(TAG, "getPurchases() failed: " + getResponseDesc(response));
        throw new IABV3Exception(response, "getPurchases() failed.");
      }

      // All three lists must be present; a bundle missing any of them is treated as corrupt with
      // -1002.
      if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
          || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
          || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
        KLog.d(TAG, "Bundle returned from getPurchases() doesn't contain required fields.");
        throw new IABV3Exception(-1002, "Corrupted response received on getPurchases().");
      }

      ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
      ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
      KLog.d(TAG, purchaseDataList.size()+"");
      for (int i = 0; i < purchaseDataList.size(); ++i) {
        String purchaseData = purchaseDataList.get(i);
        String signature = signatureList.get(i);

          // Receipt.create returns null when the data or signature is null or the JSON is invalid,
          // and that null is added as is.
          receipts.add(Receipt.create(purchaseData,signature));
          KLog.d(TAG, "Added unconsumed receipt: " + purchaseData);
      }

      continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
      KLog.d(TAG, "Continuation token: " + continueToken);
    }
    while (!TextUtils.isEmpty(continueToken));
    return receipts;
  }
  /**
   * Launch IAB purchase flow.
   * @param productId
   * @param developerPayload
   */
  private void launchIabPurchaseFlow(String productId,String developerPayload) throws IABV3Exception {
    try {
      /*
      * 產生 google store 購買訂單，並傳回一個 intent，內含 order index...等資訊
      */
      Bundle buyIntentBundle = mBillingService.getBuyIntent(3, activity.getPackageName(), productId,
          "inapp", developerPayload);
      KLog.i(TAG, productId);
      int response = getResponseCodeFromBundle(buyIntentBundle);
      if (response != 0) {
        KLog.d(TAG, "Unable to buy item, Error response: " + getResponseDesc(response));
      } else {
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE,
            new Intent(),
            0,
            0,
            0);
      }

    } catch (IntentSender.SendIntentException e) {
      KLog.d(TAG, "SendIntentException while launching purchase flow", e);
    } catch (RemoteException e) {
      KLog.d(TAG, "RemoteException while launching purchase flow", e);
      throw new IABV3Exception(-1001, "Remote exception while starting purchase flow");
    }
  }


  /**
   * Public entry that always reports to the stored mOnPurchaseComplete.
   */
  public void onPurchaseFinished(int iabv3_result, String message) {
    onPurchaseFinished(iabv3_result, message, null);
  }

  /**
   * Notify purchase result to caller.
   *
   * @param iabv3_result
   * @param message
   */
  private void onPurchaseFinished(int iabv3_result, String message, OnPurchaseComplete listener) {
    if(listener==null){
      listener = mOnPurchaseComplete;
    }
    KLog.d(TAG, "onPurchaseFinished: " + iabv3_result + ", " + message);

    if (listener == null) {
      KLog.w(TAG, "onPurchaseFinished callback listener is null.");

    } else {
      switch(iabv3_result) {

        case 1:
          listener.onCancel(iabv3_result, message);
          break;
        case -1012:
        case -4:
        case -2:
          listener.onError(iabv3_result, message);
          break;
        case -3:
          listener.onAlreadyProcessed(iabv3_result, message);
          break;
        case 0:
        case -1:
          // The success message carries either an order id or a balance. For example, "orderid:A1"
          // calls onSuccess with "A1", and "120" calls the long overload with 120. Any other text
          // makes Long.valueOf throw NumberFormatException.
          if (message.startsWith("orderid:")) {
            listener.onSuccess(iabv3_result, message.substring("orderid:".length()));
          }else{
            listener.onSuccess(iabv3_result,Long.valueOf(message).longValue());
          }
          break;
        case -1015:
          listener.onRedirect(iabv3_result, message);
          break;
        default:
          listener.onError(iabv3_result, message);
      }

      mOnPurchaseComplete = null;
      mIsBilling = false;

    }
  }

  /**
   * The developer payload is the order id unchanged.
   */
  private String makeDeveloperPayload(String _oid) {
    return _oid;
  }

  /**
   * Re-bind the purchasing activity(Context) to refer to current activity.
   * @param currentActivity
   * @param nextActivity
   */
  public static void setCurrentActivity(Activity currentActivity, Activity nextActivity) {
    IABV3Helper.getInstance().reBindBillingService(currentActivity, nextActivity);
  }

  /**
   * Unbinds first, so the old context never holds a connection while the new one is bound.
   */
  private void reBindBillingService(Context currentActivity, Context nextActivity) {
    unbindBillingService(currentActivity);
    bindBillingService(nextActivity);
  }

  /**
   * Un-bind the purchasing activity(Context)
   * @param context
   */
  public void unbindBillingService(Context context) {
    if (mBillingServiceConnection != null) {
      context.unbindService(mBillingServiceConnection);
      mBillingServiceConnection = null;
    }
  }

  /**
   * Bind the purchasing activity(Context)
   * @param context
   */
  public void bindBillingService(final Context context) {
    KLog.d(TAG, "GoogleInAppBillingV3Controller.bindBillingService()");

    if (mBillingServiceConnection != null) {
      KLog.d(TAG, "Billing serviceConnection instance is still alive!");
    }

    // bindService should only be called from the UI thread.
    ((Activity) context).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The connection field is assigned inside the Runnable, so it becomes non-null only when
        // the UI thread runs it. A binding that already exists is only logged and then replaced.
        mBillingServiceConnection = createBillingServiceConnection(context);
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package limits the bind to the store app's billing service.
        billingIntent.setPackage("com.android.vending");
        context.bindService(billingIntent, mBillingServiceConnection, Context.BIND_AUTO_CREATE);
      }
    });
  }

  /**
   * When connected, it checks in-app billing support and records the result in
   * mIsBillingSupported. A RemoteException leaves the previous value. Any deferred purchase is
   * then run.
   */
  private ServiceConnection createBillingServiceConnection(final Context context) {
    return new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        KLog.d(TAG, "Billing service connected.");
        mBillingService = IInAppBillingService.Stub.asInterface(service);
        String packageName = context.getPackageName();
        try {
          /*
           * Check if billing is supported
           */
          int response = mBillingService.isBillingSupported(3, packageName, "inapp");
          if (response == 0) {
            mIsBillingSupported = true;
            KLog.i(TAG, "Google in-app billing(v3) is supported.");
          } else {
            mIsBillingSupported = false;
            KLog.w(TAG, "Google in-app billing(v3) is not supported in this terminal.");
          }
        } catch (RemoteException e) {
          KLog.d(TAG, "Cannot start checkBillingSupported.");
        }
        // The deferred purchase runs after the support flag is set, so _purchaseItem sees the real
        // value; clearing it makes sure it runs only once.
        if(listener!=null){
          listener.notifyPurchase();
          listener=null;
        }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        KLog.d(TAG, "Billing service disconnected.");
        // Only the service reference is dropped; the connection object and the support flag are
        // kept.
        mBillingService = null;
      }
    };
  }

  /**
   * Callback from onActivityResult() in the main activity.
   *
   * @param requestCode
   * @param resultCode
   * @param data
   * @return always true.
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

    if (data == null) {
      KLog.d(TAG, "Null data in IAB activity result.");
      onPurchaseFinished(-1002, "Null data in IAB result");
    } else {
      int responseCode = getResponseCodeFromIntent(data);
      /**
       * BILLING_RESPONSE_RESULT_OK = 0 <br/>
       * BILLING_RESPONSE_RESULT_USER_CANCELED = 1 <br/>
       * BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3 <br/>
       * BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4 <br/>
       * BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5 <br/>
       * BILLING_RESPONSE_RESULT_ERROR = 6 <br/>
       * BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7 <br/>
       * BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8 <br/>
       */

      if (resultCode == Activity.RESULT_OK && responseCode == 0) {
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // null here means the intent lacked the purchase data or signature, or the data was not
        // valid JSON; this is reported as -1014.
        Receipt receipt= Receipt.create(purchaseData,dataSignature);
        if (receipt==null) {
          KLog.d(TAG, "BUG: either signedData or signature is null.");
          KLog.d(TAG, "Extras: " + data.getExtras().toString());
          onPurchaseFinished(-1014, "IAB returned null purchaseData or dataSignature");
          return true;
        }
        KLog.d(TAG, "Successful receiving resultCode from purchase activity.");
        KLog.d(TAG, "Signed data: " + receipt.signedData);
        KLog.d(TAG, "Signature: " + receipt.signature);
        KLog.d(TAG, "Extras: " + data.getExtras());

        launchCoinPurchaseFlow(receipt);

      } else if (resultCode == Activity.RESULT_OK) {
        // result code was OK, but in-app billing response was not OK.
        String logMessage = "Result code was OK but in-app billing response was not OK: " + getResponseDesc(responseCode);
        KLog.w(TAG, logMessage);

        onPurchaseFinished(responseCode, "Problem purchashing item.");

      } else if (resultCode == Activity.RESULT_CANCELED) {
        String logMessage = "Purchase canceled - Response: " + getResponseDesc(responseCode);
        KLog.d(TAG, logMessage);
        // A user cancel usually arrives as response 1, which onPurchaseFinished sends to onCancel.
        onPurchaseFinished(responseCode, "Purchase canceled.");

        // The server order is cancelled after the callback, using currentOrderId, which is still
        // set.
        cancelCoinPurchaseFlow();
      } else {
        String logMessage = "Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: " + getResponseDesc(responseCode);
        KLog.d(TAG, logMessage);
        onPurchaseFinished(-1006, "Unknown purchase response.");
      }
    }

    return true;
  }

  /**
   * Request to cancel the order.
   */
  private void cancelCoinPurchaseFlow() {
    if(!TextUtils.isEmpty(currentOrderId)){
      KLog.d	(TAG, "cancel order: "+currentOrderId);
      OrderComfirmRequestModel orderComfirmRequestModel = new OrderComfirmRequestModel();

      orderComfirmRequestModel.setBasicParams();

      orderComfirmRequestModel.setOrderId(currentOrderId);
      orderComfirmRequestModel.setCancel(true);
      String userid = PreferenceUtils.loadString(activity, "user_id", "");
      String token = PreferenceUtils.loadString(activity, "login_token", "");
      orderComfirmRequestModel.setUserid(userid);
      orderComfirmRequestModel.setToken(token);

      KLog.d(TAG, orderComfirmRequestModel.toUrl());

      Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          KLog.d(TAG, response.toString());
        }
      };

      Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          error.printStackTrace();
        }
      };
      HashMap<String, String> stringParams = new HashMap<String, String>();
      RequestQueue mQueue = VolleyQueue.get(activity.getApplicationContext());
      // The cancel parameters are carried in the URL built by the model, so the multipart body is
      // sent with an empty map.
      MultipartRequest multipartRequest = new MultipartRequest(orderComfirmRequestModel.toUrl(), listener, errorListener, null, stringParams);
      mQueue.add(multipartRequest);
      mQueue.start();
    }
  }

  /**
   * Retries the delete requests stored after earlier failed deletes. It does nothing until
   * purchaseItem or getPurchaseItemDetail has created storage.
   */
  private void sendDeleteRequest(){
    if(storage!=null){
      List<String> list=storage.getValues();
      if(list!=null&&list.size()!=0){
        // Each stored order id gets its own delete request; the result handler of that request
        // updates or removes its storage entry.
        for(String value: list){
          KLog.d(TAG, "delete order: "+value);
          deleteCoinPurchaseFlow(value);
        }
      }
    }

  }
  /**
   * Asks the server to delete an order. It sends only when currentOrderId is non-empty, while the
   * request itself carries orderid, so stored deletes wait until a purchase has set an order id.
   * Token and user id come from VariableManager rather than from preferences.
   */
  private void deleteCoinPurchaseFlow(final String orderid) {
    if(!TextUtils.isEmpty(currentOrderId)){
      KLog.d	(TAG, "delete order: "+currentOrderId);
      RechargeHistoryDeleteRequestModel rechargeHistoryDeleteRequestModel = new RechargeHistoryDeleteRequestModel();

      rechargeHistoryDeleteRequestModel.setBasicParams();
      rechargeHistoryDeleteRequestModel.setOrderId(orderid);
      rechargeHistoryDeleteRequestModel.setToken(VariableManager.getInstance().getToken());
      rechargeHistoryDeleteRequestModel.setUid(VariableManager.getInstance().getUserId());

      KLog.d(TAG,rechargeHistoryDeleteRequestModel.toUrl());
      Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          KLog.d(TAG, response.toString());
          int error=response.optInt("error");
          // Every non-zero error (and a network failure) stores the order so that sendDeleteRequest
          // can retry it on the next purchase. A response without "error" reads as 0 and counts as
          // success, which removes the stored order.
          if(error>0&&error<20){
            if(storage!=null){
              storage.save(1, orderid);
            }
          }else if(error==0){
            //成功
            if(storage!=null){
              storage.remove(orderid);
            }
          }else{
            //其它錯誤
            if(storage!=null){
              storage.save(1, orderid);
            }
          }
        }
      };

      Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          error.printStackTrace();
          if(storage!=null){
            storage.save(1, orderid);
          }
        }
      };
      RequestQueue mQueue = VolleyQueue.get(activity.getApplicationContext());
      JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, rechargeHistoryDeleteRequestModel.toUrl(), null,listener, errorListener);
      mQueue.add(jsonObjectRequest);
      mQueue.start();

    }
  }
  /**
   * Posts the receipt's signed data and signature to the server to confirm the order. The order id
   * is taken from developerPayload, that is, the order id passed to purchaseItem. The server's
   * error code sets the result, and onPostExecute turns it into a callback or a dialog.
   */
  private void launchCoinPurchaseFlow(final Receipt receiptItem) {
    KLog.d(TAG, "launching MobaCoin purchase flow: " + receiptItem.signedData + " : " + receiptItem.signature);

    OrderComfirmRequestModel orderComfirmRequestModel = new OrderComfirmRequestModel();
    orderComfirmRequestModel.setImei(KNPlatform.getInstance().getDeviceId());
    orderComfirmRequestModel.setImsi(KNPlatform.getInstance().getIMSI());

    orderComfirmRequestModel.setAndroidId(KNPlatform.getInstance().getAndroidId());
    orderComfirmRequestModel.setMac(KNPlatform.getInstance().getMacAddress());
    orderComfirmRequestModel.setOsVer(KNPlatform.getInstance().getOsver());
    orderComfirmRequestModel.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
    orderComfirmRequestModel.setAppid(KNPlatform.getInstance().getAppId());
    orderComfirmRequestModel.setChcode(KNPlatform.getInstance().getChcode());
    orderComfirmRequestModel.setDeviceid(KNPlatform.getInstance().getDeviceId());
    orderComfirmRequestModel.setDevicename(KNPlatform.getInstance().getDeviceName());

    orderComfirmRequestModel.setOrderId(receiptItem.developerPayload);
    String userid = PreferenceUtils.loadString(activity, "user_id", "");
    String token = PreferenceUtils.loadString(activity, "login_token", "");
    orderComfirmRequestModel.setUserid(userid);
    orderComfirmRequestModel.setToken(token);

    KLog.d(TAG, orderComfirmRequestModel.toUrl());

    // SHOW_PROGRESS_DIALOG is sent before the request, and HIDE_PROGRESS_DIALOG when it ends, on
    // success and on error alike.
    handler.sendEmptyMessage(KNPlatformChannelActivity.SHOW_PROGRESS_DIALOG);
    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // In resend mode the receipt is consumed even when the request fails, so the store stops
        // listing it as unconsumed.
        if(mIsResend){
          consumeAndRetry(receiptItem);
        }
        handler.sendEmptyMessage(KNPlatformChannelActivity.HIDE_PROGRESS_DIALOG);
        PurchaseTaskResult _result = PurchaseTaskResult.create(-1008, "Network error when sending request");
        // A network failure becomes -1008, which onPostExecute shows as the network error dialog.
        onPostExecute(_result, receiptItem);
        error.printStackTrace();
      }
    };
    HashMap<String, String> stringParams = new HashMap<String, String>();
    stringParams.put("baseString",receiptItem.signedData);
    stringParams.put("signature",receiptItem.signature);
    RequestQueue mQueue = VolleyQueue.get(activity.getApplicationContext());
    MultipartRequest multipartRequest = new MultipartRequest(orderComfirmRequestModel.toUrl(), new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        handler.sendEmptyMessage(KNPlatformChannelActivity.HIDE_PROGRESS_DIALOG);
          KLog.d(TAG, response.toString());
          JSONObject obj=response;
          PurchaseTaskResult result=null;
          String message=null;
          // A response without an "error" key falls to the else branch below and becomes -1013.
          if (obj.has("error")) {
            KLog.e("ltp-msg", obj.toString());
            // A non-integer "error" value reads as 500 and takes the default branch.
            int error = obj.optInt("error", 500);
            switch (error) {
              case 0: {
                long balance = 0;
                boolean balVaild = false;
                if (obj.has("balance")) {
                  balance = obj.optLong("balance");
                  balVaild = true;
                }

                KLog.i(TAG, "This purchase data was processed successfully.");
                // Example: {"error":0,"balance":120} gives "120". {"error":0,"3rd_orderid":"A1"}
                // with no balance gives "orderid:A1". onPurchaseFinished later parses either form.
                message = (balVaild) ? String.valueOf(balance) : "orderid:" + obj.optString("3rd_orderid");

                Intent data = new Intent();
                Bundle parameters = new Bundle();
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userid", VariableManager.getInstance().getUserId());
                params.put("orderid", obj.optString("orderid"));
                KLog.e("ltp-msg",String.valueOf(obj.optDouble("currency")));
                // Amount is reported to the advertise manager in hundredths and to the other
                // manager in whole units. For example, currency 2.5 becomes 250.0 here, is parsed
                // back as 250.0f, and is divided to give 2.5.
                params.put("amount",obj.optDouble("currency")*100.0);

                parameters.putString("userid",VariableManager.getInstance().getUserId());
                parameters.putString("orderid",obj.optString("orderid"));
                float money = Float.parseFloat(params.get("amount").toString());
                parameters.putDouble("amount", money/100.0);
                KLog.e("ltp-msg",String.valueOf(money));
                String currency = null;
                // The currency follows the configured region, not the server response; any region
                // not listed leaves it null.
                if (KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.US) {
                  currency = "USD";
                } else if (KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.CN) {
                  currency = "CNY";
                } else if (KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.TC) {
                  currency = "TWD";
                } else if (KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.JP) {
                  currency = "JPY";
                } else if (KNPlatform.getInstance().getConfiguration().getRegion() == KNInitConfiguration.KNPlatformRegion.KR) {
                  currency = "KRW";
                }
                params.put("currency", currency);
                parameters.putString("currency", currency);
                Kick9AdvertiseManager.getInstance().onPay(params);

                Kick9InMobiManager.getInstance().onPay(data, parameters);
                // The purchase counts as a success (-1) only after the store consumes it. If
                // consuming fails, code 6 goes to onError and the purchase stays unconsumed, so a
                // later checkOrphenedReceipt finds it and offers a resend.
                if (consumeAndRetry(receiptItem)) {
                  result = PurchaseTaskResult.create(-1, message);
                } else {
                  result = PurchaseTaskResult.create(6, KNPlatformResource.getInstance().getString(activity, "k9_iab_network_error"));
                }
                break;
              }

              // Code 156 is logged as a failed request. With a callback URL it becomes -1015
              // (redirect); without one it becomes -1009, which opens the purchase error dialog.
              case 156: {
                if (mIsResend) {
                  consumeAndRetry(receiptItem);
                }
                KLog.d(TAG, "This purchase request was failed(" + error + "):" + receiptItem.signedData);
                String callback = obj.optString("callback", "");
                  if (!TextUtils.isEmpty(callback)) {
                    result = PurchaseTaskResult.create(-1015, callback);
                  } else {
                    result = PurchaseTaskResult.create(-1009, "Internal server error");
                  }
                  break;
                }
                // Code 157 is logged as an invalid signature. It becomes -1015 with a callback
                // URL, and otherwise -1010 and the purchase error dialog.
                case 157: {
                  if (mIsResend) {
                    consumeAndRetry(receiptItem);
                  }
                  KLog.d(TAG, "This purchase signature was invalid(" + error + "):" + receiptItem.signedData);
                  String callback = obj.optString("callback", "");
                  if (!TextUtils.isEmpty(callback)) {
                    result = PurchaseTaskResult.create(-1015, callback);
                  } else {
                    result = PurchaseTaskResult.create(-1010, "Signature error");
                  }
                  break;
                }
                // Code 158 means the server already processed this receipt, so the receipt is
                // consumed without crediting again. A successful consume gives -3
                // (onAlreadyProcessed), and a failed one gives -2 (onError). In resend mode the
                // receipt is consumed here and may be consumed a second time below.
                case 158: {
                  if (mIsResend) {
                    consumeAndRetry(receiptItem);
                  }
                  KLog.i(TAG, "This purchase data was already processed.");
                  String callback = obj.optString("callback", "");
                  if (!TextUtils.isEmpty(callback)) {
                    result = PurchaseTaskResult.create(-1015, callback);
                  } else {
                    if (consumeAndRetry(receiptItem)) {
                      result = PurchaseTaskResult.create(-3, "");
                    } else {
                      result = PurchaseTaskResult.create(-2, KNPlatformResource.getInstance().getString(activity, "k9_iab_network_error"));
                    }
                  }
                  break;
                }
                // Any other server code becomes -1015 if a callback URL is present, and otherwise
                // -1013 (Bad Response).
                default: {
                  if (mIsResend) {
                    consumeAndRetry(receiptItem);
                  }
                  String callback = obj.optString("callback", "");
                  if (!TextUtils.isEmpty(callback)) {
                    result = PurchaseTaskResult.create(-1015, callback);
                  } else {
                    KLog.d(TAG, "Unknown purchase api response(" + error + "):" + obj.toString());
                    result = PurchaseTaskResult.create(-1013, "Bad Response");
                  }
                  break;
                }
              }
            } else {
              if (mIsResend) {
                consumeAndRetry(receiptItem);
              }
              result = PurchaseTaskResult.create(-1013, "Bad Response");
            }

            onPostExecute(result, receiptItem);
          }
        }, errorListener,
        null, stringParams);
    mQueue.add(multipartRequest);
    mQueue.start();

  }


  /**
   * Server-side failures (-1013, -1010, -1009) open the purchase error dialog, and -1008 opens the
   * network error dialog. Every other code goes straight to onPurchaseFinished.
   */
  protected void onPostExecute(PurchaseTaskResult result,
                               Receipt receiptItem) {
    switch (result.response) {
      case -1013:
        onPurchaseError(result, receiptItem);
        break;

      case -1010:
        onPurchaseError(result, receiptItem);
        break;

      case -1009:
        onPurchaseError(result, receiptItem);
        break;

      case -1008:
        onNetworkError(result, receiptItem);
        break;

      default:
        onPurchaseFinished(result.response, result.message);
    }
  }

  /**
   * Shows the purchase error dialog. The first button reports the stored result. Outside resend
   * mode the second button resends the same receipt, which was not consumed on these paths. In
   * resend mode only the first button is overridden, because the receipt was already consumed.
   */
  private void onPurchaseError(final PurchaseTaskResult result,
                               final Receipt receiptItem) {
    String button1 = KNPlatformResource.getInstance().getString(activity,"k9_common_dialog_ok_text");
    String button2 = KNPlatformResource.getInstance().getString(activity,"k9_common_dialog_retry_text");
    String text = KNPlatformResource.getInstance().getString(activity, "k9_iab_purchase_error");

    if (mIsResend) {
      try {
        CommonDialog commonDialog = new CommonDialog(activity,button1, button2, text, false) {

          @Override
          public void onFirst() {
            onPurchaseFinished(result.response, result.message);
          }

        };
        commonDialog.show();
      }catch (Exception e){
        e.printStackTrace();
      }
    } else {
      try {
        CommonDialog commonDialog = new CommonDialog(activity,button1, button2, text, true) {

          @Override
          public void onFirst() {
            onPurchaseFinished(result.response, result.message);
          }

          @Override
          public void onSecond() {
            KLog.d	(TAG, "re-launching coin purchase flow.");
            launchCoinPurchaseFlow(receiptItem);
          }
        };
        commonDialog.show();
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * Same layout as onPurchaseError, but with the network error text. Outside resend mode a retry
   * posts the unconsumed receipt again.
   */
  private void onNetworkError(final PurchaseTaskResult result,
                              final Receipt receiptItem) {
    String button1 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text");
    String button2 = KNPlatformResource.getInstance().getString(activity,"k9_common_dialog_retry_text");
    String text = KNPlatformResource.getInstance().getString(activity,"k9_iab_network_error");

    if (mIsResend) {
      try {
        CommonDialog commonDialog = new CommonDialog(activity, button1, button2, text, false) {

          @Override
          public void onFirst() {
            onPurchaseFinished(result.response, result.message);
          }
        };
        commonDialog.show();
      }catch (Exception e){
        e.printStackTrace();
      }

    } else {
      try {
        CommonDialog commonDialog = new CommonDialog(activity, button1, button2, text, true) {

          @Override
          public void onFirst() {
            onPurchaseFinished(result.response, result.message);
          }

          @Override
          public void onSecond() {
            KLog.d	(TAG, "re-launching coin purchase flow.");
            launchCoinPurchaseFlow(receiptItem);
          }
        };
        commonDialog.show();
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * Makes CONSUMING_CHANCE_NUM attempts, which is one as written. It returns true on the first
   * success and false if every attempt threw; failures are only logged.
   */
  private boolean consumeAndRetry(Receipt receipt) {
    int CONSUMING_CHANCE_NUM = 1;

    boolean ret = false;
    for(int _i=0; _i<CONSUMING_CHANCE_NUM; _i++) {
      try {
        consume(receipt);
        ret = true;
        break;
      } catch (IABV3Exception e) {
        KLog.d	(TAG, _i+": "+e.message, e);
      }
    }

    return ret;
  }

  /**
   * Consumes the purchase by its token, so the store stops listing it as owned and it can be
   * bought again. A non-zero store code is thrown with that code, and a RemoteException as -1001.
   */
  private void consume(Receipt receipt) throws IABV3Exception {
    String consumingProduct = receipt.productId + "(" + receipt.purchaseToken + ")";
    try {
      KLog.d	(TAG, "Consuming " + consumingProduct);
      String token=receipt.purchaseToken;

      int response = mBillingService.consumePurchase(3,activity.getPackageName(), token);
      if (response != 0) {
        KLog.d	(TAG, "Error consuming " + consumingProduct + ". " + getResponseDesc(response));
        throw new IABV3Exception(response, "Error consuming " + consumingProduct);
      }
      KLog.d	(TAG, "Successfully consumed " + consumingProduct);
      return;
    } catch (RemoteException e) {
      KLog.d	(TAG, "Remote error on consuming " + consumingProduct, e);
      throw new IABV3Exception(-1001, "Remote exception while consuming.");
    }
  }

  /**
   * A missing RESPONSE_CODE counts as 0 (OK). Integer and Long values are accepted, with Long
   * narrowed to int. Any other type throws RuntimeException.
   */
  int getResponseCodeFromBundle(Bundle bundle) {
    Object code = bundle.get("RESPONSE_CODE");
    int ret=0;
    if (code == null) {
      KLog.d	(TAG, "Bundle with null response code, assuming OK (known issue)");
      ret=0;
    }else{
      if (code instanceof Integer) {
        ret= ((Integer) code).intValue();
      }else  if (code instanceof Long) {
        ret=(int) ((Long) code).longValue();
      }else{
        KLog.d	(TAG, "Unexpected type for bundle response code.");
        KLog.d	(TAG, code.getClass().getName());
        throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
      }
    }
    return ret;
  }

  /**
   * Same rules as getResponseCodeFromBundle, but reads the code from the intent's extras.
   */
  private int getResponseCodeFromIntent(Intent intent) {
    Object code = intent.getExtras().get("RESPONSE_CODE");
    int ret=0;
    if (code == null) {
      KLog.d	(TAG, "Intent with no response code, assuming OK (known issue)");
      ret=0;
    }else{
      if (code instanceof Integer) {
        ret=  ((Integer) code).intValue();
      }else if (code instanceof Long) {
        ret= (int) ((Long) code).longValue();
      }else{
        KLog.d	(TAG, "Unexpected type for intent response code.");
        KLog.d	(TAG, code.getClass().getName());
        throw new RuntimeException("Unexpected type for intent response code: " + code.getClass().getName());
      }
    }
    return ret;
  }

  /**
   * Codes of -1000 and below index the helper table by -1000 - code; other codes index the store
   * table directly. Examples: -1004 gives index 4, "-1004:Send intent failed". 3 gives "3:Billing
   * Unavailable". 9 falls outside the table and gives "9:Unknown". -999 is neither and gives
   * "-999:Unknown".
   */
  public static String getResponseDesc(int code) {
    String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" +
        "3:Billing Unavailable/4:Item unavailable/" +
        "5:Developer Error/6:Error/7:Item Already Owned/" +
        "8:Item not owned").split("/");
    String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/" +
        "-1002:Bad response received/" +
        "-1003:Purchase signature verification failed/" +
        "-1004:Send intent failed/" +
        "-1005:User cancelled/" +
        "-1006:Unknown purchase response/" +
        "-1007:Missing token/" +
        "-1008:Unknown error/" +
        "-1009:Subscriptions not available/" +
        "-1010:Invalid consumption attempt").split("/");

    String ret=null;
    if (code <= -1000) {
      int index = -1000 - code;
      if (index >= 0 && index < iabhelper_msgs.length)
        ret=iabhelper_msgs[index];
      else
        ret= String.valueOf(code) + ":" + "Unknown IAB Helper Error";
    } else {
      if (code >= 0 && code < iab_msgs.length)
        ret=iab_msgs[code];
      else
        ret= String.valueOf(code) + ":" + "Unknown";
    }
    return ret;
  }

  /**
   * Carries the purchase deferred by purchaseItem until onServiceConnected runs it.
   */
  private interface IABConnetServiceListener {
    void notifyPurchase();
  }

  /**
   * Exactly one method is called per finished purchase, chosen by onPurchaseFinished from the
   * result code.
   */
  public interface OnPurchaseComplete {
    void onSuccess(int iabv3_result, long balance);
    void onSuccess(int iabv3_result, String orderid);
    void onError(int iabv3_result, String message);
    void onCancel(int iabv3_result, String message);
    void onAlreadyProcessed(int iabv3_result, String message);
    void onRedirect(int iabv3_result, String callbackUrl);
  }


  /**
   * Carries the code and message from a server response or network error to onPostExecute.
   */
  public static class PurchaseTaskResult {
    public int response;
    public String message;

    public static PurchaseTaskResult create(int res, String mes) {
      PurchaseTaskResult ret = new PurchaseTaskResult();
      ret.response = res;
      ret.message = mes;
      return ret;
    }
  }


  /**
   * A store purchase: the raw signed JSON and its signature, plus the fields parsed from that
   * JSON.
   */
  public static class Receipt {
    public String signedData = null;
    public String signature = null;
    public String orderId;
    public String packageName;
    public String productId;
    public long purchaseTime;
    public int purchaseState;
    public String developerPayload;
    public String purchaseToken;

    /**
     * Returns null if either input is null or the data is not valid JSON. Fields absent from the
     * JSON come out as "" or 0 through the opt getters. Any other Throwable is only logged, and
     * the partly filled receipt is returned.
     */
    public static Receipt create(String _signedData, String _signature) {
      Receipt receipt = null;
      if (_signedData == null || _signature == null) {
        KLog.w	(TAG, "Invalid receipt data found.");

      } else {
        receipt = new Receipt();
        receipt.signedData = _signedData;
        receipt.signature = _signature;

        try {
          JSONObject json = new JSONObject(receipt.signedData);
          receipt.orderId = json.optString("orderId");
          receipt.packageName = json.optString("packageName");
          receipt.productId = json.optString("productId");
          receipt.purchaseTime = json.optLong("purchaseTime");
          receipt.purchaseState = json.optInt("purchaseState");
          receipt.developerPayload = json.optString("developerPayload");
          receipt.purchaseToken = json.optString("purchaseToken");
        } catch (JSONException e) {
          receipt = null;
          KLog.d(TAG, "Invalid receipt data found.", e);
          KLog.d(TAG, "SignedData :"+(_signedData==null?"null":_signedData));
          KLog.d(TAG, "Signature  :"+(_signature==null?"null":_signature));
        }catch(Throwable th) {
          KLog.d	(TAG, "Unknown error.", th);
        }
      }

      return receipt;
    }

    /**
     * Valid means both strings are present and non-empty.
     */
    public boolean isValid() {
      return signedData != null && signature != null
          && signedData.length() > 0 && signature.length() > 0;
    }
    /**
     * Blank means neither string was set; one set and one null is neither blank nor valid.
     */
    public boolean isBlank(){
      return signedData == null && signature == null;
    }
  }

  /**
   * Receives product details or an error from getSkuDetails; it is set by iabGetPurchaseDetail.
   */
  Charge.ChargeProductDetailListener detailListener=null;
  /**
   * Product details are fetched only if the store app is installed and recent enough. It is found
   * among the handlers of a market search intent, and its version name is compared with a fixed
   * version string. A compareKey result of 0 or -1 counts as supported; otherwise detailListener
   * gets onError.
   */
  public void iabGetPurchaseDetail(Activity activity, ArrayList skuList, Charge.ChargeProductDetailListener detailListener) {

    this.activity = activity;
    this.detailListener=detailListener;
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse("market://search?q=foo"));
    List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
    boolean isClientSupportV3 = false;

    for (ResolveInfo info : list) {
      if (info.activityInfo.packageName.equals("com.android.vending") ) {
        try {
          PackageInfo pinfo = activity.getPackageManager().getPackageInfo(info.activityInfo.packageName,0);
          int ret = VersionHelper.compareKey(pinfo.versionName, "3.9.16");
          if(ret==0 || ret==-1)
            isClientSupportV3 = true;
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
      }
    }
    if(isClientSupportV3){
      getPurchaseItemDetail(activity, skuList);
    }else{
      detailListener.onError("client not SupportV3");
    }
  }
}
