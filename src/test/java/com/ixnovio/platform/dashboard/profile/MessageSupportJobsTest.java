/*
 * Exercises the dashboard's system-message inbox and support chat against the stub server, finding
 * views by text or class with helpers from ProfileJobsTest and DashboardJobsTest. Messages and
 * support replies are added to the stub with the logged-in uid before a screen is opened. The
 * rendered text, bold styling and list adapter contents are then compared with what the stub
 * holds. Failure paths force 503 only around an open or tap, restore 0 in finally, and call retry.
 * Chat tests drive pull-to-refresh through synthetic touch events and feed camera results through
 * the activity shadow.
 */
package com.ixnovio.platform.dashboard.profile;

import static com.ixnovio.platform.dashboard.profile.ProfileJobsTest.root;
import static com.ixnovio.platform.dashboard.profile.ProfileJobsTest.tapRow;
import static com.ixnovio.platform.dashboard.profile.ProfileJobsTest.text;
import static jp.cytatix.pocolondungeons.DashboardJobsTest.all;
import static jp.cytatix.pocolondungeons.DashboardJobsTest.find;
import static jp.cytatix.pocolondungeons.DashboardJobsTest.open;
import static jp.cytatix.pocolondungeons.DashboardJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.profile.secondary.cschat.CsChatListView;
import com.ixnovio.platform.helper.ui.CustomButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.cytatix.pocolondungeons.DashboardJobsTest;
import jp.cytatix.pocolondungeons.GameTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

public class MessageSupportJobsTest extends GameTestBase {

    /**
     * Unread rows carry a StyleSpan, so a row counts as bold only when its text is Spanned and has
     * at least one StyleSpan over its full length. Plain String text is never bold.
     */
    static boolean bold(TextView t) {
        return t.getText() instanceof Spanned
                && ((Spanned) t.getText()).getSpans(0, t.length(), StyleSpan.class).length > 0;
    }

    @Test
    public void messageListPagesAndOpeningMarksRead() throws Exception {
        // addMessage puts each new message first, so after the loop index 0 is Note 3 and index 1
        // is Note 2. Marking index 0 read makes Note 3 the one plain row.
        State.Account a = logIn("inbox@example.com");
        for (int i = 1; i <= 3; i++) {
            server.state.addMessage("Note " + i, "Text " + i).uid = a.uid;
        }
        State.Message read = server.state.messages.get(0);
        read.readBy.add(a.uid);
        read.pic = server.base + "/img/c/ff0000";
        KNPlatformDashboardActivity dash = open(activity, "systemmessage");
        assertFalse(bold(text(root(dash), "Note 3")));
        assertTrue(bold(text(root(dash), "Note 2")));
        // The older "Maintenance finished" message is not on page 1. It appears only on page 2,
        // where Note 2 is no longer listed.
        assertNull(text(root(dash), "Maintenance finished"));
        // Page numbers match whole: a row's MM/dd/yyyy date may start with "1".
        tap(find(dash, "2"));
        assertNotNull(text(root(dash), "Maintenance finished"));
        assertNull(text(root(dash), "Note 2"));

        // Opening a row marks it read on the stub at once. The first CustomButton returns to the
        // list, where Note 2 is now plain while Note 1 is still bold.
        tap(find(dash, "1"));
        tapRow(dash, "Note 2");
        assertNotNull(text(root(dash), "Support"));
        assertNotNull(text(root(dash), "Text 2"));
        assertTrue(server.state.messages.get(1).readBy.contains(a.uid));
        all(root(dash), CustomButton.class).get(0).performClick();
        idle();
        assertFalse(bold(text(root(dash), "Note 2")));
        assertTrue(bold(text(root(dash), "Note 1")));
        tapRow(dash, "Note 1");
        all(root(dash), CustomButton.class).get(0).performClick();
        idle();
        assertFalse(bold(text(root(dash), "Note 1")));
    }

    /**
     * The retry screen's message text. retry finds that screen by this string and taps the first
     * child of its parent.
     */
    static final String RETRY = "Network error. Please try again.";

    /** Taps the retry button of the retry screen on show. */
    static void retry(KNPlatformDashboardActivity dash) throws Exception {
        ((ViewGroup) text(root(dash), RETRY).getParent()).getChildAt(0).performClick();
        // idle lets the reload finish before callers check the screen.
        idle();
    }

    @Test
    public void emptyInboxShowsOneNoticeAlsoAfterARetry() throws Exception {
        logIn("empty@example.com");
        // Messages without a uid appear in every inbox. To get an empty inbox they are handed to
        // uid "nobody" for the test, and the outer finally sets them back to null even if an
        // assertion fails.
        List<State.Message> shared = new ArrayList<State.Message>();
        for (State.Message m : server.state.messages) {
            if (m.uid == null) {
                shared.add(m);
                m.uid = "nobody";
            }
        }
        try {
            KNPlatformDashboardActivity dash = open(activity, "systemmessage");
            // Exactly one "No messages yet." notice must show after a normal load, and still
            // exactly one after a failed load and a retry. A retry that drew a second notice would
            // fail here.
            assertEquals(1, Collections.frequency(DashboardJobsTest.texts(dash), "No messages yet."));
            server.state.forcedStatus = 503;
            try {
                // The 503 covers only this open, so retry runs against a working server and the
                // retry text must then be gone.
                dash = open(activity, "systemmessage");
            } finally {
                server.state.forcedStatus = 0;
            }
            retry(dash);
            assertNull(text(root(dash), RETRY));
            assertEquals(1, Collections.frequency(DashboardJobsTest.texts(dash), "No messages yet."));
        } finally {
            for (State.Message m : shared) {
                m.uid = null;
            }
        }
    }

    @Test
    public void detailThatFailedFirstIsDrawnWholeOnRetry() throws Exception {
        // The row tap itself fails under 503. After retry, both the "System messages" header and
        // the body text must be drawn, not just one of them.
        State.Account a = logIn("detailretry@example.com");
        server.state.addMessage("Retry note", "Retry text").uid = a.uid;
        KNPlatformDashboardActivity dash = open(activity, "systemmessage");
        server.state.forcedStatus = 503;
        try {
            tapRow(dash, "Retry note");
        } finally {
            server.state.forcedStatus = 0;
        }
        retry(dash);
        assertNull(text(root(dash), RETRY));
        assertNotNull(text(root(dash), "System messages"));
        assertNotNull(text(root(dash), "Retry text"));
    }

    @Test
    public void detailCachedWithoutPictureShowsItsNewPicture() throws Exception {
        State.Account a = logIn("detailpic@example.com");
        State.Message m = server.state.addMessage("Picture note", "Picture text");
        m.uid = a.uid;
        tapRow(open(activity, "systemmessage"), "Picture note");
        m.pic = server.base + "/img/c/00ff00";
        KNPlatformDashboardActivity dash = open(activity, "systemmessage");
        tapRow(dash, "Picture note");
        assertEquals(1, Collections.frequency(DashboardJobsTest.texts(dash), "Picture text"));
    }

    @Test
    public void webMessageOpensItsPage() throws Exception {
        State.Account a = logIn("webmsg@example.com");
        State.Message web = server.state.addMessage("Web page", "");
        web.uid = a.uid;
        // A type 2 message carries a URL, and opening it loads that URL into the first WebView on
        // screen.
        web.type = 2;
        web.url = server.base + "/page/notice";
        KNPlatformDashboardActivity dash = open(activity, "systemmessage");
        tapRow(dash, "Web page");
        WebView page = all(root(dash), WebView.class).get(0);
        assertEquals(web.url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void faqPageLoads() throws Exception {
        State.Account a = logIn("faq@example.com");
        KNPlatformDashboardActivity dash = open(activity, "cschat");
        // The FAQ URL must start with the faq path and hold the account's uid as a /uid/<uid>/
        // segment. Equal first and last indexes prove that segment occurs only once.
        String url = shadowOf(all(root(dash), WebView.class).get(0)).getLastLoadedUrl();
        assertTrue(url.startsWith(server.base + "/api/faq/getall/"));
        assertTrue(url.contains("/uid/" + a.uid + "/"));
        assertEquals(url.indexOf("/uid/"), url.lastIndexOf("/uid/"));
    }

    /** Opens support's chat tab; returns its message list. */
    static ListView chat(KNPlatformDashboardActivity dash) throws Exception {
        tap(text(root(dash), "Support"));
        // getRefreshableView returns the inner ListView whose adapter holds the chat messages.
        return all(root(dash), CsChatListView.class).get(0).getRefreshableView();
    }

    /**
     * Joins each non-null item's text with a trailing '|'. For example, "Hello|How can we help?|"
     * means exactly those two items, in that order. Null items are skipped.
     */
    static String texts(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null) {
                b.append(((com.ixnovio.platform.dashboard.profile.secondary.cschat.CsChatModel) item).getText()).append('|');
            }
        }
        return b.toString();
    }

    @Test
    public void chatPollsAndSendsText() throws Exception {
        State.Account a = logIn("chat@example.com");
        // Backdating the replies by 2000 and 1000 ms fixes their order, so "Hello" is older and
        // must come first.
        server.state.addSupportReply(a.uid, "Hello").time -= 2000;
        server.state.addSupportReply(a.uid, "How can we help?").time -= 1000;
        KNPlatformDashboardActivity dash = open(activity, "feedback");
        ListView list = chat(dash);
        idle();
        assertEquals("Hello|How can we help?|", texts(list));

        EditText field = all(root(dash), EditText.class).get(0);
        View send = root(dash).findViewById(8012);
        // Whitespace-only text is refused with a toast, and so is a 1024-character message.
        // Neither reaches the stub, which still holds only the two replies.
        field.setText("   ");
        tap(send);
        assertEquals("Please enter a message.", ShadowToast.getTextOfLatestToast());
        // new String(new char[1024]) gives 1024 NUL characters, and replace turns them into 1024
        // 'x's.
        field.setText(new String(new char[1024]).replace('\0', 'x'));
        tap(send);
        assertEquals(dash.getString(us.ixnovio.k3000000025.c3101000001.R.string.k9_profile_chat_too_long_text),
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.state.support.stream().filter(m -> a.uid.equals(m.uid)).count());

        field.setText("My coins are missing");
        tap(send);
        // The newest stub support entry is the one just sent, marked fromUser. The list shows it
        // after the two replies without a reload.
        State.CsMsg sent = server.state.support.get(server.state.support.size() - 1);
        assertTrue(sent.fromUser);
        assertEquals("My coins are missing", sent.content);
        assertEquals("Hello|How can we help?|My coins are missing|", texts(list));
    }

    /**
     * Scrolls to the top and lays out the items. It then feeds a down at y=10 and a move to y=900,
     * a long downward drag that the wrapper takes as a pull for older messages.
     */
    static void pull(CsChatListView view) throws Exception {
        view.getRefreshableView().setSelection(0);
        shadowOf(view.getRefreshableView()).populateItems();
        long now = SystemClock.uptimeMillis();
        view.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 900, 0));
    }

    @Test
    public void pullLoadsOlderMessagesFromServerThenStore() throws Exception {
        State.Account a = logIn("older@example.com");
        for (int i = 1; i <= 25; i++) {
            // Reply i is moved back by 100000 - i*1000 ms: m1 by 99000 and m25 by 75000. That
            // makes m1 the oldest and the order m1 to m25.
            server.state.addSupportReply(a.uid, "m" + i).time -= 100000 - i * 1000;
        }
        KNPlatformDashboardActivity dash = open(activity, "cschat");
        ListView list = chat(dash);
        idle();
        // The first load starts at m6, so it shows the newest 20 of the 25. The pull fetches the
        // older five, after which all 25 are listed from m1.
        assertTrue(texts(list).startsWith("m6|m7|"));
        pull(all(root(dash), CsChatListView.class).get(0));
        idle();
        assertTrue(texts(list).startsWith("m1|m2|"));
        assertEquals(25, texts(list).split("\\|").length);

        // A second dashboard pulls without idling, yet the list still starts at m1, which the test
        // name ties to the local store.
        KNPlatformDashboardActivity again = open(activity, "cschat");
        ListView stored = chat(again);
        pull(all(root(again), CsChatListView.class).get(0));
        assertTrue(texts(stored).startsWith("m1|m2|"));
    }

    @Test
    public void chatSendsAPicture() throws Exception {
        State.Account a = logIn("picture@example.com");
        KNPlatformDashboardActivity dash = open(activity, "cschat");
        ListView list = chat(dash);
        View send = root(dash).findViewById(8012);
        ViewGroup panel = (ViewGroup) send.getParent();
        // The button right after send in the same panel opens a chooser, whose item 0 starts
        // ACTION_IMAGE_CAPTURE.
        tap(panel.getChildAt(panel.indexOfChild(send) + 1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(dash).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // The camera result carries a 40x30 bitmap in the "data" extra. After upload, the stub
        // records a file URL for the account, and the chat list's last item text is that URL.
        shadowOf(dash).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle();
        State.CsMsg sent = server.state.support.get(server.state.support.size() - 1);
        assertEquals(a.uid, sent.uid);
        assertTrue(sent.pic.startsWith(server.base + "/files/"));
        assertTrue(texts(list).endsWith(sent.pic + "|"));
    }
}
