/*
 * Sets up every test class: before each test it clears the native log and InAppBillingStandIn,
 * binds the billing service intent, builds MainActivity and sends the init and set-callback
 * messages, so each subclass starts from a running, initialised game. The platform server is a
 * static field started once per JVM, so its state carries across tests and classes. The helpers
 * drive the game as native code does (send), read what reached native back from the log file
 * (nativeCalls, reply), and pump the main looper with real sleeps (idle) so that replies from
 * server threads get handled.
 */
package jp.cytatix.pocolondungeons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;
import com.facebook.AccessToken;
import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;
import com.ixnovio.platform.login.LoginController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.PlatformServer;
import stub.server.State;

/**
 * Starts the game as its users do: the stand-in platform server, the billing stand-in, then
 * MainActivity, and the native side's init and set-callback messages. What reached native is read
 * back from the native stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * Shared by every test in the JVM; started lazily in startGame and never stopped here.
     */
    protected static PlatformServer server;
    protected MainActivity activity;

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            server = PlatformServer.start(PlatformServer.PORT);
        }
        // The log is deleted first so nativeCalls and reply see only this test's calls; a missing
        // file reads as an empty list.
        nativeLog().delete();
        Application app = RuntimeEnvironment.getApplication();
        // InAppBillingStandIn's static data is cleared before a new instance is bound for this
        // test.
        InAppBillingStandIn.clear();
        // Any bindService call with the billing action and package is answered by a new
        // InAppBillingStandIn.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingStandIn(app));
        // setup takes the activity through create, start and resume before any message is sent.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Init carries app id, key, region and server type; set-callback is sent after it with no
        // params.
        send("kick9_cocos2dx_init_method",
                "{\"appid\":\"3101000001\",\"appkey\":\"sandbox-app-key\",\"region\":\"us\",\"servertype\":\"sandbox\"}");
        send("kick9_cocos2dx_set_callback_method", null);
    }

    /** Sends a message as the native game does, then lets the app handle it and its replies. */
    protected static void send(String method, String params) throws Exception {
        // The envelope holds the method name and, only when params is non-null, a nested params
        // object; params has to be JSON object text or the constructor throws JSONException.
        JSONObject message = new JSONObject().put("kick9_cocos2dx_method", method);
        if (params != null) {
            message.put("kick9_cocos2dx_params", new JSONObject(params));
        }
        KNPlatformCocos2dxHelper.handleMessageFromNative(message.toString());
        idle();
    }

    /** Makes an account on the server and logs it in as a stored login token does; returns it. */
    protected static State.Account logIn(String email) throws Exception {
        // Every account gets the same password and display name, so the email alone tells accounts
        // apart.
        State.Account account = server.state.addAccount(email, "secret1", "Player");
        State.Login login = server.state.login(account);
        // Logs in with the token and uid the server just issued, without going through any login
        // screen.
        LoginController.getInstance().loginByToken(login.token, account.uid, true);
        idle();
        return account;
    }

    /** Signs a new Facebook user in on the device; returns its id. */
    protected static String freshFacebookUser() {
        // nanoTime gives a different id on each call, so each user is new to the server.
        String id = String.valueOf(System.nanoTime());
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + id, id, new ArrayList<String>()));
        return id;
    }

    /** The data's SHA1withRSA signature by the key, in Base64, as a store signs a purchase. */
    protected static String sign(String data, PrivateKey key) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        // The UTF-8 bytes are signed; the Base64 text verifies only with the public half of the
        // same key pair.
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** The dialog shown last that is still showing, or null. */
    protected static Dialog showing() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, so a later dialog that was dismissed does not hide an
        // earlier one that is still showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Runs the main looper until network replies have come in and been handled. */
    protected static void idle() throws InterruptedException {
        // Ten rounds of idling, each followed by a 60 ms sleep, give server threads about 600 ms
        // to post replies; the final idle handles anything posted during the last sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(60);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static File nativeLog() {
        // The path comes from GAME_NATIVE_LOG; when the variable is unset, new File throws
        // NullPointerException.
        return new File(System.getenv("GAME_NATIVE_LOG"));
    }

    /** Each call that reached native, in order, as the native stand-in recorded it. */
    protected static List<String> nativeCalls() throws Exception {
        File log = nativeLog();
        return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }

    /** The params of the last message with this method that the bridge sent to native, or null. */
    protected static JSONObject reply(String method) throws Exception {
        // found is overwritten on each match, so the last matching line wins; lines without the
        // handleMessageFromJava prefix are skipped.
        JSONObject found = null;
        for (String line : nativeCalls()) {
            if (line.startsWith("handleMessageFromJava ")) {
                JSONObject message = new JSONObject(line.substring("handleMessageFromJava ".length()));
                if (message.getString("kick9_cocos2dx_method").equals(method)) {
                    found = message.optJSONObject("kick9_cocos2dx_params");
                    // A match with no params gives an empty object, so null means the method never
                    // reached native, e.g. a line with only {"kick9_cocos2dx_method":"x"} gives {}
                    // for "x".
                    if (found == null) {
                        found = new JSONObject();
                    }
                }
            }
        }
        return found;
    }
}
