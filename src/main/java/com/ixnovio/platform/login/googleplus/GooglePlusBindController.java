/*
 * Binds a Google+ identity through the dashboard activity, which owns the client's connection
 * callbacks and forwards them here. signIn sets isSigningIn and then connects, or goes straight to
 * onConnected when already connected. onConnected reads the current person, saves a small JSON
 * detail and sends a FacebookBindModel through TwitterBindController.submitBind. The flag lets
 * connection callbacks act only for a sign-in the user started, and only once. createGoogleClient
 * must run before signIn or any callback, since they all use the client.
 */
package com.ixnovio.platform.login.googleplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.login.facebook.FacebookBindModel;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.login.twitter.TwitterBindController;

import org.json.JSONObject;

/**
 * Binds a Google+ account to the logged-in platform account, from the dashboard's bind mode.
 */
public class GooglePlusBindController {
    private static GooglePlusBindController instance;
    private GoogleApiClient googleApiClient;
    private Handler handler;
    /**
     * True from signIn until the first onConnected or onConnectionFailed; callbacks arriving while
     * it is false do nothing.
     */
    private boolean isSigningIn = false;

    public static synchronized GooglePlusBindController getInstance() {
        if (instance == null) {
            instance = new GooglePlusBindController();
        }
        return instance;
    }

    public void createGoogleClient(KNPlatformDashboardActivity activity) {
        // The activity itself is the listener, so it must pass onConnected, onConnectionFailed and
        // onConnectionSuspended on to this controller.
        googleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(activity)
                .addOnConnectionFailedListener(activity).build();
    }

    /**
     * The handler receives 11 and 12 around each network step.
     */
    public void signIn(Activity activity, Handler handler) {
        this.handler = handler;
        isSigningIn = true;
        // An already connected client goes straight to the bind instead of waiting for a
        // connection callback.
        if (googleApiClient.isConnected()) {
            onConnected(activity, null);
        } else {
            googleApiClient.connect();
        }
    }

    public void onConnected(Activity activity, Bundle bundle) {
        if (!isSigningIn) {
            return;
        }
        // Cleared before any work, so a later reconnect, e.g. from onConnectionSuspended, does not
        // bind again.
        isSigningIn = false;
        Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
        String detail;
        try {
            // Detail looks like {"id":"1","displayName":"Ann"}; if building it throws, an empty
            // string is saved and sent instead.
            detail = new JSONObject().put("id", person.getId()).put("displayName", person.getDisplayName()).toString();
        } catch (Exception e) {
            detail = "";
        }
        PreferenceUtils.saveString(activity, "googleplus_detail", detail);
        FacebookBindModel model = new FacebookBindModel();
        model.setBasicParams();
        model.setPid(KNInitConfiguration.googlePlusPid);
        model.setPuid(person.getId());
        model.setNickname(person.getDisplayName());
        // Only id and display name come from the person: the avatar URL is the literal string
        // "null" and gender is always OTHER.
        model.setAvatarUrl("null");
        model.setGender(InfoUploadModel.GENDER.OTHER);
        TwitterBindController.getInstance().submitBind(activity, handler, model,
                KNInitConfiguration.googlePlusPid, detail);
    }

    public void onConnectionFailed(Activity activity, ConnectionResult result) {
        if (isSigningIn) {
            isSigningIn = false;
            // The failure is reported through TwitterBindController with the Google+ pid and the
            // connection error code.
            TwitterBindController.getInstance().fail(activity, KNInitConfiguration.googlePlusPid,
                    result.getErrorCode(), "Google+ connection failed");
        }
    }

    public void onConnectionSuspended(int cause) {
        // Reconnects after any suspension; with isSigningIn already false the resulting
        // onConnected returns at once.
        googleApiClient.connect();
    }

    /**
     * Result of the sign-in resolution, request code 998.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result leaves isSigningIn as it was.
        if (resultCode == Activity.RESULT_OK && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    public void onDestroy() {
        // The check covers a destroy before createGoogleClient ever ran.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }
}
