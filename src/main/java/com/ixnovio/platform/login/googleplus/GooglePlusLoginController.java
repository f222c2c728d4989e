package com.ixnovio.platform.login.googleplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.ixnovio.platform.login.KNPlatformLoginActivity;

/**
 * Signs in to the platform with a Google+ account through the login activity's Google API client.
 */
public class GooglePlusLoginController {
    private static GooglePlusLoginController instance;

    public static synchronized GooglePlusLoginController getInstance() {
        if (instance == null) {
            instance = new GooglePlusLoginController();
        }
        return instance;
    }

    public void createGoogleClient(KNPlatformLoginActivity activity) {
    }

    /**
     * Signs in through Google+ from the login screen's SNS page, then logs in to the platform;
     * the login dialog's handler hears the outcome.
     */
    public void signIn(KNPlatformLoginActivity activity, Handler handler) {
    }

    public void onConnected(Activity activity, Bundle bundle) {
    }

    public void onConnectionFailed(Activity activity, ConnectionResult result) {
    }

    public void onConnectionSuspended(int cause) {
    }

    /**
     * Result of the sign-in resolution, request code 998.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }
}
