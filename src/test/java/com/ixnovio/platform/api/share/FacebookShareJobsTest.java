/*
 * Drives the game's Facebook features end to end through the test base. Each test sends a named
 * native call with a JSON argument and, when that call starts the share screen, runs it. It then
 * checks both the reply the game receives and the Graph data read back through the Facebook SDK.
 * graph answers requests synchronously by draining the looper, count tallies recorded native
 * calls, and find and share walk the dashboard's views the way a user would tap them.
 */
package com.ixnovio.platform.api.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.widget.LikeView;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.share.activity.KNPlatformShareActivity;

import java.lang.reflect.Field;

import jp.cytatix.pocolondungeons.GameTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.server.State;
import us.ixnovio.k3000000025.c3101000001.R;

/** Facebook shares, game requests, friend lists, like button and leaderboard; the game detail's share. */
public class FacebookShareJobsTest extends GameTestBase {
    /**
     * Id of the Facebook user signed in before each test; later tests use it as a request
     * recipient and as the lower leaderboard entry.
     */
    private String me;

    /** A new Facebook user signed in on the device. */
    @Before
    public void signInFacebook() {
        me = freshFacebookUser();
    }

    /** A Graph request with the current token, answered synchronously. */
    private static JSONObject graph(String path, HttpMethod method, Bundle params) throws Exception {
        // A one-element array, because the anonymous callback can write its result only through a
        // final reference.
        final JSONObject[] out = new JSONObject[1];
        new GraphRequest(AccessToken.getCurrentAccessToken(), path, params, method, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                out[0] = response.getJSONObject();
            }
        }).executeAsync();
        // Draining the looper runs the async request and its callback before returning. If no
        // callback ran, null is returned and the caller's next dereference fails.
        idle();
        return out[0];
    }

    private static String addFriend(String name) throws Exception {
        Bundle params = new Bundle();
        params.putString("name", name);
        // Posting to me/friends returns the new friend's id, which the tests then use as a
        // Facebook id for recipients and account bindings.
        return graph("me/friends", HttpMethod.POST, params).getString("id");
    }

    private static int count(String method) throws Exception {
        int n = 0;
        for (String line : nativeCalls()) {
            // The name is matched together with its quotes. For example, counting
            // kick9_cocos2dx_facebook_share_method does not also count the
            // ..._share_complete_method lines, because a quote must follow the name.
            n += line.contains("\"" + method + "\"") ? 1 : 0;
        }
        return n;
    }

    /** Runs the screen the last call started (the share screen), as Android would. */
    private static Activity runStarted(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so successive calls walk the
        // started screens in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(KNPlatformShareActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with the captured intent, so the share screen does
        // its work as if it had been launched normally.
        Activity screen = Robolectric.buildActivity(KNPlatformShareActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    @Test
    public void linkPhotosAndVideoSharesArePostedToTheFeed() throws Exception {
        send("kick9_cocos2dx_facebook_share_method", "{\"type\":\"1\",\"contentUrl\":\"http://game.example/\","
                + "\"contentTitle\":\"Sample Quest\",\"peopleIds\":[\"42\"]}");
        // After setup, the link share's screen is already finishing on its own.
        assertTrue(runStarted(activity).isFinishing());
        send("kick9_cocos2dx_facebook_share_method", "{\"type\":\"2\",\"photos\":[\"http://game.example/a.png\","
                + "\"http://game.example/b.png\"]}");
        runStarted(activity);
        send("kick9_cocos2dx_facebook_share_method", "{\"type\":\"3\",\"videoUrl\":\"http://game.example/v.mp4\","
                + "\"contentTitle\":\"Trailer\"}");
        runStarted(activity);
        // One completion for each share type: link, photos and video.
        assertEquals(3, count("kick9_cocos2dx_facebook_share_complete_method"));
        // The feed holds only the link share here, and its peopleIds ["42"] come back as the
        // post's tags.
        JSONObject link = graph("me/feed", HttpMethod.GET, null).getJSONArray("data").getJSONObject(0);
        assertEquals("http://game.example/", link.getString("link"));
        assertEquals("42", link.getString("tags"));
        assertEquals(2, graph("me/photos", HttpMethod.GET, null).getJSONArray("data").length());
        assertEquals("http://game.example/v.mp4", graph("me/videos", HttpMethod.GET, null)
                .getJSONArray("data").getJSONObject(0).getString("file_url"));
    }

    @Test
    public void shareWithoutFacebookLoginReportsAnError() throws Exception {
        // With the current token cleared there is no signed-in user, and the share screen answers
        // through the error reply with code -1005.
        AccessToken.setCurrentAccessToken(null);
        send("kick9_cocos2dx_facebook_share_method", "{\"type\":\"1\",\"contentUrl\":\"http://game.example/\"}");
        runStarted(activity);
        assertEquals(-1005, reply("kick9_cocos2dx_facebook_share_error_method").getInt("code"));
    }

    @Test
    public void gameRequestsAndAppInviteAreCreatedInTheGraph() throws Exception {
        String friend = addFriend("Friend");
        // Each row pairs a native call stem with the action_type the Graph request should carry.
        // friend_invite expects "" because optString returns an empty string when the field is
        // absent.
        String[][] kinds = {{"friend_invite", ""}, {"send_gift", "send"}, {"askfor_help", "askfor"}};
        for (String[] kind : kinds) {
            send("kick9_cocos2dx_facebook_" + kind[0] + "_method", "{\"title\":\"Help\",\"message\":\"Join me\","
                    + "\"data\":\"level-3\",\"to\":\"" + friend + "\"}");
            runStarted(activity);
            String id = reply("kick9_cocos2dx_facebook_" + kind[0] + "_complete_method").getString("requestId");
            JSONObject request = graph(id, HttpMethod.GET, null);
            assertEquals(friend, request.getJSONObject("to").getString("id"));
            assertEquals("level-3", request.getString("data"));
            assertEquals(kind[1], request.optString("action_type"));
        }
        send("kick9_cocos2dx_facebook_app_invite_method", "{\"appLinkUrl\":\"http://game.example/app\","
                + "\"previewImageUrl\":\"http://game.example/p.png\"}");
        runStarted(activity);
        assertTrue(reply("kick9_cocos2dx_facebook_app_invite_complete_method") != null);
        assertEquals("http://game.example/app", graph("me/app_invites", HttpMethod.GET, null)
                .getJSONArray("data").getJSONObject(0).getString("app_link_url"));
        // Empty URLs are rejected before any screen opens: the error reply carries -6, and no
        // activity is started.
        send("kick9_cocos2dx_facebook_app_invite_method", "{\"appLinkUrl\":\"\",\"previewImageUrl\":\"\"}");
        assertEquals(-6, reply("kick9_cocos2dx_facebook_app_invite_error_method").getInt("code"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void friendListsPageAndCarryThePlatformIdsOfBoundFriends() throws Exception {
        addFriend("Ann");
        String bob = addFriend("Bob");
        addFriend("Cid");
        // Binding Bob's Facebook id to a platform account makes him the only friend with a
        // platform id.
        State.Account bobs = server.state.addAccount("", "", "Bob");
        bobs.partys.put("facebook", bob);
        // Limit 2 from offset 1 over Ann, Bob and Cid yields Bob and Cid, while total still counts
        // all three.
        send("kick9_cocos2dx_facebook_get_friend_list_method", "{\"limit\":\"2\",\"offset\":\"1\"}");
        JSONObject page = reply("kick9_cocos2dx_facebook_get_friend_list_complete_method").getJSONObject("result");
        assertEquals("3", page.getString("total"));
        assertEquals("1", page.getString("offset"));
        JSONArray friends = page.getJSONArray("friends");
        assertEquals(2, friends.length());
        assertEquals(bobs.uid, friends.getJSONObject(0).getString("k9id"));
        assertEquals("Cid", friends.getJSONObject(1).getString("name"));

        // The authorised list holds only friends bound to a platform account, so its single entry
        // is Bob.
        send("kick9_cocos2dx_facebook_auth_friend_list_method", "{\"limit\":\"5\",\"offset\":\"0\"}");
        JSONObject users = reply("kick9_cocos2dx_facebook_auth_friend_list_complete_method");
        assertEquals("1", users.getString("total"));
        assertEquals(bob, users.getJSONArray("result").getJSONObject(0).getString("id"));

        // The id "1" matches no account, yet the lookup still reports error "0". Its data is a
        // JSON string mapping each found Facebook id to its platform uid.
        send("kick9_cocos2dx_find_kick9id_from_facebookid_method", "{\"fb_ids\":[\"" + bob + "\",\"1\"]}");
        JSONObject found = reply("kick9_cocos2dx_find_kick9id_from_facebookid_complete_method").getJSONObject("result");
        assertEquals(bobs.uid, new JSONObject(found.getString("data")).getString(bob));
        assertEquals("0", found.getString("error"));
    }

    @Test
    public void appRequestsAreListedReadAndDeleted() throws Exception {
        // The request is sent to the signed-in user, so it shows up in that user's own request
        // list.
        send("kick9_cocos2dx_facebook_friend_invite_method", "{\"message\":\"Gift\",\"data\":\"coins\",\"to\":\"" + me + "\"}");
        runStarted(activity);
        String id = reply("kick9_cocos2dx_facebook_friend_invite_complete_method").getString("requestId");
        send("kick9_cocos2dx_get_facebook_request_method", null);
        JSONArray list = reply("kick9_cocos2dx_get_facebook_request_complete_method").getJSONArray("result");
        assertEquals(id, list.getJSONObject(0).getString("id"));
        send("kick9_cocos2dx_facebook_get_request_detail_method", "{\"requestId\":\"" + id + "\"}");
        JSONObject detail = reply("kick9_cocos2dx_facebook_get_request_detail_complete_method");
        assertEquals("coins", detail.getString("data"));
        assertEquals("Gift", new JSONObject(detail.getString("result")).getString("message"));
        send("kick9_cocos2dx_facebook_delete_request_method", "{\"requestId\":\"" + id + "\"}");
        assertTrue(reply("kick9_cocos2dx_facebook_delete_request_complete_method") != null);
        send("kick9_cocos2dx_get_facebook_request_method", null);
        assertEquals(0, reply("kick9_cocos2dx_get_facebook_request_complete_method").getJSONArray("result").length());
        // Asking again for the deleted id shows the delete reached the Graph and not just the
        // list: the lookup now fails with code -3.
        send("kick9_cocos2dx_facebook_get_request_detail_method", "{\"requestId\":\"" + id + "\"}");
        assertEquals(-3, reply("kick9_cocos2dx_facebook_get_request_detail_error_method").getInt("code"));
    }

    @Test
    public void likeButtonIsShownAtThePlaceGivenAndHiddenAgain() throws Exception {
        // likePopWindow is a private static field of Share, read by reflection to reach the popup
        // the native call built.
        Field field = Share.class.getDeclaredField("likePopWindow");
        field.setAccessible(true);
        send("kick9_cocos2dx_facebook_create_like_button_method",
                "{\"left\":10,\"top\":20,\"width\":120,\"height\":40,\"url\":\"http://game.example/page\"}");
        PopupWindow popup = (PopupWindow) field.get(null);
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView() instanceof LikeView);
        assertEquals(120, popup.getWidth());
        send("kick9_cocos2dx_facebook_hide_like_button_method", null);
        // Hiding both dismisses the popup and clears the static field, so a later create starts
        // fresh.
        assertTrue(!popup.isShowing() && field.get(null) == null);
        // Asked for before the platform has a root activity, no button is built.
        Field root = KNPlatform.class.getDeclaredField("rootActivity");
        root.setAccessible(true);
        Object game = root.get(KNPlatform.getInstance());
        root.set(KNPlatform.getInstance(), null);
        // The finally restores the root activity even if send throws, so later tests keep a
        // working platform.
        try {
            send("kick9_cocos2dx_facebook_create_like_button_method", "{\"url\":\"http://game.example/page\"}");
        } finally {
            root.set(KNPlatform.getInstance(), game);
        }
        assertNull(field.get(null));
    }

    @Test
    public void leaderboardScoresAreSetAndReadBackHighestFirst() throws Exception {
        send("kick9_cocos2dx_facebook_set_leaderboard_score_method", "{\"score\":\"50\"}");
        runStarted(activity);
        // A second user replaces the first on the device, so the 80 score belongs to a different
        // player than the 50.
        String second = freshFacebookUser();
        send("kick9_cocos2dx_facebook_set_leaderboard_score_method", "{\"score\":\"80\"}");
        runStarted(activity);
        assertEquals(2, count("kick9_cocos2dx_facebook_set_leaderboard_score_complete_method"));
        send("kick9_cocos2dx_facebook_get_leaderboard_scores_method", null);
        JSONArray scores = reply("kick9_cocos2dx_facebook_get_leaderboard_scores_complete_method").getJSONArray("result");
        // Highest score first: the second user's 80 comes before the first user's 50.
        assertEquals(second, scores.getJSONObject(0).getJSONObject("user").getString("id"));
        assertEquals("80", scores.getJSONObject(0).getString("score"));
        assertEquals(me, scores.getJSONObject(1).getJSONObject("user").getString("id"));
    }

    private static View find(View view, int backgroundResId) {
        // Matches an ImageView whose background was created from the given drawable resource.
        if (view instanceof ImageView && view.getBackground() != null
                && shadowOf(view.getBackground()).getCreatedFromResId() == backgroundResId) {
            return view;
        }
        // Searches depth-first through the children in order, and the first match wins. The
        // instanceof test in the loop condition makes leaf views skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), backgroundResId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the game detail's share icon, then the share dialog's button with this label. */
    private static void share(Activity detail, String label) throws Exception {
        ((View) find(detail.getWindow().getDecorView(), R.drawable.k9_dashboard_gamedetail_share).getParent()).performClick();
        // Clicking the share icon's container above opens a dialog, and the newest dialog is taken
        // to be the share dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first child of the dialog's content root holds the buttons. Every child there is
        // cast to Button, so any other kind of view would fail the cast.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Every button with this label is clicked, not only the first.
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(label)) {
                buttons.getChildAt(i).performClick();
            }
        }
        idle();
    }

    @Test
    public void gameDetailSharesByFacebookEmailAndSms() throws Exception {
        logIn("detail-share@example.com");
        // Opens the dashboard straight at the game detail page for this game's app id.
        Intent open = new Intent(activity, KNPlatformDashboardActivity.class)
                .putExtra("page", KNPlatformDashboardActivity.PAGE.GAME_DETAIL.ordinal()).putExtra("appid", "3000000025");
        Activity detail = Robolectric.buildActivity(KNPlatformDashboardActivity.class, open).setup().get();
        idle();
        share(detail, "Facebook");
        // The Facebook choice starts the share screen from the game activity, not from the detail
        // screen, so runStarted reads it from there.
        runStarted(activity);
        JSONObject post = graph("me/feed", HttpMethod.GET, null).getJSONArray("data").getJSONObject(0);
        assertEquals("Come and dig with me!", post.getString("description"));
        // The shared link points to the store page of this app's package.
        assertEquals("market://details?id=us.ixnovio.k3000000025.c3101000001", post.getString("link"));
        share(detail, "Email");
        // Email and SMS hand off through intents started from the detail screen, with mailto: and
        // smsto: data and the same text.
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Come and dig with me!", mail.getStringExtra(Intent.EXTRA_TEXT));
        share(detail, "SMS");
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertEquals("Come and dig with me!", sms.getStringExtra("sms_body"));
    }
}
