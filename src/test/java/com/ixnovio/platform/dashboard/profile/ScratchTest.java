package com.ixnovio.platform.dashboard.profile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

import jp.cytatix.pocolondungeons.GameTestBase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class ScratchTest extends GameTestBase {
    @Test
    public void dump() throws Exception {
        ShadowLog.stream = System.out;
        logIn("p1@example.com");
        send("kick9_cocos2dx_dashboard_method", "{\"page\":\"userprofile\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        KNPlatformDashboardActivity dash = Robolectric.buildActivity(KNPlatformDashboardActivity.class, intent).setup().get();
        idle();
        dump(dash.getWindow().getDecorView(), "");
    }

    @Test
    public void msgs() throws Exception {
        logIn("p2@example.com");
        for (String page : new String[] {"systemmessage", "cschat"}) {
            send("kick9_cocos2dx_dashboard_method", "{\"page\":\"" + page + "\"}");
            Intent intent = shadowOf(activity).getNextStartedActivity();
            KNPlatformDashboardActivity dash = Robolectric.buildActivity(KNPlatformDashboardActivity.class, intent).setup().get();
            idle();
            System.out.println("=== " + page);
            dump(dash.getWindow().getDecorView(), "");
        }
    }

    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + " " + v.getVisibility());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
        }
    }
}
