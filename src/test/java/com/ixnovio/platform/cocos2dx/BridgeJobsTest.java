/*
 * Drives the game bridge by sending named messages with send and reading the reply passed back to
 * native code with reply, against a stub server whose state each test edits. Tests that need a
 * server failure set forcedStatus to 503 and reset it to 0 in a finally block. Tests that remove a
 * stub ad put it back the same way, so the change does not outlast the test. Timed work such as
 * local notifications is advanced through the main looper's shadow instead of by waiting. Ad
 * screens are checked through the frame or dialogs the bridge creates.
 */
package com.ixnovio.platform.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.dashboard.toolset.FxService;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.poll.PullManager;

import java.time.Duration;
import java.util.Map;

import jp.cytatix.pocolondungeons.GameTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stub.server.State;

/** The bridge's user, extras, local notification, ad, ad tracking and video recorder calls. */
public class BridgeJobsTest extends GameTestBase {

    @Test
    public void currentUserRepliesWithTheUserAndOtherwiseWithTheError() throws Exception {
        // The reply must echo the logged-in account's uid, and "Player" is the nickname these
        // accounts start with, as the profile tests also expect.
        State.Account account = logIn("user@example.com");
        send("kick9_cocos2dx_get_current_user_method", null);
        JSONObject user = reply("kick9_cocos2dx_get_current_user_complete_method");
        assertEquals(account.uid, user.getString("user_id"));
        assertEquals("Player", user.getString("nickname"));
        // Under a forced 503 the same request lands on the error reply with code -3. The finally
        // resets the status even if send throws, so later steps see a working server.
        server.state.forcedStatus = 503;
        try {
            send("kick9_cocos2dx_get_current_user_method", null);
        } finally {
            server.state.forcedStatus = 0;
        }
        assertEquals(-3, reply("kick9_cocos2dx_get_current_user_error_method").getInt("code"));

        // With nobody logged in the call fails with code 1, which is kept apart from the network
        // failure's -3 above.
        LoginController.getInstance().logout(activity, new Handler(Looper.getMainLooper()));
        // idle lets the logout finish before the next call is sent.
        idle();
        send("kick9_cocos2dx_get_current_user_method", null);
        assertEquals(1, reply("kick9_cocos2dx_get_current_user_error_method").getInt("code"));
    }

    @Test
    public void submitExtrasReachesTheServerAndTheSupportChatsPreferences() throws Exception {
        State.Account account = logIn("extras@example.com");
        // Only four fields are sent, and the stub records the missing gameServerName as an empty
        // string. gameServerId is also stored under its own key in the app's preferences.
        send("kick9_cocos2dx_submit_extras_method",
                "{\"gameRoleId\":\"r7\",\"gameRoleName\":\"Knight\",\"gameRoleLevel\":\"12\",\"gameServerId\":\"s2\"}");
        assertEquals("Knight", account.extras.get("gameRoleName"));
        assertEquals("12", account.extras.get("gameRoleLevel"));
        assertEquals("", account.extras.get("gameServerName"));
        assertEquals("s2", PreferenceUtils.loadString(activity, "gameServerId", null));
    }

    @Test
    public void localNotificationShowsAfterItsIntervalAndCancelStopsIt() throws Exception {
        // Auto scheduling makes the shadow alarm manager fire an alarm once the looper clock
        // passes its time, so moving the clock forward is enough to trigger it.
        ShadowAlarmManager.setAutoSchedule(true);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        send("kick9_cocos2dx_local_notification_method", "{\"title\":\"Dungeon\",\"message\":\"Your energy is full\","
                + "\"barmessage\":\"Energy!\",\"notifyid\":3,\"interval\":60,\"callbackparams\":\"energy\"}");
        // At 30 s into the 60 s interval nothing may be posted yet. Another 31 s takes the clock
        // to 61 s, past the interval, and then notification 3 must carry the payload's title, text
        // and ticker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(shadowOf(nm).getNotification(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        idle();
        Notification n = shadowOf(nm).getNotification(3);
        assertEquals("Dungeon", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Energy!", n.tickerText.toString());
        // The completion reply carries callbackparams back unchanged, here "energy".
        assertEquals("energy", reply("kick9_cocos2dx_local_notification_complete_method").getString("callbackparams"));

        send("kick9_cocos2dx_local_notification_method", "{\"title\":\"Later\",\"notifyid\":4,\"interval\":60}");
        // Cancelling right after scheduling id 4 means nothing is posted even at 120 s, twice its
        // interval.
        send("kick9_cocos2dx_local_notification_cancel_method", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertNull(shadowOf(nm).getNotification(4));
    }

    @Test
    public void bottomBannerShowsInTheGameFrameHidesAndFailsWithoutAnAd() throws Exception {
        // The bottom banner is drawn inside the platform's bound frame rather than a dialog.
        // Showing it makes the frame visible, with the ad view as its first child and the ad's
        // name as that view's content description.
        FrameLayout frame = KNPlatform.getInstance().getFrameBound();
        send("kick9_cocos2dx_adbanner_show_method", "{\"ad_banner\":\"bottom_banner\"}");
        assertEquals("success", reply("kick9_cocos2dx_adbanner_show_success_method").getString("result"));
        assertEquals(FrameLayout.VISIBLE, frame.getVisibility());
        assertEquals("Sky Harbor", frame.getChildAt(0).getContentDescription());

        // Hiding both sets the frame to GONE and removes its children, so a later show starts from
        // an empty frame.
        send("kick9_cocos2dx_adbanner_hide_method", "{\"ad_banner\":\"bottom_banner\"}");
        assertEquals(FrameLayout.GONE, frame.getVisibility());
        assertEquals(0, frame.getChildCount());

        // With the stub's first ad removed, the bottom banner has nothing to show and reports
        // "fail" on its own reply method. A 503 instead reports "error" on a different method. The
        // finally restores the ad at index 0 and clears the forced status.
        Map<String, Object> bottom = server.state.ads.remove(0);
        try {
            send("kick9_cocos2dx_adbanner_show_method", "{\"ad_banner\":\"bottom_banner\"}");
            assertEquals("fail", reply("kick9_cocos2dx_adbanner_show_fail_method").getString("result"));
            server.state.forcedStatus = 503;
            send("kick9_cocos2dx_adbanner_show_method", "{\"ad_banner\":\"bottom_banner\"}");
            assertEquals("error", reply("kick9_cocos2dx_adbanner_show_error_method").getString("result"));
        } finally {
            server.state.forcedStatus = 0;
            server.state.ads.add(0, bottom);
        }
    }

    @Test
    public void middleFullAndVideoBannersShowTheirAds() throws Exception {
        // Each pair is a banner type and the content description its ad image must carry. These
        // three types open a dialog instead of using the frame.
        String[][] cases = {{"middle_banner", "Puzzle Garden"}, {"full_banner", "Spring festival"},
                {"video_banner", "Sky Harbor trailer"}};
        for (String[] c : cases) {
            send("kick9_cocos2dx_adbanner_show_method", "{\"ad_banner\":\"" + c[0] + "\"}");
            // Each dialog is dismissed before the next case, so getLatestDialog always looks at
            // the dialog that case just opened.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(c[1], adImage(dialog).getContentDescription());
            dialog.dismiss();
        }
    }

    @Test
    public void popupAdShowsAtItsPositionAndATapOpensItsLink() throws Exception {
        // The Gravity constants are turned into strings only to fit the String[][] table, and are
        // parsed back for the compare. Each position name must map to that window gravity.
        String[][] cases = {{"top", "" + Gravity.TOP}, {"center", "" + Gravity.CENTER}, {"bottom", "" + Gravity.BOTTOM}};
        for (String[] c : cases) {
            send("kick9_cocos2dx_adview_popup_ad_method", "{\"position\":\"" + c[0] + "\"}");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(Integer.parseInt(c[1]), dialog.getWindow().getAttributes().gravity);
            dialog.dismiss();
        }
        // After the loop, the latest dialog is the dismissed "bottom" one; its image still reacts
        // to a tap. The tap starts an ACTION_VIEW intent for the stub's notice page.
        ImageView image = adImage(ShadowDialog.getLatestDialog());
        image.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.state.base + "/page/notice", opened.getDataString());
    }

    @Test
    public void pollReportsNewSystemMessagesAndKeepsItsPopupAd() throws Exception {
        logIn("poll@example.com");
        // The system-message callback is registered before the poll runs, so the poll's count of
        // new messages reaches native code; the count only has to be positive.
        send("kick9_cocos2dx_set_system_messages_callback_method", null);
        PullManager.getInstance().schedulePollAd(false);
        idle();
        PullManager.getInstance().schedulePollAd(true);
        assertTrue(reply("kick9_cocos2dx_on_new_system_messages_method").getLong("number") > 0);

        // A popup requested while the server fails still shows the "Spring festival" ad, so the
        // popup ad the poll fetched is kept and reused.
        server.state.forcedStatus = 503;
        try {
            send("kick9_cocos2dx_adview_popup_ad_method", "{\"position\":\"center\"}");
        } finally {
            server.state.forcedStatus = 0;
        }
        assertEquals("Spring festival", adImage(ShadowDialog.getLatestDialog()).getContentDescription());
    }

    @Test
    public void adTrackRecordsTheEvents() throws Exception {
        // Clearing the log first means only this test's events are collected. Each event must be
        // one log line under the analytics tag, with a value printed as a map.
        ShadowLog.clear();
        send("kick9_cocos2dx_adtrack_trackevent_method", "{\"name\":\"tutorial_done\"}");
        send("kick9_cocos2dx_adtrack_trackeventwithvalue_method", "{\"name\":\"stage_clear\",\"value\":\"5\"}");
        // Ending each message with a newline lets contains check up to the end of a line. Passing
        // events as the assert message prints all logged events when a check fails.
        String events = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events += item.msg + "\n";
        }
        assertTrue(events, events.contains("tutorial_done\n"));
        assertTrue(events, events.contains("stage_clear {value=5}\n"));
    }

    @Test
    public void videoRecorderTogglesTheFloatingServiceOnlyWhenTheFlagIsOff() throws Exception {
        // commit writes the flag synchronously before the bridge reads it. With the flag true, the
        // video-recorder message starts no service.
        activity.getSharedPreferences("isRecorder", 0).edit().putBoolean("flag", true).commit();
        send("kick9_cocos2ds_video_Recorder_method", null);
        assertNull(shadowOf(activity).getNextStartedService());

        activity.getSharedPreferences("isRecorder", 0).edit().putBoolean("flag", false).commit();
        // With the flag false, the first message starts FxService and the second stops it, so
        // repeated messages toggle the service.
        send("kick9_cocos2ds_video_Recorder_method", null);
        assertEquals(FxService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        send("kick9_cocos2ds_video_Recorder_method", null);
        assertEquals(FxService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void noOpUnnamedAndBadMessagesDoNothing() throws Exception {
        // Counts native calls before sending four inputs: a no-op method, params with no method
        // name, malformed JSON and null. None of them may add a call.
        int before = nativeCalls().size();
        send("kick9_cocos2dx_show_easy_Login_bind_tip_view_method", null);
        KNPlatformCocos2dxHelper.handleMessageFromNative("{\"kick9_cocos2dx_params\":{}}");
        KNPlatformCocos2dxHelper.handleMessageFromNative("{not json");
        KNPlatformCocos2dxHelper.handleMessageFromNative(null);
        idle();
        assertEquals(before, nativeCalls().size());
    }

    private static ImageView adImage(Dialog dialog) {
        // Ad dialogs hold the ad image as the first child of the window's content view; any other
        // first child makes this cast throw ClassCastException.
        return (ImageView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }
}
