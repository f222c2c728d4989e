/*
 * Checks three parts of the app on their own under Robolectric: the push receiver, the logo video
 * activity and the LTV bridge functions. Each test calls the real receiver, listeners or functions
 * by hand and reads the outcome from Robolectric shadows or from the static sentConversions list.
 */
package jp.cytatix.pocolondungeons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.Map;

import jp.cytatix.pocolondungeons.lib.GRVideoActivity;
import jp.peldeVan.android.LtvManager;
import jp.peldeVan.android.ane.PeldeVanContext;
import jp.peldeVan.android.ane.bridge.LtvBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import us.ixnovio.k3000000025.c3101000001.R;

@RunWith(RobolectricTestRunner.class)
public class StandaloneJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void remotePushShowsNotificationOnlyWhilePushPreferenceIsOn() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New dungeon open");

        // No "push" preference exists yet, so a missing preference must count as on and one
        // notification is posted.
        new RemotePushReceiver().onReceive(context, push);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("New dungeon open",
                shadowOf(manager).getAllNotifications().get(0).extras.getString("android.text"));

        // Cancelling first means the later size of 0 shows that the second delivery posted
        // nothing.
        manager.cancelAll();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("push", false).commit();
        new RemotePushReceiver().onReceive(context, push);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void logoVideoFindsRawResourcePlaysAndFinishesWhenDone() {
        Intent intent = new Intent(context, GRVideoActivity.class).putExtra("VIDEO_NAME", "logo.mp4");
        GRVideoActivity activity = Robolectric.buildActivity(GRVideoActivity.class, intent).create().get();

        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        // Relies on the view tree: the content root's first child is a RelativeLayout whose first
        // child is the VideoView.
        VideoView video = (VideoView) ((RelativeLayout) root.getChildAt(0)).getChildAt(0);
        // The expected path uses R.raw.logo, not the "logo.mp4" name from the extra.
        assertEquals("android.resource://" + context.getPackageName() + "/" + R.raw.logo,
                shadowOf(video).getVideoPath());
        assertFalse(activity.isFinishing());
        // The listeners get a null player; preparing must start playback without finishing, and
        // only completion finishes the activity.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertFalse(activity.isFinishing());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ltvFunctionsSendConversionsWithAndWithoutTag() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Overrides getActivity so the bridge functions receive a real Robolectric activity.
        FREContext air = new PeldeVanContext() {
            @Override
            public Activity getActivity() {
                return activity;
            }
        };
        LtvBridge bridge = new LtvBridge();
        // The list is static, so entries left by an earlier test would shift the indexes checked
        // below.
        LtvManager.sentConversions.clear();

        // stage=3 is added before the first send; it must appear on the first conversion and not
        // on the second, so a send uses up the added parameters.
        bridge.new AddParamFunction().call(air, new FREObject[] {new FREObject("stage"), new FREObject("3")});
        bridge.new SendLtvConversionFunction().call(air, new FREObject[] {new FREObject(120)});
        // The amounts 120 and 480 go in as numbers and must come out as the strings "120" and
        // "480" under "pay"; only the tagged send adds "item".
        bridge.new SendLtvConversionWithTagFunction().call(air, new FREObject[] {new FREObject(480), new FREObject("gem_pack")});

        assertEquals(2, LtvManager.sentConversions.size());
        Map<String, String> first = LtvManager.sentConversions.get(0);
        assertEquals("3", first.get("stage"));
        assertEquals("120", first.get("pay"));
        assertFalse(first.containsKey("item"));
        Map<String, String> second = LtvManager.sentConversions.get(1);
        assertEquals("gem_pack", second.get("item"));
        assertEquals("480", second.get("pay"));
        assertFalse(second.containsKey("stage"));
    }
}
