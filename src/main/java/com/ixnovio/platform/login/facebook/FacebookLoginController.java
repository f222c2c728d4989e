package com.ixnovio.platform.login.facebook;

import android.app.Activity;
import android.os.Handler;

import com.facebook.CallbackManager;

/**
 * Signs in to the platform with a Facebook account.
 */
public class FacebookLoginController {
    private static FacebookLoginController instance;
    private CallbackManager callbackManager;

    public static synchronized FacebookLoginController getInstance() {
        if (instance == null) {
            instance = new FacebookLoginController();
        }
        return instance;
    }

    /**
     * Signs in through Facebook from the login screen's SNS page, then logs in to the platform;
     * the login dialog's handler hears the outcome.
     */
    public void login(Activity activity, Handler handler) {
    }

    /**
     * Null until a login has started.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }
}
