/*
 * Drives the dashboard's game center through Robolectric against the platform server, using the
 * view helpers imported from DashboardJobsTest to find, tap and read views. Each test logs in,
 * changes the server's games, banners or domain only for the moment a page is opened, then asserts
 * on what the page shows and what it starts. Every such change is undone in a finally block right
 * after open returns, so later requests and later tests see the shared server state unchanged.
 * Detail pages are reached by calling the search box's item click listener directly; pick does
 * this with an adapter built just for the call.
 */
package jp.cytatix.pocolondungeons;

import static jp.cytatix.pocolondungeons.DashboardJobsTest.all;
import static jp.cytatix.pocolondungeons.DashboardJobsTest.find;
import static jp.cytatix.pocolondungeons.DashboardJobsTest.open;
import static jp.cytatix.pocolondungeons.DashboardJobsTest.tap;
import static jp.cytatix.pocolondungeons.DashboardJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.ui.AutoScrollImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import stub.server.PlatformServer;

/** The game center: its list, banners, search, install or open, detail page and retry. */
public class GameCenterJobsTest extends GameTestBase {

    @Test
    public void gameCenterShowsAPageOfGamesAndBannersAndInstallsOrOpensThem() throws Exception {
        // Each test uses its own email because accounts added to the static server stay there for
        // the whole run.
        logIn("games@example.com");
        List<Map<String, Object>> extra = new ArrayList<Map<String, Object>>();
        // Nine copies of the server's third game enlarge its list, so the page-size check below
        // shows the adapter stops at GAME_LIST_PAGE_NUM rows instead of holding every game.
        for (int i = 0; i < 9; i++) {
            // The LinkedHashMap copy keeps the template's key order and leaves the server's own
            // entry untouched when app_id and name are overwritten.
            Map<String, Object> game = new LinkedHashMap<String, Object>(server.state.games.get(2));
            // For i = 0 this gives "3900000000" and "Extra 0", so each copy has a distinct id.
            game.put("app_id", "390000000" + i);
            game.put("name", "Extra " + i);
            extra.add(game);
        }
        ResolveInfo installed = new ResolveInfo();
        installed.activityInfo = new ActivityInfo();
        installed.activityInfo.packageName = "us.ixnovio.k3000000031.c3101000001";
        installed.activityInfo.name = "Main";
        // Registering an activity for this action makes the package manager resolve it, so that
        // game counts as installed and its row offers Open while the others offer Install.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.ixnovio.k3000000031").addCategory(Intent.CATEGORY_DEFAULT), installed);
        // The copies are added only now and removed in the finally below; removeAll matches them
        // by map equality, which works because each has a distinct app_id.
        server.state.games.addAll(extra);
        KNPlatformDashboardActivity dashboard;
        try {
            dashboard = open(activity, "gamecenter");
        } finally {
            server.state.games.removeAll(extra);
        }
        ListView list = all(dashboard.getWindow().getDecorView(), ListView.class).get(0);
        // The banner carousel sits inside the list as a header row, so header views are subtracted
        // to count only game rows.
        assertEquals(Constants.GAME_LIST_PAGE_NUM, list.getAdapter().getCount() - list.getHeaderViewsCount());
        tap(dashboard, "Open");
        // Open launches the installed game through the action registered above rather than through
        // a market link.
        assertEquals("com.ixnovio.k3000000031", shadowOf(dashboard).getNextStartedActivity().getAction());
        tap(dashboard, "Install");
        // A game that is not installed is sent to the Play store by a market URI naming its
        // package.
        assertEquals("market://details?id=us.ixnovio.k3000000025.c3101000001",
                shadowOf(dashboard).getNextStartedActivity().getDataString());

        AutoScrollImageView banners = all(list, AutoScrollImageView.class).get(0);
        assertEquals(2, banners.getChildCount());
        // A down and an up at the same point one millisecond apart read as a tap on the current
        // banner; idle lets the game detail it opens load.
        banners.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        banners.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertTrue(texts(dashboard).contains("Build a port in the clouds."));
    }

    @Test
    public void searchOpensTheGameDetailWithItsTabs() throws Exception {
        logIn("search@example.com");
        // The first open fills the cache with the game list and banners and is finished before the
        // second open.
        open(activity, "gamecenter").finish();
        // The game list equals the cache and the banners changed: the carousel shows the new ones.
        Map<String, Object> removed = server.state.banners.remove(0);
        KNPlatformDashboardActivity dashboard;
        try {
            dashboard = open(activity, "gamecenter");
        } finally {
            server.state.banners.add(0, removed);
        }
        assertEquals(1, all(dashboard.getWindow().getDecorView(), AutoScrollImageView.class).get(0).getChildCount());
        AutoCompleteTextView search = all(dashboard.getWindow().getDecorView(), AutoCompleteTextView.class).get(0);
        // Typing a prefix starts the search box's filter; idle lets its result be published on the
        // main looper.
        search.setText("Puz");
        idle();
        // The suggestion list that the search box pops up, as a tap on its first entry reaches it.
        ListView suggestions = new ListView(dashboard);
        suggestions.setAdapter(search.getAdapter());
        // Only one game name matches the prefix "Puz".
        assertEquals(1, suggestions.getCount());
        // The listener gets the built list, position 0, a null view and id 0, so it has to read
        // the chosen name from the parent's adapter; pick below relies on the same path.
        search.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        idle();
        List<String> texts = texts(dashboard);
        assertTrue(texts.contains("Puzzle Garden") && texts.contains("Grow flowers by matching tiles."));
        // Opening the detail page leaves a single search box in the window rather than adding a
        // second one.
        assertEquals(1, all(dashboard.getWindow().getDecorView(), AutoCompleteTextView.class).size());
        View description = find(dashboard, "Grow flowers by matching tiles.");
        // The description text exists but stays hidden until its tab is chosen; the Rating tab
        // then hides it again and shows the rate button.
        assertFalse(description.isShown());
        tap(dashboard, "Description");
        assertTrue(description.isShown());
        tap(dashboard, "Rating");
        assertTrue(find(dashboard, "Rate on Google Play").isShown() && !description.isShown());
        tap(dashboard, "Rate on Google Play");
        // The rate button sends a market URI for the chosen game's package.
        assertEquals("market://details?id=us.ixnovio.k3000000042.c3101000001",
                shadowOf(dashboard).getNextStartedActivity().getDataString());

        // Another game's detail, first drawn from the cached one, keeps one set of screenshots.
        pick(dashboard, "Sky Harbor");
        idle();
        assertTrue(texts(dashboard).contains("Build a port in the clouds."));
        // Five image views in all scroll views is one set of screenshots; drawing the second
        // detail over the cached one must not leave the first game's images next to the new ones.
        assertEquals(5, screenshots(dashboard));
        // A game picked while this detail still loads: the dropped page's answer changes nothing.
        pick(dashboard, "Puzzle Garden");
        // Both picks run before idle, so both loads are in flight at once; the page must end on
        // the last game picked, whichever reply arrives last.
        pick(dashboard, "Sky Harbor");
        idle();
        assertTrue(texts(dashboard).contains("Build a port in the clouds."));
    }

    /** Picks the name in the page's search box, as a tap on that suggestion reaches it. */
    static void pick(KNPlatformDashboardActivity dashboard, String name) {
        AutoCompleteTextView search = all(dashboard.getWindow().getDecorView(), AutoCompleteTextView.class).get(0);
        ListView suggestions = new ListView(dashboard);
        // The one-entry adapter puts the name at position 0, the position passed to the listener
        // below.
        suggestions.setAdapter(new ArrayAdapter<String>(dashboard, 0, new String[] {name}));
        search.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
    }

    /**
     * Sums the ImageViews found under each ScrollView on the page.
     */
    static int screenshots(KNPlatformDashboardActivity dashboard) {
        int count = 0;
        for (ScrollView scroll : all(dashboard.getWindow().getDecorView(), ScrollView.class)) {
            count += all(scroll, ImageView.class).size();
        }
        return count;
    }

    @Test
    public void networkFailureShowsTheRetryViewAndRetryLoadsTheGames() throws Exception {
        logIn("offline@example.com");
        String domain = Constants.PF_DOMAIN;
        // Replacing the server's port with port 1 makes every request of this open fail to
        // connect; the domain is restored in finally so the retry below reaches the server.
        Constants.PF_DOMAIN = domain.replace(":" + PlatformServer.PORT, ":1");
        KNPlatformDashboardActivity dashboard;
        try {
            dashboard = open(activity, "gamecenter");
        } finally {
            Constants.PF_DOMAIN = domain;
        }
        View retryText = find(dashboard, activity.getString(us.ixnovio.k3000000025.c3101000001.R.string.k9_retry_by_network_error));
        // While the load has failed, no game list is built.
        assertTrue(all(dashboard.getWindow().getDecorView(), ListView.class).isEmpty());
        ((android.view.ViewGroup) retryText.getParent()).getChildAt(0).performClick();
        idle();
        assertTrue(texts(dashboard).contains("Sky Harbor"));
    }
}
