/*
 * Drives the SNS login and bind flows end to end under Robolectric. Each test sends a bridge
 * message as the game would and builds the activity that message started. It then idles the main
 * looper until a reply for a named bridge method appears. Finally it checks the stub server's
 * State for the account or party link that was recorded. Twitter flows replay the browser step:
 * the stub server authorizes the request token, and the callback URL is fed back as a new intent.
 * Tests that change shared server state or configuration restore it in finally blocks, and the
 * After hook resets the static bind-mode flag.
 */
package com.ixnovio.platform.login;

import static com.ixnovio.platform.login.LoginJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Graph;
import com.facebook.login.LoginManager;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.ui.CommonDialog;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.cytatix.pocolondungeons.GameTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;
import us.ixnovio.k3000000025.c3101000001.R;

/** Facebook, Twitter and Google+: login from the SNS page, binds, state queries. */
public class SnsLoginJobsTest extends GameTestBase {
    /**
     * Set by openLoginScreen, so tests that call login.get() must open the login screen first.
     */
    private ActivityController<KNPlatformLoginActivity> login;

    @After
    public void endBindScreens() {
        // The bind screens these tests open are not destroyed; onDestroy would clear bind mode.
        KNPlatformDashboardActivity.isBindSNS = false;
    }

    @Before
    public void pointTwitter() {
        // Runs before every test so that Twitter calls made by the app reach the stub server.
        server.pointTwitter4j();
        // Clearing the Facebook session each time keeps facebook_is_logined false at the start of
        // the tests that assert it.
        LoginManager.getInstance().logOut();
    }

    /** The game asks to log in; the login activity it starts shows the SNS page after its pre-login steps. */
    private void openLoginScreen() throws Exception {
        // The bridge call starts the login activity from the main activity. The test takes that
        // intent from the started-activity queue and builds the activity itself.
        send("kick9_cocos2dx_login_method", null);
        login = Robolectric.buildActivity(KNPlatformLoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        idle();
    }

    /**
     * Idles at most 50 rounds and stops as soon as reply(method) is non-null. It returns quietly
     * when the rounds run out, so the caller's next assertion is what reports a missing reply.
     */
    private static void waitFor(String method) throws Exception {
        for (int i = 0; i < 50 && reply(method) == null; i++) {
            idle();
        }
    }

    /**
     * Polls over up to 50 idle rounds because the start may be posted after background work.
     * Returns null if nothing was started in that window.
     */
    private static Intent nextStarted(Activity from) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 50 && intent == null; i++) {
            idle();
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** Plays the browser: the user allows the app on Twitter's page, which calls back. */
    private static Intent allowOnTwitter(Activity from) throws Exception {
        // The started intent's data is the authorize page, and its oauth_token parameter tells the
        // stub server which pending request token to approve.
        Uri page = nextStarted(from).getData();
        // The returned callback address is wrapped in a VIEW intent, as a browser would hand it
        // back to the app.
        String callback = server.state.twitterAuthorize(page.getQueryParameter("oauth_token"));
        return new Intent(Intent.ACTION_VIEW, Uri.parse(callback));
    }

    /** The text of the latest CommonDialog shown, or null. */
    private static String dialogText() {
        String text = null;
        // Every shown dialog is visited in order and text is overwritten each time, so the last
        // CommonDialog wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CommonDialog) {
                ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
                // This expects the message TextView to be the first child of the content view's
                // first child, so a changed dialog layout breaks this lookup.
                text = ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
            }
        }
        return text;
    }

    /** A new Twitter user that the authenticate page signs in; returns its id. */
    private static String freshTwitterUser() {
        // Copies the first stored Twitter user so the new one has every field the stub serves,
        // then overrides only its ids.
        Map<String, Object> user = new LinkedHashMap<String, Object>(server.state.twitterUsers.get(0));
        // The id grows with the list size. With one stored user the first fresh user gets 4200002
        // and the next gets 4200003, so ids stay distinct within a test.
        long id = 4200000 + server.state.twitterUsers.size() + 1;
        user.put("id", id);
        user.put("id_str", String.valueOf(id));
        server.state.twitterUsers.add(user);
        server.state.twitterUserId = String.valueOf(id);
        return String.valueOf(id);
    }

    /** The dashboard in bind mode, as the bind call started it. */
    private ActivityController<KNPlatformDashboardActivity> bindScreen() throws Exception {
        Intent intent = nextStarted(activity);
        // The bind extra is asserted first, so a wrong start fails here rather than later in the
        // flow.
        assertTrue(intent.getBooleanExtra("isBindSNS", false));
        return Robolectric.buildActivity(KNPlatformDashboardActivity.class, intent).setup();
    }

    @Test
    public void facebookLoginFromSnsPageLogsInTheFacebookUsersAccount() throws Exception {
        // Checked before the flow to prove the logged-in flag comes from this login and not an
        // earlier one.
        assertFalse(KNPlatformCocos2dxHelper.kick9_cocos2dx_facebook_is_logined_method(""));
        openLoginScreen();
        tap("k9_login_facebook_text");
        waitFor("kick9_cocos2dx_finish_login_method");
        JSONObject finish = reply("kick9_cocos2dx_finish_login_method");
        // The finish reply's userid must match the account the server holds for the Facebook id
        // that Graph.standInUser() gives.
        State.Account account = server.state.byParty("facebook", Graph.standInUser());
        assertEquals(account.uid, finish.getString("userid"));
        assertTrue(KNPlatformCocos2dxHelper.kick9_cocos2dx_facebook_is_logined_method(""));
    }

    @Test
    public void newUserInProductionModeIsReportedToAdWordsAsARegistration() throws Exception {
        KNInitConfiguration configuration = KNPlatform.getInstance().getConfiguration();
        // Production mode, as k9_env "1" gives it: init then starts the advertise manager.
        configuration.setServerMode(KNInitConfiguration.KNPlatformServerMode.PRODUCTION);
        // Initialized only after the mode change, so the production setting is in force when the
        // manager starts.
        Kick9AdvertiseManager.getInstance().initialize(activity);
        // The reports list is static, so it is cleared to count only this test's conversion.
        AdWordsConversionReporter.reports.clear();
        try {
            // A Facebook user unknown to the server makes this login a registration.
            freshFacebookUser();
            openLoginScreen();
            tap("k9_login_facebook_text");
            waitFor("kick9_cocos2dx_finish_login_method");
        } finally {
            // Sandbox mode is restored even on failure, because the configuration singleton is
            // shared by later tests.
            configuration.setServerMode(KNInitConfiguration.KNPlatformServerMode.SANDBOX);
        }
        assertEquals(1, AdWordsConversionReporter.reports.size());
        // Exactly one report is expected, and its first two fields joined by a space must equal
        // this string.
        assertEquals("100000001 register", AdWordsConversionReporter.reports.get(0)[0] + " "
                + AdWordsConversionReporter.reports.get(0)[1]);
    }

    @Test
    public void snsLoginWithThePlatformUnreachableShowsTheNetworkDialog() throws Exception {
        openLoginScreen();
        // The stub answers 503 to every request. This is set only after the login screen opened,
        // so the pre-login steps still succeed.
        server.state.forcedStatus = 503;
        try {
            tap("k9_login_facebook_text");
            // Idles up to 30 rounds until any CommonDialog has been shown.
            for (int i = 0; i < 30 && dialogText() == null; i++) {
                idle();
            }
        } finally {
            // Zero turns the forced status off for later tests.
            server.state.forcedStatus = 0;
        }
        assertEquals(login.get().getString(R.string.k9_retry_by_network_error), dialogText());
        // With no finish reply, the failed request reported no login to the game.
        assertNull(reply("kick9_cocos2dx_finish_login_method"));
    }

    @Test
    public void twitterLoginOfANewUserGoesToInfoUpload() throws Exception {
        String twitterId = freshTwitterUser();
        openLoginScreen();
        tap("k9_login_twitter_text");
        // newIntent delivers the callback to the running login activity, as a redirect back into
        // the app would.
        login.newIntent(allowOnTwitter(login.get()));
        waitFor("kick9_cocos2dx_finish_login_method");
        State.Account account = server.state.byParty("twitter", twitterId);
        assertEquals(account.uid, reply("kick9_cocos2dx_finish_login_method").getString("userid"));
        // pageStack is static, and its top shows the page the login dialog moved to after a
        // first-time login.
        assertEquals(KNPlatformLoginDialog.PAGE.INFO_UPLOAD, KNPlatformLoginDialog.pageStack.peek());
    }

    @Test
    public void refusedTwitterRequestTokenShowsTheFailureDialog() throws Exception {
        openLoginScreen();
        // Removing this consumer key entry makes the stub refuse the request-token call. The saved
        // value is put back in finally.
        Object secret = server.state.twitterApps.remove("stand-in-consumer-key");
        try {
            tap("k9_login_twitter_text");
            for (int i = 0; i < 30 && dialogText() == null; i++) {
                idle();
            }
        } finally {
            server.state.twitterApps.put("stand-in-consumer-key", secret);
        }
        assertEquals(login.get().getString(R.string.k9_twitter_connect_failed), dialogText());
        // No browser page was started because no request token was obtained.
        assertNull(shadowOf(login.get()).getNextStartedActivity());
        // The request has ended, so its timeout 30 s later reports nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googlePlusLoginFromSnsPageLogsInThroughPlayServices() throws Exception {
        assertFalse(KNPlatformCocos2dxHelper.kick9_cocos2dx_googleplus_is_logined_method(""));
        // A nanoTime-based id keeps this person unknown to the server on every run.
        String googleId = "g" + System.nanoTime();
        // Fixes the person the login reads from PeopleApi, so the party id checked below is known.
        Plus.PeopleApi.setCurrentPerson(new Person(googleId, "Google Player"));
        openLoginScreen();
        tap("k9_login_googleplus_text");
        waitFor("kick9_cocos2dx_finish_login_method");
        State.Account account = server.state.byParty("googleplus", googleId);
        assertEquals(account.uid, reply("kick9_cocos2dx_finish_login_method").getString("userid"));
        assertTrue(KNPlatformCocos2dxHelper.kick9_cocos2dx_googleplus_is_logined_method(""));
    }

    @Test
    public void bindFacebookFromBridgeBindsTheSignedInFacebookUser() throws Exception {
        // logIn returns the server account for that email, so its party links can be read directly
        // afterwards.
        State.Account account = logIn("fb-bind@example.com");
        String facebookId = freshFacebookUser();
        send("kick9_cocos2dx_bind_facebook_method", null);
        ActivityController<KNPlatformDashboardActivity> bind = bindScreen();
        waitFor("kick9_cocos2dx_facebook_bind_complete_method");
        assertEquals(facebookId, account.partys.get("facebook"));
        // The facebookDetail field is itself a JSON string, hence the second parse.
        assertEquals(facebookId, new JSONObject(reply("kick9_cocos2dx_facebook_bind_complete_method")
                .getString("facebookDetail")).getString("id"));
        // After a successful bind the bind screen finishes itself.
        assertTrue(bind.get().isFinishing());
    }

    @Test
    public void facebookUserBoundToAnotherAccountGivesCode29AndTheLogoutDialog() throws Exception {
        String facebookId = freshFacebookUser();
        // Another account already holds this Facebook id, which makes the bind a conflict.
        server.state.addAccount("", "", "Other").partys.put("facebook", facebookId);
        State.Account account = logIn("fb-taken@example.com");
        send("kick9_cocos2dx_bind_facebook_method", null);
        Intent intent = nextStarted(activity);
        // Built with create() only, unlike bindScreen's setup(). The flow is then driven by the
        // onActivityResult call below.
        KNPlatformDashboardActivity bind = Robolectric.buildActivity(KNPlatformDashboardActivity.class, intent).create().get();
        // The Facebook login screen returned OK, as the host delivers it.
        bind.onActivityResult(64206, Activity.RESULT_OK, null);
        waitFor("kick9_cocos2dx_facebook_bind_error_method");
        // The bridge reports this conflict as code 29.
        assertEquals(29, reply("kick9_cocos2dx_facebook_bind_error_method").getInt("code"));
        assertEquals(bind.getString(R.string.k9_common_dialog_facebook_bind_other_text), dialogText());
        // The conflict leaves the logged-in account unbound and Facebook reported as not logged
        // in.
        assertNull(account.partys.get("facebook"));
        assertFalse(KNPlatformCocos2dxHelper.kick9_cocos2dx_facebook_is_logined_method(""));
    }

    @Test
    public void bindTwitterFromBridgeThroughOauthCallback() throws Exception {
        State.Account account = logIn("tw-bind@example.com");
        String twitterId = freshTwitterUser();
        send("kick9_cocos2dx_bind_twitter_method", null);
        ActivityController<KNPlatformDashboardActivity> bind = bindScreen();
        // The same callback replay as the Twitter login test, delivered to the bind screen
        // instead.
        bind.newIntent(allowOnTwitter(bind.get()));
        waitFor("kick9_cocos2dx_twitter_bind_complete_method");
        assertEquals(twitterId, account.partys.get("twitter"));
        assertTrue(bind.get().isFinishing());
    }

    @Test
    public void bindGooglePlusFromBridgeThroughPlayServices() throws Exception {
        State.Account account = logIn("gp-bind@example.com");
        Plus.PeopleApi.setCurrentPerson(new Person("g" + System.nanoTime(), "Google Player"));
        send("kick9_cocos2dx_bind_googleplus_method", null);
        // The controller is not kept, because only server state and the logged-in flag are
        // checked.
        bindScreen();
        waitFor("kick9_cocos2dx_googleplus_bind_complete_method");
        assertNotNull(account.partys.get("googleplus"));
        assertTrue(KNPlatformCocos2dxHelper.kick9_cocos2dx_googleplus_is_logined_method(""));
    }

    @Test
    public void bindCallbacksSetFromBridgeHearBindsStartedInDashboardBindMode() throws Exception {
        State.Account account = logIn("cb-bind@example.com");
        String facebookId = freshFacebookUser();
        // These messages register the listeners. The binds themselves start from dashboards built
        // directly in bind mode below.
        send("kick9_cocos2dx_facebook_bind_callback_method", null);
        send("kick9_cocos2dx_googleplus_bind_callback_method", null);
        Plus.PeopleApi.setCurrentPerson(new Person("g" + System.nanoTime(), "Google Player"));
        for (String sns : new String[] {"facebook", "googleplus"}) {
            // Each dashboard gets the isBindSNS and sns extras that bind mode reads, without any
            // bind bridge call.
            Robolectric.buildActivity(KNPlatformDashboardActivity.class, new Intent(activity,
                    KNPlatformDashboardActivity.class).putExtra("isBindSNS", true).putExtra("sns", sns)).setup();
            // Each bind's reply is awaited before the next dashboard is built.
            waitFor("kick9_cocos2dx_" + sns + "_bind_complete_method");
        }
        assertEquals(facebookId, account.partys.get("facebook"));
        assertNotNull(account.partys.get("googleplus"));
    }
}
