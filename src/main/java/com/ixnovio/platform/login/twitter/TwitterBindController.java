package com.ixnovio.platform.login.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

/**
 * Binds a Twitter account to the logged-in platform account, from the dashboard's bind mode.
 */
public class TwitterBindController {
    private static TwitterBindController instance;

    public static synchronized TwitterBindController getInstance() {
        if (instance == null) {
            instance = new TwitterBindController();
        }
        return instance;
    }

    /**
     * The handler receives 11 and 12 around each network step.
     */
    public void getAccessToken(Activity activity, Handler handler) {
    }

    public void handleOauthCallback(Activity activity, Intent intent) {
    }
}
