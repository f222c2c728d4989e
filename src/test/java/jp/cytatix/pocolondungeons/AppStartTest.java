/*
 * Checks what the main activity's launch in GameTestBase leaves behind. The engine's GL surface
 * sits inside the content view, and the platform holds the activity as its root. Native init has
 * stored the us region and sandbox mode and pointed every platform domain at the sandbox host.
 */
package jp.cytatix.pocolondungeons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.PreferenceUtils;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;

public class AppStartTest extends GameTestBase {

    @Test
    public void mainActivityStartsWithEngineNativeLibraryAndPlatform() {
        View surface = Cocos2dxGLSurfaceView.getInstance();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The surface may be nested inside other views, so ancestry is checked rather than direct
        // childhood.
        assertTrue(isInside(surface, content));
        assertSame(activity, KNPlatform.getInstance().getRootActivity());
        // The build mode comes from the game's native library, loaded through lib_name.
        assertEquals(GRUtility.BuildMode.RELEASE, GRUtility.getBuildMode());
    }

    @Test
    public void initFromNativePointsPlatformAtSandboxHost() {
        assertTrue(KNPlatform.getInstance().isInit());
        assertEquals("us", PreferenceUtils.loadString(activity, "region", ""));
        assertEquals("sandbox", PreferenceUtils.loadString(activity, "server_mode", ""));
        String host = activity.getString(us.ixnovio.k3000000025.c3101000001.R.string.k9_sandbox_host);
        // Each domain constant must equal the sandbox host exactly, so any appended path or port
        // would fail.
        for (String domain : new String[] {Constants.PF_DOMAIN, Constants.PF_LOGIN_DOMAIN, Constants.CHARGE_DOMAIN,
                Constants.OPEN_PF_DOMAIN, Constants.FORUM_DOMAIN, Constants.CHAT_DOMAIN}) {
            assertEquals(host, domain);
        }
    }

    private static boolean isInside(View view, ViewGroup group) {
        // Climbs the parents starting from the view itself. The loop ends at the first parent that
        // is not a View, which the top of the hierarchy has.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == group) {
                return true;
            }
        }
        return false;
    }
}
