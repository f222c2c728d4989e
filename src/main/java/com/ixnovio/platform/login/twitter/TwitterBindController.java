/*
 * Binds a Twitter account to the stored platform account through the OAuth browser flow and a bind
 * request, and submitBind and fail also serve Google+ binds. getAccessToken gets a request token
 * on a worker thread and opens the browser. The browser returns to the callback URL, and the
 * activity that receives it must call handleOauthCallback. That method trades the verifier for an
 * access token, reads the Twitter user and calls submitBind. The client, the request token and the
 * handler are kept in the singleton between those two calls, so the callback must reach the same
 * process after getAccessToken.
 */
package com.ixnovio.platform.login.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.sns.SNS;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SdcardHelper;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.facebook.FacebookBindModel;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Binds a Twitter account to the logged-in platform account, from the dashboard's bind mode.
 */
public class TwitterBindController {
    private static final String TAG = "TwitterBindController";
    private static TwitterBindController instance;
    private Handler handler;
    /**
     * Set by getAccessToken and used again by handleOauthCallback; both stay null until
     * getAccessToken first runs.
     */
    private Twitter twitter;
    private RequestToken requestToken;

    public static synchronized TwitterBindController getInstance() {
        if (instance == null) {
            instance = new TwitterBindController();
        }
        return instance;
    }

    /** The login's callback URL with "bind" added, so the bind-mode dashboard receives it. */
    private static String callbackUrl() {
        // Built from the app id and the channel code: app id 12 and code 34 give the fixed prefix
        // followed by 12a34bind. handleOauthCallback accepts only URIs that start with this same
        // string.
        return "oauth://uskick9k" + KNPlatform.getInstance().getAppId() + "a"
                + KNPlatform.getInstance().getChcode() + "bind";
    }

    /**
     * The handler receives 11 and 12 around each network step.
     */
    public void getAccessToken(final Activity activity, final Handler handler) {
        // Kept for handleOauthCallback, which takes no handler parameter.
        this.handler = handler;
        // 12 is posted on both branches below, so every 11 is matched by one 12.
        handler.sendEmptyMessage(11);
        // Getting the request token is a network call, which Android refuses on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConfigurationBuilder cb = new ConfigurationBuilder();
                // The consumer key and secret are read from the app's string resources.
                cb.setOAuthConsumerKey(KNPlatformResource.getInstance().getString(activity, "k9_twitter_consumer_key"));
                cb.setOAuthConsumerSecret(KNPlatformResource.getInstance().getString(activity, "k9_twitter_consumer_secret"));
                twitter = new TwitterFactory(cb.build()).getInstance();
                try {
                    requestToken = twitter.getOAuthRequestToken(callbackUrl());
                    handler.sendEmptyMessage(12);
                    // The browser is started from the worker thread and opens the request token's
                    // authentication URL.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
                } catch (Exception e) {
                    handler.sendEmptyMessage(12);
                    // fail moves to the UI thread itself, so it can be called from this worker
                    // thread.
                    fail(activity, KNInitConfiguration.twitterPid, -1, e.getMessage());
                }
            }
        }).start();
    }

    public void handleOauthCallback(Activity activity, Intent intent) {
        Uri uri = intent.getData();
        // An intent without data, or whose URI lacks the callback prefix, is ignored.
        if (uri == null || !uri.toString().startsWith(callbackUrl())) {
            return;
        }
        try {
            // This runs on the calling thread. If getAccessToken has not run, twitter is null, and
            // the exception goes to fail like any other error.
            AccessToken accessToken = twitter.getOAuthAccessToken(requestToken,
                    uri.getQueryParameter("oauth_verifier"));
            User user = twitter.showUser(accessToken.getUserId());
            // The Facebook bind model carries the Twitter user, and pid tells the server which
            // party the user comes from.
            FacebookBindModel model = new FacebookBindModel();
            model.setBasicParams();
            model.setPid(KNInitConfiguration.twitterPid);
            model.setPuid(String.valueOf(user.getId()));
            model.setNickname(user.getName());
            // An empty profile image URL is sent as the text null.
            model.setAvatarUrl(TextUtils.isEmpty(user.getProfileImageURL()) ? "null" : user.getProfileImageURL());
            model.setGender(InfoUploadModel.GENDER.OTHER);
            // detail is null because only the Google+ listener receives it.
            submitBind(activity, handler, model, KNInitConfiguration.twitterPid, null);
        } catch (Exception e) {
            fail(activity, KNInitConfiguration.twitterPid, -1, e.getMessage());
        }
    }

    /**
     * Binds the third-party user of the model (pid names the party) to the stored account and
     * reports to that party's SNS listener; detail goes to a Google+ listener on success.
     */
    public void submitBind(final Activity activity, final Handler handler, FacebookBindModel model,
                           final String pid, final String detail) {
        // The bind uses the uid and token saved in preferences, and when none are saved both are
        // sent empty.
        model.setUid(PreferenceUtils.loadString(activity, "user_id", ""));
        model.setToken(PreferenceUtils.loadString(activity, "login_token", ""));
        handler.sendEmptyMessage(11);
        CustomVolleyRequest<JSONObject> request = new CustomVolleyRequest<JSONObject>(model.toUrl(),
                new HashMap<String, String>(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handler.sendEmptyMessage(12);
                KLog.d(TAG, response.toString());
                JSONObject obj = response.optJSONObject("status");
                // A reply without status, or without an error field, fails with code -1. A nonzero
                // error passes the server's code and decoded message, so error 2 with msg "a%20b"
                // reports 2 and "a b".
                if (obj == null || !obj.has("error")) {
                    fail(activity, pid, -1, "bad response");
                } else if (obj.optInt("error") != 0) {
                    fail(activity, pid, obj.optInt("error"), Uri.decode(obj.optString("msg")));
                } else {
                    String nickname = Uri.decode(obj.optString("nickname"));
                    // On success the server's uid and nickname replace the stored user, pid
                    // records which party the account is bound to, the account stops being weak,
                    // and SdcardHelper.removeWeakAccount runs.
                    PreferenceUtils.saveString(activity, "user_id", obj.optString("uid"));
                    PreferenceUtils.saveString(activity, "nickname", nickname);
                    PreferenceUtils.saveString(activity, "pid", pid);
                    VariableManager.getInstance().setUserId(obj.optString("uid"));
                    VariableManager.getInstance().setNickname(nickname);
                    VariableManager.getInstance().setWeakAccount(false);
                    SdcardHelper.removeWeakAccount(activity);
                    // Only the Twitter pid is checked; any other pid is handled as Google+.
                    if (pid.equals(KNInitConfiguration.twitterPid)) {
                        if (SNS.getInstance().getTwitterBindListener() != null) {
                            SNS.getInstance().getTwitterBindListener().onTwitterBindComplete();
                        }
                    } else if (SNS.getInstance().getGooglePlusBindListener() != null) {
                        SNS.getInstance().getGooglePlusBindListener().onGooglePlusBindComplete(detail);
                    }
                    // In the dashboard's bind mode the activity closes after a successful bind,
                    // just as fail closes it after a failed one.
                    if (KNPlatformDashboardActivity.isBindSNS) {
                        activity.finish();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(12);
                // A network error reports code -1 with Volley's message.
                fail(activity, pid, -1, error.getMessage());
            }
        });
        RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity()
                .getApplicationContext());
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * Reports a failed bind to the party's SNS listener, then closes the bind-mode dashboard or
     * shows the message. Google+ reports every failure as -1.
     */
    public void fail(final Activity activity, final String pid, final int code, final String message) {
        // Callers include getAccessToken's worker thread, and the dialog and the listeners are run
        // on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Error error = new Error();
                error.setCode(code);
                error.setMessage(message);
                if (pid.equals(KNInitConfiguration.twitterPid)) {
                    if (SNS.getInstance().getTwitterBindListener() != null) {
                        SNS.getInstance().getTwitterBindListener().onTwitterBindError(error);
                    }
                } else if (SNS.getInstance().getGooglePlusBindListener() != null) {
                    error.setCode(-1);
                    SNS.getInstance().getGooglePlusBindListener().onGooglePlusBindError(error);
                }
                // Outside bind mode the user sees the message in a dialog, which is empty when
                // there is no message.
                if (KNPlatformDashboardActivity.isBindSNS) {
                    activity.finish();
                } else {
                    CommonDialog.onErrorCode(activity, TextUtils.isEmpty(message) ? "" : message);
                }
            }
        });
    }
}
