/*
 * Runs the bridge's payment paths end to end. A test sends a charge or purchase message, the game
 * opens a payment page or a confirm dialog, and the test plays the store's answer through
 * InAppBillingStandIn and Robolectric activity results. It then checks the reply read from the
 * native log and the server's account, order and transaction state. Before each test the billing
 * helper singleton is cleared, the store key is handed to the server and forcedStatus is reset.
 * One RSA key pair, made once, signs the purchases the server should accept; a freshly made pair
 * gives a signature that does not match.
 */
package jp.cytatix.pocolondungeons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.android.vending.billing.InAppBillingStandIn;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.ixnovio.platform.Config;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.iab.v3.IABV3DBStorage;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.payment.Kick9PaymentWebBrowserActivity;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.server.State;

/** Payments from the bridge: balance, direct charge through Play billing, coin transactions, products. */
public class PaymentJobsTest extends GameTestBase {
    /**
     * Bridge method names for the charge request, its success and error replies, and the coin
     * transaction request.
     */
    private static final String CHARGE = "kick9_cocos2dx_direct_charge_method";
    private static final String CHARGED = "kick9_cocos2dx_direct_charge_complete_method";
    private static final String CHARGE_ERROR = "kick9_cocos2dx_direct_charge_error_method";
    private static final String BUY = "kick9_cocos2dx_transaction_purchase_item_method";
    /**
     * Made once per JVM; its public half is given to the server before each test, so signatures
     * made with the private half verify.
     */
    private static KeyPair storeKey;

    @Before
    public void freshBilling() throws Exception {
        // Clears the static mIABV3Helper by reflection so each test builds a new billing helper
        // and keeps no connection or state from an earlier test.
        Field helper = IABV3Helper.class.getDeclaredField("mIABV3Helper");
        helper.setAccessible(true);
        helper.set(null, null);
        if (storeKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            storeKey = generator.generateKeyPair();
        }
        server.state.storePublicKey = Base64.getEncoder().encodeToString(storeKey.getPublic().getEncoded());
        // forcedStatus 0 lets the server answer normally; the offline test sets 503 for a while
        // and then resets it.
        server.state.forcedStatus = 0;
    }

    @Test
    public void balanceRepliesAndLoggedOutRepliesError() throws Exception {
        State.Account account = logIn("balance@example.com");
        // The balance request returns the value set on the server's account object.
        account.balance = 730;
        send("kick9_cocos2dx_get_balance_method", null);
        assertEquals(730, reply("kick9_cocos2dx_get_balance_complete_method").getLong("balance"));

        // After logout the same request replies with error code 1 instead of a balance.
        LoginController.getInstance().logout(activity, null);
        idle();
        send("kick9_cocos2dx_get_balance_method", null);
        assertEquals(1, reply("kick9_cocos2dx_get_balance_error_method").getInt("code"));
    }

    @Test
    public void paidDirectChargeCreditsCoinsConsumesAndReportsPay() throws Exception {
        // The advertise manager is initialised and the report list cleared, so the first report
        // can only come from this charge.
        Kick9AdvertiseManager.getInstance().initialize(activity);
        AdWordsConversionReporter.reports.clear();
        State.Account account = logIn("paid@example.com");
        // The charge starts the payment page activity; openPayment builds that activity from the
        // started intent.
        send(CHARGE, "{\"orderid\":\"G-1\",\"productid\":\"coins_100\"}");
        Kick9PaymentWebBrowserActivity pay = openPayment();
        // The page's WebView is the first child of the content view.
        WebView page = (WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(Config.SERVER + "/pay/payment?"));

        // The purchase's developerPayload is the order id taken from the page's URL, which ties
        // the store's answer to this order.
        String purchase = purchase(orderOf(pay), "tok-paid");
        // Signed with the private half of the key whose public half the server holds, so the
        // server accepts it.
        storeAnswersPaid(pay, purchase, sign(purchase, storeKey.getPrivate()));
        assertEquals("G-1", reply(CHARGED).getString("3rdorderid"));
        // coins_100 credits 100 coins, and an empty owned list means the purchase was consumed
        // after crediting.
        assertEquals(100, account.balance);
        assertTrue(owned().isEmpty());
        assertTrue(pay.isFinishing());
        // The first conversion report carries the pay label and the product's 0.99 price.
        assertEquals("[100000002, pay, 0.99, true]", java.util.Arrays.toString(AdWordsConversionReporter.reports.get(0)));
    }

    @Test
    public void unpaidDirectChargeRepliesErrorAndCancelsOrder() throws Exception {
        logIn("unpaid@example.com");
        send(CHARGE, "{\"orderid\":\"G-2\",\"productid\":\"coins_100\"}");
        Kick9PaymentWebBrowserActivity pay = openPayment();
        // The page launched the store's buy flow through an IntentSender; the test answers that
        // request as the store would when the user backs out.
        ShadowActivity.IntentSenderRequest request = shadowOf(pay).getLastIntentSenderRequest();
        Intent answer = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // The result comes back with the page's own request code, RESULT_CANCELED and the saved
        // intent.
        shadowOf(pay).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, answer);
        idle();
        assertEquals(1, reply(CHARGE_ERROR).getInt("code"));
        assertNull(reply(CHARGED));
        // The order the page created is marked cancelled on the server, and no success reply is
        // sent.
        assertEquals("cancelled", server.state.orders.get(orderOf(pay)).status);
    }

    @Test
    public void refusedPurchaseRepliesErrorAndIsNotConsumed() throws Exception {
        State.Account account = logIn("refused@example.com");
        send(CHARGE, "{\"orderid\":\"G-3\",\"productid\":\"coins_100\"}");
        Kick9PaymentWebBrowserActivity pay = openPayment();
        String purchase = purchase(orderOf(pay), "tok-forged");
        // A signature from a freshly made key does not verify against the server's public key, so
        // the purchase is refused.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        storeAnswersPaid(pay, purchase, sign(purchase, generator.generateKeyPair().getPrivate()));
        // An error dialog appears and is dismissed with OK before the -1010 reply is checked.
        click("OK");
        assertEquals(-1010, reply(CHARGE_ERROR).getInt("code"));
        assertEquals(0, account.balance);
        // A refused purchase stays owned in the store: it is neither credited nor consumed.
        assertEquals(1, owned().size());
    }

    @Test
    public void chargeRefusedByServerRepliesErrorAndClosesLoading() throws Exception {
        logIn("expired@example.com");
        // After logout the server refuses the charge, which replies code 1 without opening the
        // payment page.
        LoginController.getInstance().logout(activity, null);
        idle();
        send(CHARGE, "{\"orderid\":\"G-4\",\"productid\":\"coins_100\"}");
        assertEquals(1, reply(CHARGE_ERROR).getInt("code"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Every progress dialog shown on the way has been closed again.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof CustomProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void unfinishedPurchaseIsConfirmedAndReplacedOrderDeleted() throws Exception {
        State.Account account = logIn("orphan@example.com");
        // An order from an earlier session plus a paid, unconsumed purchase for it, both made by
        // orphan below.
        orphan(account, "O-old1");
        send(CHARGE, "{\"orderid\":\"G-5\",\"productid\":\"coins_100\"}");
        Kick9PaymentWebBrowserActivity pay = openPayment();
        // The new order made for G-5 is already gone from the server, because the unfinished
        // purchase replaces it.
        assertFalse(server.state.orders.containsKey(orderOf(pay)));
        click("OK");
        // The reply names the old order's third-party id G-old, not G-5, and the old purchase is
        // credited and consumed.
        assertEquals("G-old", reply(CHARGED).getString("3rdorderid"));
        assertEquals(100, account.balance);
        assertTrue(owned().isEmpty());
    }

    @Test
    public void orderDeleteThatCannotReachServerIsKeptAndSentAtNextPurchase() throws Exception {
        State.Account account = logIn("offline@example.com");
        orphan(account, "O-old2");
        send(CHARGE, "{\"orderid\":\"G-6\",\"productid\":\"coins_100\"}");
        // The page intent is popped and built by hand instead of through openPayment, so status
        // 503 can be forced while the page's requests run.
        Intent page = shadowOf(activity).getNextStartedActivity();
        String replaced = Uri.parse(page.getStringExtra("url")).getQueryParameter("orderid");
        server.state.forcedStatus = 503;
        Robolectric.buildActivity(Kick9PaymentWebBrowserActivity.class, page).setup();
        idle();
        server.state.forcedStatus = 0;
        // The delete of the replaced order failed, so that order is still on the server.
        assertTrue(server.state.orders.containsKey(replaced));
        click("OK");
        // The next charge sends the kept delete first: the old order leaves the server and the
        // local store of pending deletes ends empty.
        send(CHARGE, "{\"orderid\":\"G-7\",\"productid\":\"coins_100\"}");
        Kick9PaymentWebBrowserActivity next = openPayment();
        assertFalse(server.state.orders.containsKey(replaced));
        assertTrue(new IABV3DBStorage(next).getValues().isEmpty());
    }

    @Test
    public void transactionConfirmedSpendsCoins() throws Exception {
        State.Account account = logIn("spend@example.com");
        account.balance = 300;
        // Two swords at 120 coins cost 240, so 300 falls to 60 once the dialog is confirmed.
        send(BUY, "{\"thirdbillingid\":\"B-1\",\"productid\":\"sword\",\"productname\":\"Sword\","
                + "\"unitprice\":120,\"quantity\":2,\"description\":\"A sword\"}");
        click("OK");
        String id = reply("kick9_cocos2dx_transaction_purchase_item_complete_method").getString("transactionid");
        assertEquals("confirmed", server.state.transactions.get(id).status);
        assertEquals(60, account.balance);
    }

    @Test
    public void transactionDeclinedCancelsAndTooFewCoinsRepliesError() throws Exception {
        State.Account account = logIn("decline@example.com");
        account.balance = 100;
        send(BUY, "{\"thirdbillingid\":\"B-2\",\"productid\":\"shield\",\"productname\":\"Shield\","
                + "\"unitprice\":80,\"quantity\":1,\"description\":\"\"}");
        // Cancelling the confirm dialog sends the cancel reply and leaves the 100 coins as they
        // were.
        click("Cancel");
        assertTrue(reply("kick9_cocos2dx_transaction_purchase_item_cancel_method") != null);
        assertEquals(100, account.balance);

        // Armor at 150 coins exceeds the 100 left, so the error reply carries code 60 without a
        // dialog.
        send(BUY, "{\"thirdbillingid\":\"B-3\",\"productid\":\"armor\",\"productname\":\"Armor\","
                + "\"unitprice\":150,\"quantity\":1,\"description\":\"\"}");
        assertEquals(60, reply("kick9_cocos2dx_transaction_purchase_item_error_method").getInt("code"));
    }

    @Test
    public void rechargeProductsReplyPricesFromStore() throws Exception {
        // The billing service answers a SKU query for coins_100 with this details JSON.
        InAppBillingStandIn.registerSku("coins_100", "{\"productId\":\"coins_100\",\"price\":\"$0.99\","
                + "\"price_amount_micros\":\"990000\",\"price_currency_code\":\"USD\",\"title\":\"100 Coins\",\"description\":\"\"}");
        // A store package and an activity for market search intents are registered, so the store
        // appears installed on the device.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionName = "6.0.5";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(activity.getPackageManager()).installPackage(store);
        ResolveInfo search = new ResolveInfo();
        search.activityInfo = new ActivityInfo();
        search.activityInfo.packageName = store.packageName;
        search.activityInfo.name = "Search";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo")), search);
        send("kick9_cocos2dx_get_recharge_products_method", "{\"product_ids\":[\"coins_100\"]}");
        // Five rounds of idle give the store query about 3 seconds to finish.
        for (int i = 0; i < 5; i++) {
            idle();
        }
        JSONArray result = reply("kick9_cocos2dx_get_recharge_products_complete_method").getJSONArray("result");
        // Only the product id, currency code and formatted price are passed on to native; title,
        // micros and description are dropped.
        assertEquals("{\"productIdentifier\":\"coins_100\",\"currencyCode\":\"USD\",\"fullPrice\":\"$0.99\"}",
                result.getJSONObject(0).toString());
    }

    /** An order applied in an earlier session whose Play purchase was paid but never confirmed. */
    private static void orphan(State.Account account, String id) throws Exception {
        // The order exists only on the server, with G-old as its third-party id, to be found again
        // by a later charge.
        State.Order order = new State.Order();
        order.id = id;
        order.uid = account.uid;
        order.productId = "coins_100";
        order.thirdOrderId = "G-old";
        server.state.orders.put(id, order);
        String purchase = purchase(id, "tok-" + id);
        // Marks the purchase paid with a signature the server accepts, so it is listed as owned
        // and unconsumed when the next charge starts.
        InAppBillingStandIn.markPaid("coins_100", purchase, sign(purchase, storeKey.getPrivate()));
    }

    /** Opens the payment page the charge started, as Android would, and lets it reach the store. */
    private Kick9PaymentWebBrowserActivity openPayment() throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // page.
        Intent page = shadowOf(activity).getNextStartedActivity();
        Kick9PaymentWebBrowserActivity pay = Robolectric.buildActivity(Kick9PaymentWebBrowserActivity.class, page)
                .setup().get();
        idle();
        return pay;
    }

    private static String orderOf(Activity pay) {
        // The order id travels in the orderid query parameter of the page's url extra.
        return Uri.parse(pay.getIntent().getStringExtra("url")).getQueryParameter("orderid");
    }

    private static String purchase(String order, String token) throws Exception {
        // Builds the purchase JSON the store would return, with the order id in developerPayload
        // and the token in both orderId and purchaseToken.
        return new JSONObject().put("orderId", "GPA." + token).put("packageName", "us.ixnovio.k3000000025.c3101000001")
                .put("productId", "coins_100").put("purchaseTime", 1700000000000L).put("purchaseState", 0)
                .put("developerPayload", order).put("purchaseToken", token).toString();
    }

    /** Plays the store's screen: the user pays, and the store answers with the signed purchase. */
    private static void storeAnswersPaid(Activity pay, String purchase, String signature) throws Exception {
        // markPaid comes first so later purchase queries list the item; then the activity result
        // delivers the signed data under the billing extra keys with response code 0.
        InAppBillingStandIn.markPaid("coins_100", purchase, signature);
        Intent answer = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
        shadowOf(pay).callOnActivityResult(IABV3Helper.REQUEST_CODE, Activity.RESULT_OK, answer);
        idle();
    }

    private java.util.List<String> owned() {
        // Asks for in-app purchases with API version 3 and no continuation token; the list holds
        // purchases not yet consumed.
        return new InAppBillingStandIn(activity).getPurchases(3, activity.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }

    /** Taps the button with this label in the latest dialog. */
    private static void click(String label) throws Exception {
        // find throws NullPointerException when no button has the label, and assertTrue fails when
        // the click reaches no listener.
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick());
        idle();
    }

    /**
     * Depth-first search that returns the first Button whose text equals the label; contentEquals
     * compares against the CharSequence text.
     */
    private static View find(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
