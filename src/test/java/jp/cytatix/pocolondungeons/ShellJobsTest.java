/*
 * Calls the static entry points of MainActivity and the lib helpers the way native game code does,
 * on the running MainActivity from the base class. Results are checked through Robolectric shadows
 * of system services, through started intents, and through the native log. The areas covered are
 * local notifications, push alert dialogs, the embedded web view, sharing intents, game services,
 * a line-based socket protocol against a local ServerSocket, location, the cipher, storage and
 * device information. Calls that answer on other threads are waited on with awaitNative, which
 * polls the native log while idling the main looper.
 */
package jp.cytatix.pocolondungeons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.gms.games.Games;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

import jp.cytatix.pocolondungeons.lib.GRCipher;
import jp.cytatix.pocolondungeons.lib.GRCopyPasteBoard;
import jp.cytatix.pocolondungeons.lib.GRDeviceInfo;
import jp.cytatix.pocolondungeons.lib.GRFriendInvite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWifiInfo;

/** The game shell's static entry points, called as the native game calls them on a running MainActivity. */
public class ShellJobsTest extends GameTestBase {

    @Test
    public void localNotificationIsScheduledFiredAndCancelled() throws Exception {
        // Arguments are message, delay in seconds and notification id; the id also becomes the
        // alarm's request code, which countAlarms matches.
        MainActivity.showLocalNotification("Stamina is full", 60, 3);
        MainActivity.showLocalNotification("Event starts", 120, 5);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The earliest alarm is the 60-second one; requiring more than 55 seconds leaves room for
        // time that passed since scheduling.
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertTrue(first.triggerAtTime > System.currentTimeMillis() + 55000);

        // Firing the alarm posts the notification under id 3 with the scheduled message as its
        // text.
        alarms.fireAlarm(first);
        idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Stamina is full", shadowOf(notifications).getNotification(3).extras.getString("android.text"));

        // Cancelling id 5 removes only the alarm whose request code is 5.
        MainActivity.cancelLocalNotification(5);
        assertEquals(0, countAlarms(alarms, 5));
        MainActivity.showLocalNotification("Event starts", 120, 13);
        // cancelAll has to clear every alarm left, including the one just added under id 13.
        MainActivity.cancelAllLocalNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private static int countAlarms(ShadowAlarmManager alarms, int id) {
        int n = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Matches on the pending intent's request code, which showLocalNotification sets to
            // the notification id.
            n += shadowOf(alarm.operation).getRequestCode() == id ? 1 : 0;
        }
        return n;
    }

    @Test
    public void pushAlertOpensTheGameOrCloses() throws Exception {
        // The alert activity reads its message from the intent extra and shows it in an
        // AlertDialog.
        AlertDialog dialog = pushAlert("Your raid starts");
        assertEquals("Your raid starts", shadowOf(dialog).getMessage());
        DialogActivity alert = (DialogActivity) dialog.getOwnerActivity();
        // The negative button reopens the game with new-task and clear-top flags.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent game = shadowOf(alert).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, game.getFlags());

        // A later alert in the same process still answers its own buttons.
        dialog = pushAlert("Closing");
        alert = (DialogActivity) dialog.getOwnerActivity();
        // This manager allows everything except exit, which it turns into a SecurityException
        // carrying the status, so System.exit cannot end the JVM; the old manager is restored in
        // finally.
        SecurityManager keep = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(keep);
        }
        // The positive button exits with status 0 and finishes the alert without starting the
        // game.
        assertEquals("exit 0", exit);
        assertTrue(alert.isFinishing());
        assertNull(shadowOf(alert).getNextStartedActivity());
    }

    private AlertDialog pushAlert(String message) {
        Intent intent = new Intent(activity, DialogActivity.class).putExtra("message", message);
        DialogActivity alert = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        // The alert's window is flagged to show over the lock screen.
        assertTrue((alert.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void webViewShowsPageCallsNativeScrollsGoesBackAndIsRemoved() throws Exception {
        // Scrolling is turned off before the view is made, so the new web view has no vertical
        // scroll bar.
        MainActivity.scrollEnable(false);
        // Arguments are url, post data, then x, y, width and height, which become the left and top
        // margins and the size of the layout params.
        MainActivity.showWebView("https://example.com/news", "", 10, 20, 300, 400);
        WebView web = MainActivity.m_webView;
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
        LinearLayout.LayoutParams place = (LinearLayout.LayoutParams) web.getLayoutParams();
        assertArrayEquals(new int[] {10, 20, 300, 400}, new int[] {place.leftMargin, place.topMargin, place.width, place.height});
        // The view only counts as shown once the page load callbacks have run.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        assertTrue(web.isShown());
        assertFalse(web.isVerticalScrollBarEnabled());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Links with the api-popolo scheme are kept from loading; for webviewCall the text inside
        // the outer braces goes to native, so {"gift":7} arrives as "gift":7.
        assertTrue(client.shouldOverrideUrlLoading(web, "api-popolo://webviewCall{\"gift\":7}"));
        assertTrue(nativeCalls().contains("webviewCallCpp \"gift\":7"));
        // Any other api-popolo link is also kept from loading, while ordinary web links load
        // normally.
        assertTrue(client.shouldOverrideUrlLoading(web, "api-popolo://other{1}"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/news/2"));

        shadowOf(web).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back goes back in the web view when it can and is consumed either way, so the activity
        // does not finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Showing a page with post data removes and destroys the old view, and the new view gets
        // no loadUrl call.
        MainActivity.showWebView("https://example.com/form", "name=poco", 0, 0, 200, 200);
        assertNull(web.getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(shadowOf(MainActivity.m_webView).getLastLoadedUrl());
        // removeWebView clears the static field as well.
        MainActivity.removeWebView();
        assertNull(MainActivity.m_webView);
    }

    @Test
    public void urlsMailSharingAndFriendInviteStartTheirApps() throws Exception {
        MainActivity.launchUrl("https://example.com/a");
        assertEquals("https://example.com/a", started().getDataString());
        // openBrowser joins the url and the query with '?'.
        MainActivity.openBrowser("https://example.com/b", "id=1");
        assertEquals("https://example.com/b?id=1", started().getDataString());
        // The text is percent-decoded, so "Join%20me" becomes "Join me" in a mailto SENDTO intent.
        MainActivity.sendMail("Join%20me");
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Join me", mail.getStringExtra(Intent.EXTRA_TEXT));

        // An activity that takes plain-text sends is registered for that package; sendMessage
        // targets it when the package resolves and opens the url otherwise.
        ResolveInfo line = new ResolveInfo();
        line.activityInfo = new ActivityInfo();
        line.activityInfo.name = "jp.naver.line.android.activity.SelectChatActivity";
        line.activityInfo.packageName = "jp.naver.line.android";
        line.activityInfo.applicationInfo = new ApplicationInfo();
        line.activityInfo.applicationInfo.packageName = "jp.naver.line.android";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), line);
        MainActivity.sendMessage("https://example.com/line", "jp.naver.line.android", "Play with me");
        Intent share = started();
        assertEquals(line.activityInfo.name, share.getComponent().getClassName());
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
        MainActivity.sendMessage("https://example.com/other", "com.other.app", "Play with me");
        assertEquals("https://example.com/other", started().getDataString());

        // Invite type 0 goes by mail, 1 through the chat package registered above, and 2 through a
        // web share link whose text has its space encoded as '+'.
        GRFriendInvite.sendInviteMessage(0, "Code 42");
        assertEquals(Intent.ACTION_SENDTO, started().getAction());
        GRFriendInvite.sendInviteMessage(1, "Code 42");
        assertEquals("jp.naver.line.android", started().getComponent().getPackageName());
        GRFriendInvite.sendInviteMessage(2, "Code 42");
        assertEquals("https://twitter.com/intent/tweet?text=Code+42", started().getDataString());
    }

    private Intent started() throws Exception {
        // idle runs work posted to the main thread before the next started intent is popped.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void playGamesSignInAchievementsAndScores() throws Exception {
        String board = "us.ixnovio.k3000000025c3201000001.leaderboard";
        // The game starts signed in; after signOut, submitScore and unlockAchievement leave no
        // trace in Games.
        assertTrue(activity.isSignedIn());
        activity.signOut();
        MainActivity.submitScore(900);
        MainActivity.unlockAchievement("ach-signed-out");
        assertNull(Games.Leaderboards.getScore(board));
        assertFalse(Games.Achievements.isUnlocked("ach-signed-out"));
        MainActivity.gameServicesSignIn(0);
        idle();
        assertTrue(activity.isSignedIn());

        MainActivity.showAchievements(0);
        // showAchievements starts its screen for result with request code 5001.
        assertEquals(5001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        MainActivity.submitScore(1200);
        assertEquals(Long.valueOf(1200), Games.Leaderboards.getScore(board));
        // The step count is compared with the value read just before, so steps added by earlier
        // tests don't matter.
        int steps = Games.Achievements.getSteps("ach-steps");
        MainActivity.incrementAchievement("ach-steps", 3);
        assertEquals(steps + 3, Games.Achievements.getSteps("ach-steps"));
        MainActivity.unlockAchievement("ach-unlock");
        MainActivity.sendActivity("ach-by-id");
        // The int overload maps 3 to a fixed achievement id, the last id checked below.
        MainActivity.sendActivity(3);
        for (String id : new String[] {"ach-unlock", "ach-by-id", "CgkIlYna2-AcEAIQAw"}) {
            assertTrue(id, Games.Achievements.isUnlocked(id));
        }
    }

    @Test
    public void socketConnectsSendsEmitsReceivesAndCloses() throws Exception {
        // Port 0 picks a free port; the socket listens on loopback only with a backlog of 1.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The server thread sends one JSON line, echoes every line it receives until "3:::bye",
        // then sends one last line and closes the connection.
        new Thread(() -> {
            try (Socket client = server.accept()) {
                PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                out.println("4:::{\"room\":1}");
                for (String line; (line = in.readLine()) != null && !line.equals("3:::bye"); ) {
                    out.println(line);
                }
                out.println("7:::kicked");
            } catch (Exception e) {
                // the test fails on what did not arrive
            }
        }).start();
        // Host and port are passed as strings; connecting reaches native as SocketIOonConnect.
        MainActivity.SocketIOConnect("localhost", String.valueOf(server.getLocalPort()));
        awaitNative("SocketIOonConnect");
        awaitNative("SocketIOonMessage {\"room\":1}");
        assertTrue(MainActivity.SocketIOsend("hello"));
        awaitNative("SocketIOonMessage hello");
        assertTrue(MainActivity.SocketIOemit("chat", "hi all"));
        awaitNative("SocketIOonEventMessage chat hi all");
        MainActivity.SocketIOsend("bye");
        // The server's last line reaches native as SocketIOonError, and the closed connection as
        // SocketIOonClose.
        awaitNative("SocketIOonError");
        awaitNative("SocketIOonClose");
        server.close();
    }

    @Test
    public void refusedSocketConnectionReachesNativeAsError() throws Exception {
        // Binding and then closing leaves a port no one listens on, so the connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        MainActivity.SocketIOConnect("localhost", String.valueOf(closed.getLocalPort()), "/game");
        awaitNative("SocketIOonError");
        assertFalse(nativeCalls().contains("SocketIOonConnect"));
        // Close is called even though the connection never opened.
        MainActivity.SocketIOClose();
    }

    private static void awaitNative(String line) throws Exception {
        // Up to 50 idle rounds, about 30 seconds at roughly 600 ms each, then a final check whose
        // message lists every native call.
        for (int i = 0; i < 50 && !nativeCalls().contains(line); i++) {
            idle();
        }
        assertTrue(line + " in " + nativeCalls(), nativeCalls().contains(line));
    }

    @Test
    public void locationReachesNativeOnlyWithAProvider() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager location = shadowOf(manager);
        // With every provider off, opening the service reports neither enabled nor authorized.
        for (String provider : manager.getAllProviders()) {
            location.setProviderEnabled(provider, false);
        }
        MainActivity.openGPSService();
        assertFalse(MainActivity.isEnabledGPSService());
        assertFalse(MainActivity.isAuthorizedGPSService());

        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With the network provider on, opening reports the last known fix to native at once,
        // formatted with six decimals, so 35.5 becomes 35.500000.
        location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(35.5, 139.25));
        MainActivity.openGPSService();
        assertTrue(MainActivity.isEnabledGPSService());
        assertTrue(nativeCalls().contains("didUpdateToLocation 35.500000 139.250000"));
        // Waits up to one second for the update listener to be registered, since it may appear
        // only after openGPSService returns.
        for (int i = 0; i < 50 && location.getLocationUpdateListeners().isEmpty(); i++) {
            Thread.sleep(20);
        }
        location.simulateLocation(fix(34.75, 135.5));
        awaitNative("didUpdateToLocation 34.750000 135.500000");

        MainActivity.closeGPSService();
        // Closing the service removes the update listener.
        assertTrue(location.getLocationUpdateListeners().isEmpty());
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void cipherRoundTripsWithBothOverloadsAndFailsOnBadKey() {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        byte[] plain = "save data".getBytes(StandardCharsets.UTF_8);
        // Mode 0 seals and mode 1 opens; the 9-byte text comes out as 16 bytes.
        byte[] sealed = GRCipher.crypt(0, plain, key, iv);
        assertEquals(16, sealed.length);
        // The String overload gives the same bytes for the same UTF-8 key, iv and text.
        assertArrayEquals(sealed, GRCipher.crypt(0, "save data", "0123456789abcdef", "fedcba9876543210"));
        assertArrayEquals(plain, GRCipher.crypt(1, sealed, key, iv));
        // A 5-byte key makes crypt return a single zero byte instead of throwing.
        assertArrayEquals(new byte[1], GRCipher.crypt(0, plain, "short".getBytes(StandardCharsets.UTF_8), iv));
    }

    @Test
    public void storagePathIsMadeAndDownloadsNeedMountedRoom() {
        String dir = GRFileUtility.getFullPathFileName("download");
        // The path is the app's external files directory with a trailing slash, and the named
        // subfolder is created inside it.
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath() + "/", dir);
        assertTrue(new File(dir, "download").isDirectory());
        // Downloads are refused until external storage is mounted, and Long.MAX_VALUE bytes never
        // fit.
        assertFalse(GRFileUtility.checkDownloadable(1024));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(GRFileUtility.checkDownloadable(1024));
        assertFalse(GRFileUtility.checkDownloadable(Long.MAX_VALUE));
    }

    @Test
    public void deviceInfoClipboardAndScreen() throws Exception {
        String uuid = GRDeviceInfo.generateUUID();
        // With no registration id stored the token is empty; once the preference holds one, that
        // id is returned.
        assertEquals("", GRDeviceInfo.generateDeviceToken("launch"));
        activity.getGcmPreferences(activity).edit().putString(MainActivity.PROPERTY_REG_ID, "reg-1").commit();
        assertEquals("reg-1", GRDeviceInfo.generateDeviceToken("launch"));
        // The hash is 32 lowercase hex characters.
        assertTrue(GRDeviceInfo.generateDeviceHash(uuid).matches("[0-9a-f]{32}"));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The first Android ID read is kept under mac_key, so a later, changed ID still returns
        // a1b2c3.
        assertEquals("a1b2c3", GRDeviceInfo.getMacAddress("mac_key"));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "changed");
        assertEquals("a1b2c3", GRDeviceInfo.getMacAddress("mac_key"));
        // No Android ID and no MAC address from Wi-Fi: the call gives up and leaves Wi-Fi as it was.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo noMac = ShadowWifiInfo.newInstance();
        shadowOf(noMac).setMacAddress(null);
        shadowOf(wifi).setConnectionInfo(noMac);
        wifi.setWifiEnabled(true);
        // The lookup runs on a daemon thread with a 5-second join, so a hang fails the assertion
        // below instead of blocking the run.
        Thread lookup = new Thread(() -> GRDeviceInfo.getMacAddress("wifi_key"));
        lookup.setDaemon(true);
        lookup.start();
        lookup.join(5000);
        assertFalse(lookup.isAlive());
        assertTrue(wifi.isWifiEnabled());

        GRCopyPasteBoard.copy("FRIEND-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FRIEND-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        MainActivity.setApplicationCanSleep(false);
        // setApplicationCanSleep(false) sets the keep-screen-on window flag and true clears it.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        MainActivity.setApplicationCanSleep(true);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
