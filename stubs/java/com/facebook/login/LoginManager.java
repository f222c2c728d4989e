// Stand-in for the Facebook Android SDK's login manager: signs in the stand-in user in-process and reports to the last registered callback on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Graph;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored and only the last callback is kept; the SDK binds each
        // callback to its manager.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Keeps the current token's user and adds the permissions asked for. */
    private void logIn(final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken current = AccessToken.getCurrentAccessToken();
                Set<String> granted = new HashSet<String>(permissions);
                String userId;
                if (current != null) {
                    // Earlier permissions are kept with the new ones and no dialog is shown, so
                    // onCancel and onError never run.
                    granted.addAll(current.getPermissions());
                    userId = current.getUserId();
                } else {
                    userId = Graph.standInUser();
                }
                AccessToken token = new AccessToken("token-" + userId + "-" + System.nanoTime(), userId, granted);
                AccessToken.setCurrentAccessToken(token);
                if (callback != null) {
                    callback.onSuccess(new LoginResult());
                }
            }
        });
    }
}
