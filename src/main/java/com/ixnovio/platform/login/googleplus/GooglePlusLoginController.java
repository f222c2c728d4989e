/*
 * Signs in with Google+ through the login activity, which owns the client's connection callbacks
 * and forwards them here. signIn sets isSigningIn and connects, or goes straight to onConnected
 * when already connected. onConnected turns the current person into a TwitterModel, hands it to
 * InfoUploadController and sends it through FacebookLoginController.submitUserInfo, which does the
 * platform login and all handler messages. isSigningIn limits each sign-in to one login or one
 * failure dialog, and createGoogleClient must run before signIn.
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
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.facebook.FacebookLoginController;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.login.twitter.TwitterModel;

/**
 * Signs in to the platform with a Google+ account through the login activity's Google API client.
 */
public class GooglePlusLoginController {
    private static final String TAG = "GooglePlusLoginController";
    private static GooglePlusLoginController instance;
    private GoogleApiClient googleApiClient;
    /**
     * Kept from signIn because the activity calls onConnected without a handler.
     */
    private Handler handler;
    /**
     * True only between signIn and the first connection result that uses or clears it.
     */
    private boolean isSigningIn = false;

    public static synchronized GooglePlusLoginController getInstance() {
        if (instance == null) {
            instance = new GooglePlusLoginController();
        }
        return instance;
    }

    public void createGoogleClient(KNPlatformLoginActivity activity) {
        googleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(activity)
                .addOnConnectionFailedListener(activity).build();
    }

    /**
     * Signs in through Google+ from the login screen's SNS page, then logs in to the platform;
     * the login dialog's handler hears the outcome.
     */
    public void signIn(KNPlatformLoginActivity activity, Handler handler) {
        this.handler = handler;
        isSigningIn = true;
        // An already connected client goes straight to the login instead of waiting for a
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
        // Cleared first so reconnects after a finished login, e.g. from onConnectionSuspended, do
        // nothing.
        isSigningIn = false;
        Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
        TwitterModel model = new TwitterModel();
        model.setBasicParams();
        model.setPid(KNInitConfiguration.googlePlusPid);
        model.setPuid(person.getId());
        model.setNickname(person.getDisplayName());
        // Only id and display name come from the person: the avatar URL is the literal string
        // "null" and gender is always OTHER.
        model.setAvatarUrl("null");
        model.setGender(InfoUploadModel.GENDER.OTHER);
        // Stored before the platform login so that a new user's ids, which submitUserInfo sets on
        // this same object, reach the info-upload flow.
        InfoUploadController.getInstance().setModel(model);
        // The Google+ pid passed here decides the stored pid and the analytics event names.
        FacebookLoginController.getInstance().submitUserInfo(activity, handler, model,
                KNInitConfiguration.googlePlusPid);
    }

    public void onConnectionFailed(Activity activity, ConnectionResult result) {
        KLog.d(TAG, "onConnectionFailed " + result.getErrorCode());
        if (isSigningIn) {
            isSigningIn = false;
            // Failures outside a sign-in are only logged.
            CommonDialog.onRequsetError(activity);
        }
    }

    public void onConnectionSuspended(int cause) {
        googleApiClient.connect();
    }

    /**
     * Result of the sign-in resolution, request code 998.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every other case clears the flag, including RESULT_OK while a connection is already
        // under way, whose onConnected then returns at once.
        if (resultCode == Activity.RESULT_OK && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        } else {
            isSigningIn = false;
        }
    }

    public void onDestroy() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }
}
