/*
 * Drives a Twitter OAuth sign-in for the platform login dialog. getAccessToken builds a twitter4j
 * client on a worker thread, fetches a request token for the callback URL and opens its
 * authentication page in a browser, racing a 30-second timeout. When the browser redirects back,
 * handleOauthCallback exchanges the verifier for an access token, loads the user's profile into a
 * TwitterModel and passes it to submitUserInfo, which sends it to the platform server and stores
 * the returned login. The Twitter client and request token are static and the handler is stored by
 * getAccessToken, so the other two methods rely on getAccessToken having run first.
 */
package com.ixnovio.platform.login.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Single shared instance; the callback URL, client, token and handler it keeps persist across
 * login attempts.
 */
public class TwitterLoginController {
    private static final String TAG = "TwitterLoginController";
    private Handler handler;
    private static TwitterLoginController instance;
    /**
     * Timeout for obtaining the request token, in milliseconds (30000 ms = 30 s).
     */
    private long TIME_OUT_MILLIS = 30000;
    /**
     * Written by the worker thread and by the delayed handler task, so it is volatile to make each
     * side see the other's write.
     */
    private volatile boolean isRequesting = false;
    /**
     * Used both as the OAuth callback sent to Twitter and as the prefix that handleOauthCallback
     * requires of an incoming intent's URI, so both must agree.
     */
    private static String CALLBACK_URL;

    private TwitterModel model;

    /**
     * Static so the token fetched in getAccessToken is still there when the redirect arrives in
     * handleOauthCallback; a new getAccessToken call replaces it.
     */
    private static RequestToken requestToken;
    private static Twitter twitter;

    private final static String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";

    private TwitterLoginController() {
        // Built from the app id and chcode after a fixed prefix, so the redirect must come back
        // with exactly this URI to be accepted.
        CALLBACK_URL = "oauth://uskick9k" + KNPlatform.getInstance().getAppId()
                + "a" + KNPlatform.getInstance().getChcode();
    }

    /**
     * Creates the instance lazily; synchronized so concurrent first calls get the same object.
     */
    public static synchronized TwitterLoginController getInstance() {
        if (instance == null) {
            instance = new TwitterLoginController();
        }
        return instance;
    }

    public TwitterModel getModel() {
        return model;
    }

    /**
     * Stores the handler for the later steps, shows progress, then starts the token fetch and its
     * timeout; only whichever of the two finishes first acts.
     */
    public void getAccessToken(final Activity context, Handler handler) {
        this.handler = handler;
        if (handler != null) {
            handler.sendEmptyMessage(KNPlatformLoginDialog.SHOW_PROGRESS_DIALOG);
        }
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Consumer key and secret come from the platform's string resources, looked up by
                // name.
                ConfigurationBuilder cb = new ConfigurationBuilder();
                cb.setOAuthConsumerKey(KNPlatformResource.getInstance().getString(context, "k9_twitter_consumer_key"));
                cb.setOAuthConsumerSecret(KNPlatformResource.getInstance().getString(context, "k9_twitter_consumer_secret"));

                Configuration configuration = cb.build();
                TwitterFactory factory = new TwitterFactory(configuration);
                twitter = factory.getInstance();
                try {
                    // Network call, which is why this runs on a separate thread rather than the
                    // caller's.
                    requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                    // If the timeout already fired and cleared the flag, the token is kept but no
                    // browser is opened and nothing is shown.
                    if (isRequesting) {
                        isRequesting = false;
                        if (handler != null) {
                            handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS_DIALOG);
                        }

                        // The browser page ends by redirecting to CALLBACK_URL with an
                        // oauth_verifier query parameter, which arrives in handleOauthCallback.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
                    }
                } catch (TwitterException te) {
                    // Clearing the flag here stops the timeout task from also showing its toast.
                    isRequesting = false;
                    if (handler != null) {
                        handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS_DIALOG);
                    }
                    // The dialog is posted to the UI thread because this code runs on the worker
                    // thread.
                    try {
                        //弹出连接错误提醒窗口
                        context.runOnUiThread(new Runnable() {


                            @Override
                            public void run() {
                                CommonDialog dialog = new CommonDialog(context, KNPlatformResource.getInstance().getString(context, "k9_common_dialog_ok_text"), "",
                                        KNPlatformResource.getInstance().getString(context, "k9_twitter_connect_failed"), false);
                                dialog.show();
                            }

                        });

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    te.printStackTrace();

                }
            }

        });
        // The browser is opened only while this flag is still set. It is set before the worker
        // starts; the worker and the timeout below each clear it, so whichever reaches it first
        // acts and the other does nothing.
        isRequesting = true;
        thread.start();
        // The no-argument Handler binds to the calling thread's looper, so getAccessToken must be
        // called from a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Example: if the token arrives after 5 s, the flag is already false and this does
                // nothing; if it is still pending at 30 s, progress is hidden, a timeout toast
                // appears, and a later token result is ignored.
                if (isRequesting) {
                    if (handler != null) {
                        handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS_DIALOG);
                    }
                    isRequesting = false;
                    //连接超时
                    Toast.makeText(context, KNPlatformResource.getInstance()
                            .getString(context, "k9_twitter_connect_timeout"), Toast.LENGTH_SHORT).show();
                }
            }
        }, TIME_OUT_MILLIS);
    }

    /**
     * Does nothing for intents without data or whose URI does not start with CALLBACK_URL.
     */
    public void handleOauthCallback(final Activity activity, Intent intent) {
        Uri uri = intent.getData();
        if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
            // If the parameter is absent, getQueryParameter returns null and that is passed on to
            // the exchange.
            String verifier = uri.getQueryParameter(IEXTRA_OAUTH_VERIFIER);
            AccessToken accessToken;

            try {
                // The verifier from the callback query is exchanged for an access token. Any
                // failure here or in showUser is caught and shown as the connection failure, and
                // then no user info is submitted.
                accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                long userId = accessToken.getUserId();
                User user = twitter.showUser(userId);
                model = new TwitterModel();
                model.setBasicParams();
                model.setNickname(user.getName());
                model.setPuid(TextUtils.isEmpty(String.valueOf(user.getId())) ?
                        "null" : String.valueOf(user.getId()));
                // An empty profile image URL is sent as the literal string "null".
                model.setAvatarUrl(TextUtils.isEmpty(user.getProfileImageURL()) ?
                        "null" : user.getProfileImageURL());
                // Gender is fixed to OTHER because none is read from the profile.
                model.setGender(InfoUploadModel.GENDER.OTHER);
                // The same model object is handed to InfoUploadController, so the uid and token
                // that submitUserInfo later sets on it for a new account are visible there too.
                InfoUploadController.getInstance().setModel(model);
                submitUserInfo(activity, model);
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new CommonDialog(activity, KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text"), "",
                                KNPlatformResource.getInstance().getString(activity, "k9_twitter_connect_failed"), false).show();
                    }
                });
            }

        }
    }

    /**
     * Sends the model as a GET to model.toUrl() and handles the JSON reply; uses the handler
     * stored by getAccessToken for progress and dialog messages.
     */
    public void submitUserInfo(final Activity activity, TwitterModel model) {
        KLog.d(TAG, model.toUrl());
        handler.sendEmptyMessage(KNPlatformLoginDialog.SHOW_PROGRESS_DIALOG);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS_DIALOG);
                // On a network or HTTP error, progress is hidden and the generic request-error
                // dialog is shown.
                CommonDialog.onRequsetError(activity);
                error.printStackTrace();
            }
        };
        // The shared request queue; it is started after the request is added.
        RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance()
                .getRootActivity().getApplicationContext());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, model.toUrl(),
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS_DIALOG);
                KLog.i(TAG, response.toString());

                // Expected reply shape: {"status":{"error":..,"msg":..,...}}; without a status key
                // nothing further is done, though progress is already hidden.
                if (response.has("status")) {
                    JSONObject json = response.optJSONObject("status");
                    if (json.has("error") && json.has("msg")) {
                        // error 0 is success; any other value shows the server message.
                        if (json.optInt("error") == 0) {
                            String userId = json.optString("uid");
                            String nickName = json.optString("nickname");
                            String msg = json.optString("msg");
                            String loginToken = json.optString("login_token");
                            String expireTime_t1 = json.optString("expire_t1");
                            String session_id = json.optString("session_id");
                            String expireTime_t2 = json.optString("expire_t2");

                            if (json.has("user_state")) {

                                // user_state arrives as a string and is parsed to an int; parseInt
                                // throws if it is not numeric.
                                int user_stat = Integer.parseInt(json.optString("user_state"));
                                VariableManager.getInstance().setUserStat(user_stat);
                            }
                            // Saved under fixed keys; PullManager reads user_id and login_token
                            // back from these preferences for its polling requests.
                            PreferenceUtils.saveString(activity, "app_id",
                                    VariableManager.getInstance().getAppId());
                            PreferenceUtils.saveString(activity, "user_id", userId);
                            PreferenceUtils.saveString(activity, "nickname", nickName);
                            PreferenceUtils.saveString(activity, "login_token", loginToken);
                            PreferenceUtils.saveString(activity, "token_expire_time",
                                    expireTime_t1);
                            PreferenceUtils.saveString(activity, "message", msg);
                            PreferenceUtils.saveString(activity, "pid", KNInitConfiguration.twitterPid);

                            VariableManager.getInstance().setUserId(userId);
                            VariableManager.getInstance().setToken(loginToken);
                            VariableManager.getInstance().setNickname(nickName);
                            VariableManager.getInstance().setSessionId(session_id);
                            // expire_t2 is parsed with Long.valueOf, which throws if it is missing
                            // or not numeric.
                            VariableManager.getInstance().setSessionExpireTime(Long.valueOf(expireTime_t2));

                            // No isnew key means an existing account (login path); its presence
                            // means a new account (registration path).
                            if (!json.has("isnew")) {
                                KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                                PreferenceUtils.saveDashboardTabs();
                                if (callback != null) {
                                    callback.finishLogin(userId, nickName, session_id);
                                }
                                FirebaseAnalytics.onUserLogin(activity, userId);
                                if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("userid", userId);
                                    Kick9AdvertiseManager.getInstance().onLogin(map);
                                }
                                FirebaseAnalytics.onEvent(activity, "new_enter_kick9", null);
                                FirebaseAnalytics.onEvent(activity, "new_login_by_twitter", null);
                                // Existing accounts finish here by closing the login dialog.
                                handler.sendEmptyMessage(KNPlatformLoginDialog.DISMISS_DIALOG);
                            } else {
                                // New accounts keep the server's uid, token and nickname on the
                                // model for the information upload that follows.
                                model.setUserid(userId);
                                model.setToken(loginToken);
                                model.setNickname(nickName);
                                KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                                PreferenceUtils.saveDashboardTabs();
                                if (callback != null) {
                                    callback.finishLogin(userId, nickName, session_id);
                                }
                                FirebaseAnalytics.onUserRegister(activity, userId);
                                if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("userid", userId);
                                    map.put("username", nickName);
                                    Kick9AdvertiseManager.getInstance().onRegister(map);
                                }
                                FirebaseAnalytics.onEvent(activity, "new_register_by_twitter", null);
                                // Instead of dismissing, the dialog is asked to show the
                                // third-party info upload step.
                                handler.sendEmptyMessage(KNPlatformLoginDialog.POP_INFO_UPLOAD_FROM_THIRD_PARTY);
                            }
                        } else {
                            // Uses the server's msg when present, otherwise an empty string.
                            String errorMsg = "";
                            if (!TextUtils.isEmpty(json.optString("msg"))) {
                                errorMsg = json.optString("msg");
                            }
                            CommonDialog.onErrorCode(activity, errorMsg);
                        }
                    } else {
                        // status lacks error or msg, so the reply is treated as a server error.
                        CommonDialog.onServerError(activity);
                    }
                }
            }
        }, errorListener);

        // The shared queue is started after the request is added.
        mQueue.add(jsonObjectRequest);
        mQueue.start();
    }
}
