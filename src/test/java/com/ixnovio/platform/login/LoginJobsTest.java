package com.ixnovio.platform.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnovio.platform.helper.PreferenceUtils;

import java.util.List;

import jp.cytatix.pocolondungeons.GameTestBase;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.server.State;

public class LoginJobsTest extends GameTestBase {

    /** The game asks to log in; the login activity it starts runs its pre-login steps. */
    private KNPlatformLoginActivity openLogin() throws Exception {
        send("kick9_cocos2dx_login_method", null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KNPlatformLoginActivity.class.getName(), intent.getComponent().getClassName());
        KNPlatformLoginActivity login = Robolectric.buildActivity(KNPlatformLoginActivity.class, intent).setup().get();
        idle();
        return login;
    }

    /** The shown view tagged with this string name in the newest dialog that has one, else null. */
    private static View find(String tag) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), tag) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, String tag) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (tag.equals(v.getTag())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(String tag) throws Exception {
        find(tag).performClick();
        idle();
    }

    private static void type(String tag, String text) {
        ((EditText) find(tag)).setText(text);
    }

    private void logInByForm(String email, String password) throws Exception {
        tap("k9_login_account_text");
        type("k9_login_email_hint", email);
        type("k9_login_password_hint", password);
        tap("k9_login_button_text");
    }

    private static String latestText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return texts(d.getWindow().getDecorView());
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void loginEntryOpensLoginScreenAfterPreLogin() throws Exception {
        openLogin();
        assertTrue(server.state.requests.contains("/sys/prelg/get"));
        assertNotNull(find("k9_login_oneclick_text"));
    }

    @Test
    public void accountLoginSendsFinishLoginAndStoresIt() throws Exception {
        State.Account a = server.state.addAccount("form@example.com", "secret1", "Former");
        KNPlatformLoginActivity login = openLogin();
        logInByForm("form@example.com", "secret1");
        JSONObject done = reply("kick9_cocos2dx_finish_login_method");
        assertEquals(a.uid, done.getString("userid"));
        assertEquals("Former", done.getString("nickname"));
        assertEquals(server.state.tokens.get(PreferenceUtils.loadString(activity, "login_token", "")).session,
                done.getString("sessionid"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndLogsNobodyIn() throws Exception {
        server.state.addAccount("wrong@example.com", "secret1", "Wrong");
        openLogin();
        logInByForm("wrong@example.com", "nope123");
        assertTrue(latestText().contains("Wrong password"));
        assertNull(reply("kick9_cocos2dx_finish_login_method"));
        assertEquals("", PreferenceUtils.loadString(activity, "login_token", ""));
    }
}
