package com.ixnovio.platform.login.googleplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;

/**
 * Binds a Google+ account to the logged-in platform account, from the dashboard's bind mode.
 */
public class GooglePlusBindController {
    private static GooglePlusBindController instance;

    public static synchronized GooglePlusBindController getInstance() {
        if (instance == null) {
            instance = new GooglePlusBindController();
        }
        return instance;
    }

    public void createGoogleClient(KNPlatformDashboardActivity activity) {
    }

    /**
     * The handler receives 11 and 12 around each network step.
     */
    public void signIn(Activity activity, Handler handler) {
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
