/*
 * Drives the in-app store through MainActivity's static calls and checks the last line each step
 * sends to native. InAppBillingStandIn.markPaid stages the purchase the billing service will
 * return, signed with the private key below. buy() then plays the store's screen by handing back
 * the intent the store prepared, so one sku can be tried unpaid, paid, forged, resumed and
 * consumed.
 */
package jp.cytatix.pocolondungeons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingStandIn;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

/** The in-app store as the game drives it; the native key is the one pom.xml gives the tests. */
public class StoreJobsTest extends GameTestBase {

    /** The private half of GAME_STORE_PUBLIC_KEY in pom.xml. */
    private static final String STORE_PRIVATE_KEY = "MIICeQIBADANBgkqhkiG9w0BAQEFAASCAmMwggJfAgJXYnPTLCzHxTuUA6a9z+054hOMRzFcPXyhw/s6FPDakVz+IPVEYaku99MKi6+NMza/AvYlxICZbPV0S1uDGzmU442YURMZvB4lt2Nd8mfZ4LgcI8Q2EatcXqsWy8amDhD0IeWcw1OKZf9V6IiLW3uXnFTyBdzu3EuGJDkt31UGHGLzjtUOJkYLDJAXqWZNeocx8cRyY76XXf21ltjSp37goRFNIJXUk4z5FQEraH6p+vyuibZdm4Zu6GkpDqojtJhexu1R5DFKybj6wOt+HkeIgGVZyW714SVV4ii6U+53QBGG7CVtzXKY50prkuJvnS3OOxu9ITXBlP38/dkZ0w0JD34EMdQroPJf9xZ3G7VZTGHsDSZ15cgqj0O1ws99jA3LNeW6xOZAA6EAnTprsPKpRcut4PAxWRAbmhtMU8doPa1wDhRTyT+vtwQqlWJYoOp7LxGM3zBcz1RbeqhGoELmD1jP+uylIDFOLt8Af8w2SBsRb/YnqeXU9pSKz0eOIvahvZksUDlxl45pxxdQ+Zc/rIl+hSGRAR3D8nmk1m+JbYobgR3cUmV42h9GSaSAIXCVhoEauQbqgMQgA8p/fRvSgJ03uzzXn4cnhEiTEqliHtLmCU/2l0DHGQKHk9qdR3cciBBfm652ib+PrE/YUtE746OnGYIHbC+jzFafUJwYxFNHn5rIPCtgU2vEg4vnEQltXecfX4ErshYfKiPRbVZElL6ZjiirF72+/zN44uUKBzZKhrleUeqGQHgaanJ+XrPhekfAW/r2v9U7yTqN3nnxuTJOwpr26BhR3hCfRg==";

    /**
     * Purchase data for gem_pack; the tests sign this exact string, and the forged case changes
     * only its orderId.
     */
    private static final String GEM = "{\"orderId\":\"o-1\",\"productId\":\"gem_pack\",\"purchaseToken\":\"tok-1\"}";

    @Test
    public void purchaseIsCancelledUnpaidAndFinishedWhenPaid() throws Exception {
        openStore();
        assertTrue(nativeCalls().contains("getStorePublicKey"));
        buy("gem_pack");
        assertEquals("storeResult 3", last());

        InAppBillingStandIn.markPaid("gem_pack", GEM, sign(GEM, storeKey()));
        buy("gem_pack");
        assertEquals("storeResult 1", last());
        assertEquals(GEM, MainActivity.getParchaseData());
        assertEquals(sign(GEM, storeKey()), MainActivity.getSignature());
    }

    @Test
    public void unfinishedPurchaseIsResumedConsumedAndStoreCloses() throws Exception {
        openStore();
        InAppBillingStandIn.markPaid("gem_pack", GEM, sign(GEM, storeKey()));
        // The purchase is paid but not consumed, so resuming must report 1 and restore the data;
        // once consuming reports 0, a second resume reports 0.
        MainActivity.resumeUnfinishedPurchase();
        idle();
        assertEquals("checkUnfinishedPurchaseResult 1", last());
        assertEquals(GEM, MainActivity.getParchaseData());

        MainActivity.consumeProduct(MainActivity.getParchaseData(), MainActivity.getSignature());
        idle();
        assertEquals("consumeResult 0", last());
        MainActivity.resumeUnfinishedPurchase();
        idle();
        assertEquals("checkUnfinishedPurchaseResult 0", last());

        MainActivity.storeClose();
        // No idle() follows, so with the store closed "storeResult 8" must be sent during
        // startPurchase itself.
        MainActivity.startPurchase("gem_pack");
        assertEquals("storeResult 8", last());
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        openStore();
        String forged = GEM.replace("o-1", "o-2");
        // The signature covers GEM while the data says o-2, so the purchase must be refused with 4
        // and no data kept.
        InAppBillingStandIn.markPaid("gem_pack", forged, sign(GEM, storeKey()));
        buy("gem_pack");
        assertEquals("storeResult 4", last());
        assertNull(MainActivity.getParchaseData());
    }

    @Test
    public void consumingUnknownOrMalformedPurchaseReportsError() throws Exception {
        openStore();
        // GEM was never marked paid in this test, so consuming it must fail with 1, as must text
        // that is not JSON; the count below allows exactly one consumeResult per call.
        MainActivity.consumeProduct(GEM, sign(GEM, storeKey()));
        idle();
        assertEquals("consumeResult 1", last());
        MainActivity.consumeProduct("not json", "sig");
        idle();
        assertEquals("consumeResult 1", last());
        assertEquals(2, nativeCalls().stream().filter(l -> l.startsWith("consumeResult")).count());
    }

    private void openStore() throws Exception {
        MainActivity.storeOpen();
        idle();
        assertFalse(nativeCalls().contains("storeResult 4"));
    }

    /** Starts a purchase, then plays the store's screen: it answers with the intent the store prepared. */
    private void buy(String sku) throws Exception {
        MainActivity.startPurchase(sku);
        idle();
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // The store must start its screen with request code 10000; the result goes back under the
        // same code.
        assertEquals(10000, request.requestCode);
        // Takes the intent saved in the pending intent the store prepared, as if the screen gave
        // it back unchanged.
        Intent answer = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // A RESPONSE_CODE of 0 gives RESULT_OK, and so does a missing one, since 0 is the default;
        // any other code gives RESULT_CANCELED.
        int code = answer.getIntExtra("RESPONSE_CODE", 0) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        activity.onActivityResult(10000, code, answer);
        idle();
    }

    /**
     * With no entries, get(-1) throws IndexOutOfBoundsException.
     */
    private static String last() throws Exception {
        java.util.List<String> calls = nativeCalls();
        return calls.get(calls.size() - 1);
    }

    /**
     * Decodes the Base64 PKCS#8 text into an RSA private key, anew on each call.
     */
    private static PrivateKey storeKey() throws Exception {
        return KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(STORE_PRIVATE_KEY)));
    }
}
