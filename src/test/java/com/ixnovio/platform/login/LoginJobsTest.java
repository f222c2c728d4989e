/*
 * Drives the login flow end to end under Robolectric against a stub server. Each test sets server
 * state, sends the game's login request, walks the dialogs the login activity shows, and then
 * checks the game replies, the server records and the saved preferences. Views are found by their
 * string tags or by their type with a depth-first search of the newest showing dialog. Every tap
 * is followed by idle, so queued requests and dialog changes have finished before anything is
 * asserted. Tests that change shared server state, such as the forced status, the pre-login or the
 * cross promotion, put it back in finally blocks so later tests start from the defaults.
 */
package com.ixnovio.platform.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;
import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SdcardHelper;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.sso.ISsoService;
import com.ixnovio.platform.poll.PullManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.cytatix.pocolondungeons.DashboardJobsTest;
import jp.cytatix.pocolondungeons.GameTestBase;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.server.State;

/**
 * The activity, the server, send, reply and idle used throughout are not declared here, so they
 * come from GameTestBase.
 */
public class LoginJobsTest extends GameTestBase {

    /** The game asks to log in; the login activity it starts runs its pre-login steps. */
    private KNPlatformLoginActivity openLogin() throws Exception {
        // The game's request only records the login activity as started. The activity is therefore
        // taken from the shadow's queue of started activities and built by hand.
        send("kick9_cocos2dx_login_method", null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Checks that the started activity is the login screen before building it from that
        // intent.
        assertEquals(KNPlatformLoginActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with the captured intent, as if Android had launched
        // it.
        KNPlatformLoginActivity login = Robolectric.buildActivity(KNPlatformLoginActivity.class, intent).setup().get();
        // Lets the pre-login request and the dialog it leads to finish before the caller looks for
        // views.
        idle();
        return login;
    }

    /** The shown view tagged with this string name in the newest dialog that has one, else null. */
    private static View find(String tag) {
        // Shown dialogs are walked from the newest back. When an older dialog holds a view with
        // the same tag, the one on top wins, and dialogs that have since closed are skipped.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), tag) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Depth-first search in child order. A view that is not VISIBLE hides its whole subtree, so a
     * tag on a gone or invisible page is never found.
     */
    static View find(View v, String tag) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Calling equals on the tag string keeps untagged views, whose tag is null, from throwing.
        if (tag.equals(v.getTag())) {
            return v;
        }
        // The loop condition also does the type check, so for a plain view the loop ends at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException when no visible view has the tag, which fails the test at the
     * missing step. The idle afterwards lets the click's requests and dialog changes finish.
     */
    static void tap(String tag) throws Exception {
        find(tag).performClick();
        idle();
    }

    /**
     * Fails with ClassCastException if the tagged view is not an EditText.
     */
    private static void type(String tag, String text) {
        ((EditText) find(tag)).setText(text);
    }

    /**
     * Opens the account page, fills both fields and submits. Each tap idles, so the submit's reply
     * has been handled when this returns.
     */
    private void logInByForm(String email, String password) throws Exception {
        tap("k9_login_account_text");
        type("k9_login_email_hint", email);
        type("k9_login_password_hint", password);
        tap("k9_login_button_text");
    }

    /**
     * The collected text is the failure message, so a failed check shows what the dialog did say.
     */
    private static void assertShows(String text) {
        assertTrue(latestText(), latestText().contains(text));
    }

    /** The texts of the newest dialog still showing. */
    private static String latestText() {
        // Gathers the text of every TextView in that dialog's window, in layout order.
        return texts(showing().getWindow().getDecorView());
    }

    /**
     * Pre-order walk: a view's own text, followed by a newline, comes before its children's.
     * Buttons and edit fields are TextViews, so their text is included too.
     */
    private static String texts(View v) {
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /**
     * Looks up the shown string by resource name through the platform's resource helper, so checks
     * compare against the same text the screens use.
     */
    private static String string(String name) {
        return KNPlatformResource.getInstance().getString(RuntimeEnvironment.getApplication(), name);
    }

    /** Stores a login as an earlier run of the game left it. */
    private State.Account storedLogin(String email) {
        // The account gets a fixed password. Logging it in on the stub server issues a token,
        // which is saved with the user id so the next openLogin finds a stored login.
        State.Account a = server.state.addAccount(email, "secret1", "Stored");
        PreferenceUtils.saveString(activity, "login_token", server.state.login(a).token);
        PreferenceUtils.saveString(activity, "user_id", a.uid);
        return a;
    }

    /** A game built with k9_is_asynclogin "1". */
    public static class AsyncLoginGame extends Activity {
        /**
         * Built once and cached, so every caller sees the same overriding instance.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources r = super.getResources();
                // The anonymous subclass answers "1" for the entry named k9_is_asynclogin and
                // passes every other id to the real lookup.
                resources = new Resources(r.getClassLoader()) {
                    @Override
                    public String getString(int id) {
                        return "k9_is_asynclogin".equals(getResourceEntryName(id)) ? "1" : super.getString(id);
                    }
                };
                // The app's own resources, read through this one override.
                resources.setImpl(r.getImpl());
            }
            return resources;
        }
    }

    @Test
    public void loginEntryOpensLoginScreenOrLogsInWithoutOne() throws Exception {
        // With no cross promotion to show, its dialog closes and the pre-login follows.
        assertTrue(!openLogin().crossPromotionDialog.isShowing());
        // The pre-login was requested after the promotion dialog closed.
        assertTrue(server.state.requests.contains("/sys/prelg/get"));
        // The login page is showing, and there is no finish-login reply because nobody has logged
        // in.
        assertNotNull(find("k9_login_oneclick_text"));
        assertNull(reply("kick9_cocos2dx_finish_login_method"));
        // Asynchronous login (k9_is_asynclogin "1"): no screen; the cross promotion, whose last page
        // goes on to the pre-login, then the device's one-click account.
        SdcardHelper.removeWeakAccount(activity);
        // This image URL is kept because it later serves as the preference key that hides its
        // page.
        String image = server.base + "/img/c/ff8800";
        // Two promotion pages, each with status 1 and type 1, so two pages must be closed on the
        // first login.
        for (String picture : new String[] {image, server.base + "/img/c/0088ff"}) {
            server.state.crossPromotion.add(new HashMap<String, Object>(Map.of("status", 1, "image", picture,
                    "title", "Sky", "type", 1, "url", server.base + "/page/notice")));
        }
        // Removes the weak account first so the one-click login has to create a new one.
        server.state.setPreLogin("announce", "Maintenance", "Back at noon.", "", true);
        try {
            // Hands the platform an activity whose resources answer "1" for k9_is_asynclogin.
            KNPlatform.getInstance().onResume(Robolectric.buildActivity(AsyncLoginGame.class).setup().get());
            send("kick9_cocos2dx_login_method", null);
            // Checks the first page's box before closing it, which asks to hide that page for
            // today.
            findType(showing().getWindow().getDecorView(), CheckBox.class).setChecked(true);
            closePromotionPage();
            closePromotionPage();
            // The hidden page's image URL is the preference key, and its value is today's date as
            // AppHelper formats it.
            assertEquals(AppHelper.formatDate(), PreferenceUtils.loadString(activity, image, ""));
            assertShows("Back at noon.");
            tap("k9_prelogin_continue_text");
            // No login activity was started, so the whole flow ran without a login screen.
            assertNull(shadowOf(activity).getNextStartedActivity());
            // The reply's userid names the stub account, which must be a weak one made by
            // one-click.
            State.Account weak = server.state.accounts.get(reply("kick9_cocos2dx_finish_login_method").getString("userid"));
            assertTrue(weak.weak);
            // A later login shows, in a dialog of its own, only the page not hidden for today.
            send("kick9_cocos2dx_login_method", null);
            closePromotionPage();
            assertShows("Back at noon.");
        } finally {
            // Restores the defaults even when an assertion above failed.
            server.state.setPreLogin("none", "", "", "", false);
            server.state.crossPromotion.clear();
        }
    }

    /** Closes the cross promotion page on top, as its close button does. */
    private static void closePromotionPage() throws Exception {
        ((ViewGroup) findType(showing().getWindow().getDecorView(), CheckBox.class).getParent()).getChildAt(1).performClick();
        // The close button is taken as the second child of the checkbox's parent, so this depends
        // on that layout and on the page's checkbox being the first one found.
        idle();
    }

    @Test
    public void preLoginShowsWhatTheServerSends() throws Exception {
        try {
            // An announcement with text offers continue, which goes on to the login page.
            server.state.setPreLogin("announce", "Maintenance", "Back at noon.", "", true);
            KNPlatformLoginActivity login = openLogin();
            assertShows("Back at noon.");
            tap("k9_prelogin_continue_text");
            assertNotNull(find("k9_login_oneclick_text"));
            login.finish();
            // An update offers no later button, and its update button opens the store page.
            server.state.setPreLogin("update", "", "Version 2 is out.", "", true);
            login = openLogin();
            assertNull(find("k9_prelogin_later_text"));
            tap("k9_prelogin_update_text");
            assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(login).getNextStartedActivity().getDataString());
            login.finish();
            // A web announcement loads the server page in a WebView and offers no continue button.
            server.state.setPreLogin("web_announce", "", "", server.base + "/page/notice", false);
            login = openLogin();
            WebView web = findType(showing().getWindow().getDecorView(), WebView.class);
            assertEquals(server.base + "/page/notice", shadowOf(web).getLastLoadedUrl());
            assertNull(find("k9_prelogin_continue_text"));
            login.finish();
            // A web update offers later, which goes on to the login page.
            server.state.setPreLogin("web_update", "", "", server.base + "/page/notice", false);
            openLogin();
            tap("k9_prelogin_later_text");
            assertNotNull(find("k9_login_oneclick_text"));
        } finally {
            server.state.setPreLogin("none", "", "", "", false);
        }
    }

    @Test
    public void unreachableServerGivesRetryViewAndRetryAsksAgain() throws Exception {
        // Every request fails with status 503, and the pre-login also carries error 5.
        server.state.forcedStatus = 503;
        server.state.preLogin.put("error", 5);
        try {
            openLogin();
            // The network-error text is shown with a retry button.
            assertShows(string("k9_retry_by_network_error"));
            // The status is cleared but the pre-login error stays, so the retry reaches the server
            // and still ends in the error view.
            server.state.forcedStatus = 0;
            tap("k9_common_dialog_retry_text");
            assertTrue(server.state.requests.contains("/sys/prelg/get"));
            assertShows(string("k9_retry_by_network_error"));
        } finally {
            server.state.forcedStatus = 0;
            server.state.preLogin.remove("error");
        }
        // With both failures removed, the next retry reaches the login page.
        tap("k9_common_dialog_retry_text");
        assertNotNull(find("k9_login_oneclick_text"));
    }

    @Test
    public void crossPromotionPageThenLogin() throws Exception {
        server.state.crossPromotion.add(new HashMap<String, Object>(Map.of("status", 1, "image", server.base + "/img/c/ff8800",
                "title", "Sky", "type", 1, "url", server.base + "/page/notice")));
        try {
            openLogin();
            // A checkbox in the newest dialog means the promotion page is on top and the login
            // page is not shown yet.
            assertNotNull(findType(showing().getWindow().getDecorView(), CheckBox.class));
            assertNull(find("k9_login_oneclick_text"));
            closePromotionPage();
            assertNotNull(find("k9_login_oneclick_text"));
        } finally {
            server.state.crossPromotion.clear();
        }
    }

    /**
     * Unlike find, this ignores visibility and returns the first view of the type found
     * depth-first, or null when there is none.
     */
    private static <T extends View> T findType(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = findType(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void accountLoginSendsFinishLoginAndStoresIt() throws Exception {
        State.Account a = server.state.addAccount("form@example.com", "secret1", "Former");
        KNPlatformLoginActivity login = openLogin();
        logInByForm("form@example.com", "secret1");
        JSONObject done = reply("kick9_cocos2dx_finish_login_method");
        assertEquals(a.uid, done.getString("userid"));
        assertEquals("Former", done.getString("nickname"));
        // The session id sent to the game matches the stub session of the token saved in
        // preferences.
        assertEquals(server.state.tokens.get(PreferenceUtils.loadString(activity, "login_token", "")).session,
                done.getString("sessionid"));
        // A successful login finishes the login activity.
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndLogsNobodyIn() throws Exception {
        server.state.addAccount("wrong@example.com", "secret1", "Wrong");
        openLogin();
        logInByForm("wrong@example.com", "nope123");
        // The server's own message is shown.
        assertShows("Wrong password");
        // No finish-login reply is sent and no token is saved, so nobody is logged in.
        assertNull(reply("kick9_cocos2dx_finish_login_method"));
        assertEquals("", PreferenceUtils.loadString(activity, "login_token", ""));
    }

    @Test
    public void signUpThenInfoUploadThenTheAccountLogsIn() throws Exception {
        // A three-byte temp file serves as the avatar to upload.
        File avatar = File.createTempFile("avatar", ".png");
        Files.write(avatar.toPath(), new byte[] {1, 2, 3});
        openLogin();
        tap("k9_login_account_text");
        tap("k9_login_signup_text");
        type("k9_login_email_hint", "demo@example.com");
        type("k9_login_password_hint", "secret9");
        // This address is already registered on the stub server, so signing up with it fails with
        // that message.
        tap("k9_signup_button_text");
        assertShows("already registered");
        type("k9_login_email_hint", "new@example.com");
        // A new address passes and moves on to the info page.
        tap("k9_signup_button_text");
        type("k9_info_nickname_hint", "Newbie");
        ((RadioGroup) ((ViewGroup) find("k9_info_nickname_hint").getParent()).getChildAt(1)).check(2);
        type("k9_info_birthday_hint", "2000-01-02");
        // The upload file is set only around the save tap and cleared in finally, so later tests
        // upload nothing.
        InfoUploadController.getInstance().setFile(avatar);
        try {
            tap("k9_info_save_text");
        } finally {
            InfoUploadController.getInstance().setFile(null);
        }
        State.Account a = server.state.byName("new@example.com");
        assertEquals("secret9", a.password);
        assertEquals("Newbie", a.nickname);
        assertEquals(2, a.sex);
        assertEquals("2000-01-02", a.birthday);
        // The uploaded avatar is stored under a /files/ path on the stub server.
        assertTrue(a.thumb.contains("/files/"));
        // The new account is then logged in without a separate login step.
        assertEquals(a.uid, reply("kick9_cocos2dx_finish_login_method").getString("userid"));
    }

    @Test
    public void forgetPasswordResetsItWithTheVerifyCode() throws Exception {
        server.state.addAccount("lost@example.com", "secret1", "Lost");
        openLogin();
        tap("k9_login_account_text");
        tap("k9_login_forget_text");
        type("k9_login_email_hint", "lost@example.com");
        tap("k9_forget_send_code_text");
        // A wrong code makes the reset fail with the server's message.
        type("k9_forget_code_hint", "000000");
        type("k9_forget_new_password_hint", "newpass1");
        tap("k9_forget_reset_text");
        assertShows("Wrong verify code");
        // The stub server's real code for this address lets the reset pass.
        type("k9_forget_code_hint", server.state.verifyCodes.get("lost@example.com"));
        tap("k9_forget_reset_text");
        // After the reset the login form is back, and the new password logs in.
        type("k9_login_email_hint", "lost@example.com");
        type("k9_login_password_hint", "newpass1");
        tap("k9_login_button_text");
        assertEquals("Lost", reply("kick9_cocos2dx_finish_login_method").getString("nickname"));
    }

    private void oneClick() throws Exception {
        // Clearing preferences removes any stored token, so the login page shows instead of an
        // automatic login.
        PreferenceUtils.clearPreference(activity);
        KNPlatformLoginActivity login = openLogin();
        tap("k9_login_oneclick_text");
        // The permission answer is fed by hand with the request code PERMISSIONS_DENIED, and write
        // storage granted, as if the user had allowed it.
        login.onRequestPermissionsResult(KNPlatformLoginActivity.PERMISSIONS_DENIED,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
    }

    @Test
    public void oneClickLoginKeepsWeakAccountAndPromptsToBindItAsBindTimeSays() throws Exception {
        // With no weak account on storage and bind_time 0, the first one-click creates an account.
        SdcardHelper.removeWeakAccount(activity);
        PreferenceUtils.saveLong(activity, "bind_time", 0L);
        oneClick();
        State.Account weak = server.state.accounts.get(reply("kick9_cocos2dx_finish_login_method").getString("userid"));
        assertTrue(weak.weak);
        // The weak account is kept on external storage as account###password, and the password is
        // also kept in preferences.
        assertEquals(weak.account + "###" + weak.password, SdcardHelper.loadWeakAccount(activity));
        assertEquals(weak.password, PreferenceUtils.loadString(activity, "password", ""));
        // The next one-click login uses the stored account and prompts to bind it, once in the limit.
        oneClick();
        // The second one-click reuses the stored account and prompts to bind it, naming the
        // account.
        assertShows(string("k9_weak_bind_prompt_text") + " " + weak.account);
        showing().dismiss();
        // The third one-click logs the same account in without the bind prompt.
        oneClick();
        assertEquals(weak.uid, reply("kick9_cocos2dx_finish_login_method").getString("userid"));
        assertTrue(!latestText().contains(string("k9_weak_bind_prompt_text")));
    }

    private File ssoFile(State.Account a) throws Exception {
        // The file that runSsoService reads back from the same folder.
        File dir = new File(Environment.getExternalStorageDirectory(), "com.ixnovio.platform");
        dir.mkdirs();
        File sso = new File(dir, "sso");
        // One line, uid###token###nickname, for example 12###abc###Exit followed by a newline.
        Files.write(sso.toPath(), (a.uid + "###" + server.state.login(a).token + "###" + a.nickname + "\n").getBytes());
        return sso;
    }

    /** Plays Android's part for the single sign-on service that the app starts. */
    private static String runSsoService() throws Exception {
        Intent started;
        // Drains every queued service start and runs only the single sign-on service, playing
        // Android's part once per start.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(ISsoService.class.getName())) {
                Robolectric.buildService(ISsoService.class, started).create().startCommand(0, 1);
            }
        }
        File store = new File(new File(Environment.getExternalStorageDirectory(), "com.ixnovio.platform"), "sso");
        // Throws NoSuchFileException when the service has not written the file.
        return new String(Files.readAllBytes(store.toPath()), "UTF-8");
    }

    @Test
    public void loginIsSharedForSingleSignOnUntilLogout() throws Exception {
        State.Account a = logIn("sso@example.com");
        // After the login, the shared file holds the user id, the stored token and the nickname
        // Player.
        assertEquals(a.uid + "###" + PreferenceUtils.loadString(activity, "login_token", "") + "###Player\n", runSsoService());
        // Another platform app, with no login of its own, offers it on its login page.
        PreferenceUtils.clearPreference(activity);
        KNPlatformLoginActivity login = openLogin();
        // The sign-on button's text ends with the shared nickname.
        assertTrue(((TextView) find("k9_sso_login_text")).getText().toString().endsWith("Player"));
        tap("k9_sso_login_text");
        assertTrue(login.isFinishing());
        assertEquals(a.uid, reply("kick9_cocos2dx_finish_login_method").getString("userid"));
        LoginController.getInstance().logout(activity, null);
        idle();
        // Logging out empties the shared file.
        assertEquals("", runSsoService());
    }

    @Test
    public void exitPromptOnFirstPageAndMissingPermissionDialog() throws Exception {
        // Writes a shared login before the login screen opens, and deletes it in finally.
        File sso = ssoFile(server.state.addAccount("exit@example.com", "secret1", "Exit"));
        KNPlatformLoginActivity login;
        try {
            login = openLogin();
            // Back on the first page asks whether to leave the game.
            showing().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idle();
        } finally {
            sso.delete();
        }
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit Game?", shadowOf(exit).getTitle());
        // The negative button closes the prompt.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(!exit.isShowing());
        // A denied storage permission leads to a help dialog.
        login.onRequestPermissionsResult(KNPlatformLoginActivity.PERMISSIONS_DENIED,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string("help"), shadowOf(help).getTitle());
        // Its positive button opens the app's details page in system settings.
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(login).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + login.getPackageName(), settings.getDataString());
    }

    @Test
    public void storedTokenLogsInWithoutLoginPage() throws Exception {
        State.Account a = storedLogin("token@example.com");
        KNPlatformLoginActivity login = openLogin();
        // The stored token alone logs in, and the activity finishes without showing a page.
        assertTrue(login.isFinishing());
        assertNull(find("k9_login_oneclick_text"));
        assertEquals(a.uid, reply("kick9_cocos2dx_finish_login_method").getString("userid"));
    }

    @Test
    public void expiredTokenIsRefusedAndLeadsToLoginPage() throws Exception {
        storedLogin("expired@example.com");
        // The stub server stops accepting the stored token.
        server.state.expireToken(PreferenceUtils.loadString(activity, "login_token", ""));
        openLogin();
        assertNull(reply("kick9_cocos2dx_finish_login_method"));
        // A refused token sends a logout reply to the game and clears the saved token.
        assertNotNull(reply("kick9_cocos2dx_finish_logout_method"));
        assertEquals("", PreferenceUtils.loadString(activity, "login_token", ""));
        // The game, told of the logout, asks to log in again.
        openLogin();
        assertNotNull(find("k9_login_oneclick_text"));
    }

    @Test
    public void logoutTellsServerClearsLoginAndReachesNative() throws Exception {
        logIn("bye@example.com");
        String token = PreferenceUtils.loadString(activity, "login_token", "");
        // Sets a session cookie so the check below shows that logout removes it.
        CookieManager.getInstance().setCookie(Constants.PF_DOMAIN, "sid=" + token);
        LoginController.getInstance().logout(activity, null);
        idle();
        // Logout removes the token on the server, the cookie, the saved token and the listener's
        // login state, and tells the game.
        assertNull(server.state.tokens.get(token));
        assertNull(CookieManager.getInstance().getCookie(Constants.PF_DOMAIN));
        assertEquals("", PreferenceUtils.loadString(activity, "login_token", ""));
        assertNotNull(reply("kick9_cocos2dx_finish_logout_method"));
        assertTrue(!KNPlatformListener.getInstance().isLogin());
        // Nothing of the logged-out user is read any more.
        send("kick9_cocos2dx_get_session_method", null);
        // Once logged out, the session request returns no sessionid and the validity check is
        // false.
        assertTrue(!reply("kick9_cocos2dx_get_session_complete_method").has("sessionid"));
        assertTrue(!KNPlatformCocos2dxHelper.kick9_cocos2dx_session_is_valid_method("{}"));
    }

    @Test
    public void sessionIdIsSentValidAndReplacedByTheRefresh() throws Exception {
        logIn("session@example.com");
        send("kick9_cocos2dx_get_session_method", null);
        String first = reply("kick9_cocos2dx_get_session_complete_method").getString("sessionid");
        String token = PreferenceUtils.loadString(activity, "login_token", "");
        assertEquals(server.state.tokens.get(token).session, first);
        assertTrue(KNPlatformCocos2dxHelper.kick9_cocos2dx_session_is_valid_method("{}"));
        // A refresh gives the same token a new session, and the game then gets the new one.
        LoginController.getInstance().updateSessionId(null);
        idle();
        send("kick9_cocos2dx_get_session_method", null);
        String second = reply("kick9_cocos2dx_get_session_complete_method").getString("sessionid");
        assertEquals(server.state.tokens.get(token).session, second);
        assertTrue(!first.equals(second));
        // A refresh the server refuses logs out once the message is confirmed.
        server.state.expireToken(token);
        LoginController.getInstance().updateSessionId(null);
        idle();
        DashboardJobsTest.tap(showing().getWindow().getDecorView(), string("k9_common_dialog_ok_text"));
        assertNotNull(reply("kick9_cocos2dx_finish_logout_method"));
    }

    @Test
    public void pollingSendsNewMessageCountsAndStoresMenuFlags() throws Exception {
        // Registers both callbacks first, so the counts found by polling are sent to the game.
        send("kick9_cocos2dx_set_system_message_callback_method", null);
        send("kick9_cocos2dx_set_custom_service_callback_method", null);
        State.Account a = server.state.addAccount("poll@example.com", "secret1", "Poll");
        // One support reply and toolset status 1 give the values stored below.
        server.state.addSupportReply(a.uid, "Hello");
        server.state.toolsetStatus = 1;
        try {
            LoginController.getInstance().loginByToken(server.state.login(a).token, a.uid, true);
            idle();
            // Runs idle twice so work queued during the first pass also runs.
            idle();
        } finally {
            server.state.toolsetStatus = 0;
        }
        assertEquals(server.state.unreadMessages(a.uid), reply("kick9_cocos2dx_on_new_system_messages_method").getLong("number"));
        // The single support reply gives a count of 1, which is also saved as cseventnum.
        assertEquals(1, reply("kick9_cocos2dx_on_new_custom_service_messages_method").getLong("number"));
        assertEquals(1, PreferenceUtils.loadInt(activity, "cseventnum", 0));
        assertEquals(1, PreferenceUtils.loadInt(activity, "tool_set_is_hide", 0));
        assertEquals(server.state.menuTabs, PreferenceUtils.loadString(activity, "dashboardtabs", ""));
        // Each poll sends on the one shared request queue, so no dispatcher threads pile up.
        long dispatchers = volleyDispatchers();
        PullManager.getInstance().schedulePollAd(false);
        idle();
        assertTrue(volleyDispatchers() <= dispatchers);
    }

    private static long volleyDispatchers() {
        // Counts the live threads that are Volley network dispatchers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
