package com.ixnovio.platform.login.facebook;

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
     * Null until a login has started.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }
}
