/*
 * Tests the dashboard's user profile page against the stub server. It covers the values shown,
 * edits made through dialogs, password and nickname checks, binding a weak account, the push
 * switch, avatars and effects, and the retry and expired-login paths. Views are found by text
 * prefix, by class through all, or by tag inside the latest dialog, and each tap is followed by
 * idle so requests and redraws finish. Each change is checked on the stub account and on the
 * redrawn page or stored preferences. MessageSupportJobsTest imports text, root and tapRow from
 * here.
 */
package com.ixnovio.platform.dashboard.profile;

import static jp.cytatix.pocolondungeons.DashboardJobsTest.all;
import static jp.cytatix.pocolondungeons.DashboardJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.home.gif.GifView;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.CircleImageView;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.List;

import jp.cytatix.pocolondungeons.GameTestBase;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.State;

public class ProfileJobsTest extends GameTestBase {

    /** The first TextView under root whose text starts with the prefix, or null. */
    static TextView text(View root, String prefix) {
        // Checks the views all returns in order and returns the first match. Because matching is
        // by prefix, a short label also matches any longer text that begins with it.
        for (TextView t : all(root, TextView.class)) {
            if (t.getText().toString().startsWith(prefix)) {
                return t;
            }
        }
        return null;
    }

    static View root(Activity a) {
        // The decor view holds everything in the window, so searches from it see the whole screen,
        // header included.
        return a.getWindow().getDecorView();
    }

    /** Taps the profile row that holds the label. */
    static void tapRow(KNPlatformDashboardActivity dash, String label) throws Exception {
        // Climbs from the label to the ancestor whose parent is the ListView, which is the row,
        // and clicks it. A missing label gives a NullPointerException; a label outside any
        // ListView reaches a non-View parent and the cast throws.
        View v = text(root(dash), label);
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    static View dialog() {
        // Searches in the dialog returned by showing(), across its whole window.
        return showing().getWindow().getDecorView();
    }

    /** Fills the latest dialog's edit fields in order and taps its OK button. */
    static void fillAndConfirm(String... values) throws Exception {
        // Values fill the dialog's EditTexts in on-screen order. Fewer values leave the remaining
        // fields untouched; more values than fields throw IndexOutOfBoundsException.
        List<EditText> edits = all(dialog(), EditText.class);
        for (int i = 0; i < values.length; i++) {
            edits.get(i).setText(values[i]);
        }
        dialog().findViewWithTag("k9_common_dialog_ok_text").performClick();
        idle();
    }

    @Test
    public void profilePageShowsTheServersValues() throws Exception {
        State.Account a = logIn("rows@example.com");
        a.nickname = "Rowan Tree";
        a.sex = 2;
        // A birthday stored as yyyy-MM-dd must be shown as MM/dd/yyyy, here 03/12/1990.
        a.birthday = "1990-03-12";
        // pushStatus 1 is shown as an unchecked toggle, the same state
        // pushSwitchIsSavedAndKeptOnRedraw reaches by tapping.
        a.pushStatus = 1;
        // Created 26 h 5 min ago, which is 1565 minutes. It must read "1 days 2 hours": whole
        // days, then the remaining whole hours, with minutes dropped.
        a.created = System.currentTimeMillis() - (26 * 60 + 5) * 60000L;
        KNPlatformDashboardActivity dash = open(activity, "userprofile");
        View root = root(dash);
        assertNotNull(text(root, "ID: " + a.uid));
        assertNotNull(text(root, "rows@example.com"));
        assertNotNull(text(root, "Rowan Tree"));
        assertNotNull(text(root, "Female"));
        assertNotNull(text(root, "03/12/1990"));
        assertEquals("Active time: 1 days 2 hours", text(root, "Active time").getText().toString());
        assertFalse(all(root, ToggleButton.class).get(0).isChecked());
        // The home view must also show the nickname from the same profile data.
        dash.setToHomeView();
        assertNotNull(text(root(dash), "Rowan Tree"));
    }

    @Test
    public void editsAreSavedAndShown() throws Exception {
        State.Account a = logIn("edit@example.com");
        KNPlatformDashboardActivity dash = open(activity, "userprofile");
        tapRow(dash, "Nickname");
        fillAndConfirm("Nick Name");
        assertEquals("Nick Name", a.nickname);
        assertNotNull(text(root(dash), "Nick Name"));

        tapRow(dash, "Gender");
        ((RadioGroup) all(dialog(), RadioGroup.class).get(0)).check(2);
        fillAndConfirm();
        assertEquals(1, a.sex);
        assertNotNull(text(root(dash), "Male"));

        tapRow(dash, "Birthday");
        // DatePicker months are zero-based, so month 6 is July and the saved birthday is
        // 2001-07-09.
        all(dialog(), DatePicker.class).get(0).updateDate(2001, 6, 9);
        fillAndConfirm();
        assertEquals("2001-07-09", a.birthday);
        assertNotNull(text(root(dash), "07/09/2001"));

        tapRow(dash, "Password");
        // The password dialog takes the old password, then the new one; "secret1" is what these
        // accounts start with. On success the dialog closes, so showing() returns null.
        fillAndConfirm("secret1", "newpass1");
        assertEquals("newpass1", a.password);
        assertEquals(null, showing());
    }

    @Test
    public void wrongOldPasswordAndEmptyNicknameAreRefused() throws Exception {
        State.Account a = logIn("refuse@example.com");
        KNPlatformDashboardActivity dash = open(activity, "userprofile");
        tapRow(dash, "Password");
        Dialog edit = showing();
        // A wrong old password leaves the stored password unchanged, keeps the same dialog open
        // and shows the error inside it.
        fillAndConfirm("wrong1", "newpass1");
        assertEquals("secret1", a.password);
        assertTrue(edit.isShowing());
        assertNotNull(text(dialog(), "Wrong password"));

        tapRow(dash, "Nickname");
        // A nickname of only spaces counts as empty. The nickname stays "Player" and the dialog
        // shows the error.
        fillAndConfirm("  ");
        assertEquals("Player", a.nickname);
        assertNotNull(text(dialog(), "The nickname can not be empty"));
    }

    @Test
    public void weakAccountBindsAnEmail() throws Exception {
        State.Account a = logIn("weak@example.com");
        // The stub account and VariableManager are both marked weak. Opening "account" then shows
        // the bind dialog, which takes the email and then the password. Binding clears both flags.
        a.email = "";
        a.weak = true;
        a.account = "kweak1";
        VariableManager.getInstance().setWeakAccount(true);
        KNPlatformDashboardActivity dash = open(activity, "account");
        fillAndConfirm("bound@example.com", "boundpw1");
        assertFalse(a.weak);
        assertEquals("bound@example.com", a.email);
        assertEquals("boundpw1", a.password);
        assertFalse(VariableManager.getInstance().isWeakAccount());
        assertNotNull(text(root(dash), "bound@example.com"));
    }

    @Test
    public void pushSwitchIsSavedAndKeptOnRedraw() throws Exception {
        State.Account a = logIn("push@example.com");
        KNPlatformDashboardActivity dash = open(activity, "userprofile");
        // One tap sets the stub's pushStatus to 1. The adapter is then redrawn to check that the
        // toggle, rebuilt from saved state, stays unchecked and that "push_notification" holds
        // "1".
        all(root(dash), ToggleButton.class).get(0).performClick();
        idle();
        assertEquals(1, a.pushStatus);
        ListView list = all(root(dash), ListView.class).get(0);
        ((ProfileItemAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
                .notifyDataSetChanged();
        shadowOf(list).populateItems();
        assertFalse(all(root(dash), ToggleButton.class).get(0).isChecked());
        assertEquals("1", PreferenceUtils.loadString(dash, "push_notification", ""));
    }

    @Test
    public void unsetGenderAndStateInTheResponseShowOther() throws Exception {
        logIn("unset@example.com");
        open(activity, "userprofile");
        // The profile response is cached in preferences under the request's path. Blanking sex and
        // user_state there and reopening the page checks that empty values are shown as "Other".
        String key = new ProfileRequestModel().getPath();
        JSONObject cached = new JSONObject(PreferenceUtils.loadString(activity, key, ""));
        cached.getJSONObject("user").put("sex", "").put("user_state", "");
        PreferenceUtils.saveString(activity, key, cached.toString());
        assertNotNull(text(root(open(activity, "userprofile")), "Other"));
    }

    @Test
    public void remoteAvatarIsShownWithoutALocalCopy() throws Exception {
        State.Account a = logIn("remote@example.com");
        a.thumb = server.base + "/img/c/00ff00";
        KNPlatformDashboardActivity dash = open(activity, "userprofile");
        // The remote avatar arrives through the image loader, so the looper is idled 200 ms before
        // the drawable is read. near then compares its centre pixel with green.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Bitmap shown = ((BitmapDrawable) all(root(dash).findViewById(0x235a), CircleImageView.class).get(0).getDrawable())
                .getBitmap();
        assertTrue(near(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
    }

    @Test
    public void logoutFromProfileReachesNative() throws Exception {
        logIn("bye@example.com");
        KNPlatformDashboardActivity dash = open(activity, "userprofile");
        // Tapping "Log out" must end with the finish-logout reply reaching native code.
        text(root(dash), "Log out").performClick();
        idle();
        assertNotNull(reply("kick9_cocos2dx_finish_logout_method"));
    }

    @Test
    public void unreachableServerOffersRetry() throws Exception {
        logIn("retry@example.com");
        // Only the open fails. Its error dialog offers "Retry", and tapping that reloads the page,
        // which then shows the account's email.
        server.state.forcedStatus = 503;
        KNPlatformDashboardActivity dash;
        try {
            dash = open(activity, "userprofile");
        } finally {
            server.state.forcedStatus = 0;
        }
        text(dialog(), "Retry").performClick();
        idle();
        assertNotNull(text(root(dash), "retry@example.com"));
    }

    @Test
    public void expiredLoginEndsTheSessionFromProfile() throws Exception {
        logIn("expired@example.com");
        // Expiring the stored login token makes the profile load end in the expiry dialog. Its OK
        // ends the session and sends the finish-logout reply.
        server.state.expireToken(PreferenceUtils.loadString(activity, "login_token", ""));
        open(activity, "userprofile");
        assertNotNull(text(dialog(), "Your login has expired"));
        text(dialog(), "OK").performClick();
        idle();
        assertNotNull(reply("kick9_cocos2dx_finish_logout_method"));
    }

    /** Taps the header button labelled text (the label sits in the tappable box). */
    static void tapButton(View root, String label) throws Exception {
        ((View) text(root, label).getParent()).performClick();
        idle();
    }

    @Test
    public void presetAvatarIsUploadedAndShown() throws Exception {
        State.Account a = logIn("preset@example.com");
        KNPlatformDashboardActivity dash = open(activity, "userprofile");
        tapButton(root(dash), "Avatar");
        // The preset is chosen by tag and confirmed with OK. The account's thumb then becomes a
        // stub file URL, saved under "thumb", and "thumb_local" points at a real local file.
        dialog().findViewWithTag("k9_avatar_female_pic").performClick();
        fillAndConfirm();
        assertTrue(a.thumb.startsWith(server.base + "/files/"));
        assertEquals(a.thumb, PreferenceUtils.loadString(dash, "thumb", ""));
        File local = new File(PreferenceUtils.loadString(dash, "thumb_local", ""));
        assertTrue(local.isFile());
        Bitmap shown = ((BitmapDrawable) all(root(dash).findViewById(0x235a), CircleImageView.class).get(0).getDrawable())
                .getBitmap();
        // The shown avatar is compared at pixel (2,2) with the preset decoded from resources, with
        // near allowing for lossy encoding.
        Bitmap preset = BitmapFactory.decodeResource(dash.getResources(),
                KNPlatformResource.getInstance().getDrawableResourceId(dash, "k9_avatar_female_pic"));
        assertTrue(near(preset.getPixel(2, 2), shown.getPixel(2, 2)));
        // Volley's image loader hands its replies on after a 100 ms batch delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<CircleImageView> avatars = all(root(dash), CircleImageView.class);
        // Removing the header's avatars leaves the other CircleImageViews. The first of these,
        // floating, must also show the preset.
        avatars.removeAll(all(root(dash).findViewById(0x235a), CircleImageView.class));
        Bitmap floating = ((BitmapDrawable) avatars.get(0).getDrawable()).getBitmap();
        assertTrue(near(preset.getPixel(2, 2), floating.getPixel(2, 2)));
        assertEquals(null, showing());
    }

    @Test
    public void effectIsSavedAndShownInHeaderAndDashboard() throws Exception {
        State.Account a = logIn("effect@example.com");
        KNPlatformDashboardActivity dash = open(activity, "userprofile");
        tapButton(root(dash), "Effect");
        dialog().findViewWithTag("fireball").performClick();
        fillAndConfirm();
        // The chosen effect is saved on the account, and two GifViews show it afterwards.
        assertEquals("fireball", a.effect);
        assertEquals(2, all(root(dash), GifView.class).size());
    }

    @Test
    public void photoFromAlbumIsCroppedAndUploaded() throws Exception {
        State.Account a = logIn("photo@example.com");
        KNPlatformDashboardActivity dash = open(activity, "userprofile");
        root(dash).findViewById(0x235a).performClick();
        // Item 1 of the avatar chooser starts ACTION_PICK. Handing back the picked red file starts
        // a crop whose EXTRA_OUTPUT is where the result is read.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(dash).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(dash.getCacheDir(), "picked.png");
        writePicture(picked, Color.RED);
        shadowOf(dash).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(dash).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing blue to the crop output, unlike the red pick, proves that the uploaded local
        // copy comes from the crop and not from the picked file.
        writePicture(new File(out.getPath()), Color.BLUE);
        shadowOf(dash).receiveResult(crop, Activity.RESULT_OK, null);
        idle();
        assertTrue(a.thumb.startsWith(server.base + "/files/"));
        Bitmap uploaded = BitmapFactory.decodeFile(PreferenceUtils.loadString(dash, "thumb_local", ""));
        assertTrue(near(Color.BLUE, uploaded.getPixel(1, 1)));
    }

    /** Colours equal but for JPEG's small losses. */
    static boolean near(int c1, int c2) {
        // Sums the absolute red, green and blue differences and accepts totals under 24; alpha is
        // ignored. For example, 255,0,0 against 250,3,2 gives 5+3+2=10, which passes.
        return Math.abs(Color.red(c1) - Color.red(c2)) + Math.abs(Color.green(c1) - Color.green(c2))
                + Math.abs(Color.blue(c1) - Color.blue(c2)) < 24;
    }

    static void writePicture(File file, int color) throws Exception {
        // A solid 40x40 bitmap is saved as PNG, which is lossless, so the quality value of 100 has
        // no effect; try-with-resources closes the stream.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
