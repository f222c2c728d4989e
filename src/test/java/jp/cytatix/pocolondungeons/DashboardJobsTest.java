/*
 * Drives the dashboard through the bridge messages the game sends. open() sends a page request,
 * builds the dashboard activity it started and idles until its loads settle. texts, find, tap and
 * all walk the view tree so that tests assert on visible text rather than ids. Tests that change
 * stub-server state, static domain constants or preferences restore what later tests rely on in
 * finally blocks. The static helpers take the main activity as a parameter so other test classes
 * can reuse them.
 */
package jp.cytatix.pocolondungeons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity.PAGE;
import com.ixnovio.platform.dashboard.forum.ForumView;
import com.ixnovio.platform.dashboard.home.gif.GifView;
import com.ixnovio.platform.dashboard.profile.secondary.EffectEditModel;
import com.ixnovio.platform.dashboard.toolset.FxService;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.server.PlatformServer;

/** The dashboard's jobs, started from the game's bridge messages or the floating button. */
public class DashboardJobsTest extends GameTestBase {

    @Test
    public void frameShowsTheMenuTabsSwitchesPagesAndCloses() throws Exception {
        // The tab set is read during login, so it is narrowed before logIn and reset to the full
        // set right after.
        server.state.menuTabs = "234";
        try {
            logIn("frame@example.com");
        } finally {
            server.state.menuTabs = "01234";
        }
        KNPlatformDashboardActivity dashboard = open("gamecenter");
        List<String> texts = texts(dashboard);
        assertTrue(texts.contains("Games") && texts.contains("Tools") && texts.contains("Community"));
        // Tabs missing from the login's set are not drawn.
        assertFalse(texts.contains("Home") || texts.contains("Forum"));
        tap(dashboard, "Community");
        assertEquals(2, dashboard.currentPage);
        assertTrue(texts(dashboard).contains("Players' club"));
        // A progress dialog must have been shown for the community load, and none may still be
        // showing once the tap's idle returns.
        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown |= dialog instanceof CustomProgressDialog;
            assertFalse(dialog instanceof CustomProgressDialog && dialog.isShowing());
        }
        assertTrue(shown);
        tap(dashboard, "Tools");
        assertTrue(texts(dashboard).contains("Picture compress"));
        // The frame's last child is taken as the close control, and clicking it must finish the
        // dashboard.
        ViewGroup frame = (ViewGroup) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        frame.getChildAt(frame.getChildCount() - 1).performClick();
        assertTrue(dashboard.isFinishing());

        KNPlatformDashboardActivity again = open("toolset");
        // A back key down alone is enough to finish the dashboard.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    @Test
    public void floatingButtonOpensTheDashboardShowsPollBadgesAndHides() throws Exception {
        send("kick9_cocos2dx_show_dashboard_button_method", null);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The floating button is appended to the content view, so it is the last child. Before
        // login it has no drawable.
        ImageView button = (ImageView) content.getChildAt(content.getChildCount() - 1);
        assertNull(button.getDrawable());
        // The poll that starts with a login brings the flags that draw the badge.
        logIn("float@example.com");
        assertEquals("1", PreferenceUtils.loadString(activity, "activityeventtag", ""));
        // Looked up again rather than reused, so the check holds even if the button view was
        // replaced.
        button = (ImageView) content.getChildAt(content.getChildCount() - 1);
        assertNotNull(button.getDrawable());
        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KNPlatformDashboardActivity.class.getName(), intent.getComponent().getClassName());
        // The button opens the dashboard on HOME, passed as the enum's ordinal in the page extra.
        assertEquals(PAGE.HOME.ordinal(), intent.getIntExtra("page", -1));
        send("kick9_cocos2dx_hide_dashboard_button_method", null);
        // Hiding detaches the button from its parent.
        assertNull(button.getParent());
    }

    @Test
    public void rechargeCenterOpensHomeWithAvatarEffectNicknameAndActivities() throws Exception {
        logIn("home@example.com");
        // Stores "electric" under EffectEditModel's preference key so the home page draws an
        // avatar effect.
        PreferenceUtils.saveString(activity, new EffectEditModel().getPath(), "electric");
        KNPlatformDashboardActivity dashboard = open("rechargecenter");
        assertEquals(PAGE.HOME.ordinal(), dashboard.getIntent().getIntExtra("page", -1));
        List<String> texts = texts(dashboard);
        assertTrue(texts.contains("Player"));
        assertTrue(texts.contains("Spring festival") && texts.contains("Double loot in every dungeon this week."));
        // The effect shows as a visible GifView holder that contains at least one GifView.
        assertEquals(View.VISIBLE, dashboard.getGifView().getVisibility());
        assertFalse(all(dashboard.getGifView(), GifView.class).isEmpty());
        // A changed nickname reaches the home page through the name handler.
        PreferenceUtils.saveString(activity, "nickname", "Renamed");
        // CHANGE_NAME makes the handler reread the nickname. The idle lets the posted message run.
        dashboard.getEffectNameAvataHandler().sendEmptyMessage(KNPlatformDashboardActivity.CHANGE_NAME);
        idle();
        assertTrue(texts(dashboard).contains("Renamed"));
        tap(dashboard, "Spring festival");
        // Tapping an activity entry starts an external view of the notice page on the stub server.
        assertEquals(server.state.base + "/page/notice", shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    @Test
    public void communityListsItsPagesAndLeadsToForumPagesAndTheChatRoom() throws Exception {
        logIn("community@example.com");
        KNPlatformDashboardActivity dashboard = open("community");
        List<String> texts = texts(dashboard);
        assertTrue(texts.contains("Players' club") && texts.contains("Find a guild to join."));
        tap(dashboard, "Guild finder");
        // The forum page is a WebView inside the forum view's frame, and the tapped entry loads
        // its topic URL.
        WebView web = all(dashboard.forumView.getFrameBound(), WebView.class).get(0);
        assertEquals(server.state.base + "/forum/topic/tid/2", shadowOf(web).getLastLoadedUrl());
        assertEquals(1, dashboard.currentPage);
        // Returns to the community list so the chat room entry can be tapped.
        dashboard.setToCommunityView();
        tap(dashboard, "Chat room");
        assertNotNull(dashboard.chatView);
        assertTrue(texts(dashboard).contains("Welcome to the chat room!"));
    }

    @Test
    public void chatRoomListsTheRoomsMessages() throws Exception {
        logIn("chat@example.com");
        KNPlatformDashboardActivity dashboard = open("chatroom");
        assertEquals(2, dashboard.currentPage);
        List<String> texts = texts(dashboard);
        assertTrue(texts.contains("Moderator") && texts.contains("Welcome to the chat room!"));
    }

    @Test
    public void toolsetListsToolsAndScreenRecordingStartsAndStopsTheRecorder() throws Exception {
        logIn("tools@example.com");
        KNPlatformDashboardActivity dashboard = open("toolset");
        assertTrue(texts(dashboard).contains("Picture compress"));
        tap(dashboard, "Screen recording");
        Intent intent = shadowOf(activity).getNextStartedService();
        // Earlier service starts are skipped until FxService's intent turns up. Intents without a
        // component are treated as not matching.
        while (!FxService.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = shadowOf(activity).getNextStartedService();
        }
        // A start from the tool must carry manual=true.
        assertTrue(intent.getBooleanExtra("manual", false));
        // startCommand(0, 1) passes flags 0 and start id 1.
        ServiceController<FxService> recorder = Robolectric.buildService(FxService.class, intent).create().startCommand(0, 1);
        WindowManager windows = (WindowManager) recorder.get().getSystemService(android.content.Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWindows = Shadow.extract(windows);
        Chronometer counter = null;
        // The service adds its views through the window manager, and the last Chronometer among
        // them is the on-screen counter.
        for (View view : shadowWindows.getViews()) {
            counter = view instanceof Chronometer ? (Chronometer) view : counter;
        }
        // The "REC 00:0" prefix means the counter shows under ten seconds of recording.
        assertTrue(counter.getText().toString().startsWith("REC 00:0"));
        counter.performClick();
        // Clicking the counter makes the service stop itself.
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        recorder.destroy();
        // Destroying the service removes the counter view from the window manager.
        assertFalse(shadowWindows.getViews().contains(counter));
    }

    @Test
    public void pictureCompressWritesASmallerCopyOfThePickedPicture() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Every fourth row is random noise and the rest stays black, so the PNG is large yet
        // compresses well. The fixed seed 6 keeps its size the same on every run.
        BufferedImage image = new BufferedImage(2600, 1800, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(6);
        for (int y = 0; y < 1800; y += 4) {
            for (int x = 0; x < 2600; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        File photo = new File(pictures, "photo.png");
        ImageIO.write(image, "png", photo);
        // This page opens a picker dialog over the main activity rather than starting a dashboard.
        send("kick9_cocos2dx_dashboard_method", "{\"page\":\"compressbitmap\"}");
        Dialog picker = ShadowDialog.getLatestDialog();
        // Picking the file by name closes the picker and writes the compressed copy at once.
        tap(picker.getWindow().getDecorView(), "photo.png");
        assertFalse(picker.isShowing());
        File copy = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo_small.jpg");
        assertTrue(copy.length() > 0 && copy.length() < photo.length());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy.getPath(), bounds);
        // The copy is 650 pixels wide, so the 2600-pixel source was scaled down by four.
        assertEquals(650, bounds.outWidth);
        // The toast ends with the copy's path and both sizes in whole kilobytes, using integer
        // division.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(copy.getPath() + " (" + copy.length() / 1024 + " KB, was "
                + photo.length() / 1024 + " KB)"));
    }

    @Test
    public void forumPagesLoadSignedUrlsAndTheGuestCallOpensTheAccountDialog() throws Exception {
        // An empty email logs in as a guest, which the forum URL carries as isguest=1.
        logIn("");
        KNPlatformDashboardActivity dashboard = open("gameforum");
        WebView web = all(dashboard.forumView.getFrameBound(), WebView.class).get(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith(Constants.FORUM_DOMAIN + "/api.php?") && url.contains("isguest=1"));
        // Fetching the URL from the stub server proves the signed request is accepted, because the
        // page names the signed-in player.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Signed in as Player"));
        }
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        Method method = bridge.getClass().getMethod("jsMethod", String.class);
        // Without the annotation, the WebView would not expose jsMethod to page script.
        assertNotNull(method.getAnnotation(JavascriptInterface.class));
        // Calls the method as the page's script would, which must show the account dialog after
        // the idle.
        method.invoke(bridge, "isguest");
        idle();
        assertTrue(dashboard.mProfileDialog.isShowing());
        // Closed with the back key, the dialog opens again on the next guest call.
        dashboard.mProfileDialog.onBackPressed();
        idle();
        method.invoke(bridge, "isguest");
        idle();
        assertTrue(dashboard.mProfileDialog.isShowing());

        // The static timer thread belongs to the current forum view, so it is captured before a
        // new view replaces it.
        Thread timer = ForumView.mPopCountTimeThread;
        String topic = server.state.base + "/forum/topic/tid/1";
        // The extra argument is spliced into the request JSON as the url field.
        dashboard = open("detailpage", "\"url\":\"" + topic + "\"");
        web = all(dashboard.forumView.getFrameBound(), WebView.class).get(0);
        assertEquals(topic, shadowOf(web).getLastLoadedUrl());
        // The new forum view's timer replaces the old one's.
        timer.join(3000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void listPageShowsRetryOnNetworkFailureAndRetryLoadsIt() throws Exception {
        logIn("retry@example.com");
        String domain = Constants.PF_DOMAIN;
        // Replacing the port with 1 makes the list load fail to connect. The domain is restored
        // before the retry so the retry reaches the stub server.
        Constants.PF_DOMAIN = domain.replace(":" + PlatformServer.PORT, ":1");
        KNPlatformDashboardActivity dashboard;
        try {
            dashboard = open("community");
        } finally {
            Constants.PF_DOMAIN = domain;
        }
        String retry = activity.getString(us.ixnovio.k3000000025.c3101000001.R.string.k9_retry_by_network_error);
        assertFalse(texts(dashboard).contains("Players' club"));
        tap(dashboard, retry);
        assertTrue(texts(dashboard).contains("Players' club"));
        // After a successful retry, the retry text is gone from the page.
        assertFalse(texts(dashboard).contains(retry));
    }

    @Test
    public void expiredLoginOnAListPageLogsOut() throws Exception {
        logIn("expired@example.com");
        // Expiring the stored token on the server makes the next list load answer as logged out.
        server.state.expireToken(PreferenceUtils.loadString(activity, "login_token", ""));
        KNPlatformDashboardActivity dashboard = open("rechargecenter");
        assertTrue(dashboard.isFinishing());
        // The logout clears login_token from preferences.
        assertEquals("", PreferenceUtils.loadString(activity, "login_token", ""));
    }

    /**
     * Instance shortcut that uses this test's main activity.
     */
    KNPlatformDashboardActivity open(String page, String... params) throws Exception {
        return open(activity, page, params);
    }

    public static KNPlatformDashboardActivity open(MainActivity activity, String page, String... params) throws Exception {
        // params[0] is a raw JSON fragment, such as "url":"...", appended after the page field.
        // Any further params are ignored.
        send("kick9_cocos2dx_dashboard_method", "{\"page\":\"" + page + "\"" + (params.length > 0 ? "," + params[0] : "") + "}");
        // Takes the next queued start, so an earlier unconsumed start would be returned instead of
        // the dashboard.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        KNPlatformDashboardActivity dashboard = Robolectric.buildActivity(KNPlatformDashboardActivity.class, intent).setup().get();
        idle();
        return dashboard;
    }

    public static List<String> texts(KNPlatformDashboardActivity dashboard) {
        List<String> texts = new ArrayList<String>();
        // Collects every TextView's text in depth-first order, including views that are not
        // visible.
        for (TextView text : all(dashboard.getWindow().getDecorView(), TextView.class)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /** Taps the first view that shows this text, as a user's tap reaches its clickable parent. */
    public static void tap(Object root, String text) throws Exception {
        tap(find(root, text));
    }

    /** Taps the view, or the nearest parent that listens for taps. */
    public static void tap(View v) throws Exception {
        // Climbs from the view until one has a click listener. The idle after the click lets
        // posted work finish.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** The first TextView under root (a view or an activity's window) that shows exactly this text. */
    public static TextView find(Object root, String text) {
        // Anything that is not a View is cast to Activity, and its window's decor view is
        // searched.
        View view = root instanceof View ? (View) root : ((android.app.Activity) root).getWindow().getDecorView();
        for (TextView candidate : all(view, TextView.class)) {
            if (candidate.getText().toString().equals(text)) {
                return candidate;
            }
        }
        // An AssertionError fails the test with the missing text in its message.
        throw new AssertionError("Nothing shows " + text);
    }

    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Pre-order traversal puts a matching root before its children, so callers' get(0) is the
        // outermost match.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
