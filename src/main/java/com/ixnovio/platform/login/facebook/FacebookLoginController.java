/*
 * Runs a Facebook sign-in to the platform: login registers a Facebook callback and starts the
 * read-permission login, a success fetches the Graph profile in getProfileInfo, and that profile
 * becomes a TwitterModel that submitUserInfo sends to the platform login URL. submitUserInfo is
 * also used by other providers, so it takes its activity, handler, model and pid as arguments
 * instead of reading the fields. On success it stores the session in preferences and
 * VariableManager, notifies the LOGIN callback and reports analytics. It then tells the handler
 * whether to open the info-upload page or close the dialog. The activity and handler fields are
 * overwritten by each login, so the latest call owns the Graph callback's dialogs.
 */
package com.ixnovio.platform.login.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.login.twitter.TwitterModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Signs in to the platform with a Facebook account.
 */
public class FacebookLoginController {
    private static final String TAG = "FacebookLoginController";
    /**
     * Single shared instance, created on first use by getInstance; its fields persist from one
     * login to the next.
     */
    private static FacebookLoginController instance;
    /**
     * The Facebook SDK delivers the login result through a CallbackManager's onActivityResult, so
     * the host activity is expected to pass its results to the one returned by getCallbackManager.
     */
    private CallbackManager callbackManager;
    /**
     * Set by login and read later by getProfileInfo, its Graph callback and showDialog.
     */
    private Activity activity;
    private Handler handler;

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
        this.activity = activity;
        this.handler = handler;
        // A new manager per call, so results forwarded to it reach only the callback registered
        // just below.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        getProfileInfo();
                    }

                    @Override
                    public void onCancel() {
                        showDialog("k9_common_dialog_cancel_text");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        KLog.d(TAG, "onError " + exception.getMessage());
                        // Uses the field rather than the login parameter, so the dialog goes to
                        // whichever activity the latest login set.
                        CommonDialog.onServerError(FacebookLoginController.this.activity);
                    }
                });
        // All three permissions are requested at once, though the Graph request below reads only
        // id, name and gender.
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList("public_profile", "email", "user_friends"));
    }

    private void getProfileInfo() {
        // Progress is shown before the asynchronous Graph call and hidden first thing in its
        // callback, whatever the outcome.
        handler.sendEmptyMessage(KNPlatformLoginDialog.SHOW_PROGRESS_DIALOG);
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS_DIALOG);
                        // A null object means the profile could not be read; the Facebook session
                        // is logged out so the next attempt asks again instead of reusing the
                        // token.
                        if (jsonObject == null) {
                            LoginManager.getInstance().logOut();
                            showDialog("k9_facebook_failed_get_data");
                            return;
                        }
                        // The raw profile is cached as JSON, e.g.
                        // {"id":"123","name":"Ann","gender":"female"}.
                        PreferenceUtils.saveString(activity, "facebook_detail", jsonObject.toString());
                        // optString gives an empty string for a missing field, so a missing id,
                        // name or gender becomes "".
                        String puid = jsonObject.optString("id");
                        TwitterModel model = new TwitterModel();
                        model.setBasicParams();
                        model.setPid(KNInitConfiguration.facebookPid);
                        model.setPuid(puid);
                        model.setNickname(jsonObject.optString("name"));
                        model.setAvatarUrl("http://graph.facebook.com/" + puid + "/picture");
                        String gender = jsonObject.optString("gender");
                        // Only exactly male or female map to their values; anything else,
                        // including "" from a missing field or "Male", since equals is
                        // case-sensitive, maps to OTHER.
                        model.setGender(gender.equals("male") ? InfoUploadModel.GENDER.MALE
                                : gender.equals("female") ? InfoUploadModel.GENDER.FEMALE
                                : InfoUploadModel.GENDER.OTHER);
                        // The controller keeps this same object, so the user id, token and
                        // nickname that submitUserInfo sets on it for a new user reach the
                        // info-upload flow too.
                        InfoUploadController.getInstance().setModel(model);
                        submitUserInfo(activity, handler, model, KNInitConfiguration.facebookPid);
                    }
                });
        // fields limits the /me response to the three keys the callback reads.
        Bundle para = new Bundle();
        para.putString("fields", "id,name,gender");
        request.setParameters(para);
        request.executeAsync();
    }

    /**
     * text is a resource key looked up through KNPlatformResource; the dialog gets an OK label and
     * an empty second label.
     */
    private void showDialog(String text) {
        new CommonDialog(activity,
                KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_ok_text"), "",
                KNPlatformResource.getInstance().getString(activity, text), false).show();
    }

    /**
     * Logs in to the platform as the third-party user of the model (pid names the party). The
     * handler gets 11 and 12 around the request, then 13 for a returning user or 7 (info upload)
     * for a new one.
     */
    public void submitUserInfo(final Activity activity, final Handler handler, final TwitterModel model,
                               final String pid) {
        // Both the response and the error listener send the hide message first, so every request
        // ends with progress hidden.
        handler.sendEmptyMessage(KNPlatformLoginDialog.SHOW_PROGRESS_DIALOG);
        // A GET with every parameter in the URL built by model.toUrl; no body is sent.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, model.toUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS_DIALOG);
                        KLog.i(TAG, response.toString());
                        JSONObject json = response.optJSONObject("status");
                        // A status object lacking error or msg counts as a malformed reply and
                        // shows the generic server error rather than a server message.
                        if (json == null || !json.has("error") || !json.has("msg")) {
                            CommonDialog.onServerError(activity);
                            return;
                        }
                        if (json.optInt("error") != 0) {
                            CommonDialog.onErrorCode(activity, TextUtils.isEmpty(json.optString("msg"))
                                    ? "" : json.optString("msg"));
                            return;
                        }
                        String userId = json.optString("uid");
                        String nickName = json.optString("nickname");
                        String loginToken = json.optString("login_token");
                        String sessionId = json.optString("session_id");
                        // user_state is applied only when present, as an int parsed from its
                        // string form.
                        if (json.has("user_state")) {
                            VariableManager.getInstance().setUserStat(Integer.parseInt(json.optString("user_state")));
                        }
                        // The session is written to preferences and to VariableManager before any
                        // callback or handler message, so listeners already see the new user.
                        PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
                        PreferenceUtils.saveString(activity, "user_id", userId);
                        PreferenceUtils.saveString(activity, "nickname", nickName);
                        PreferenceUtils.saveString(activity, "login_token", loginToken);
                        PreferenceUtils.saveString(activity, "token_expire_time", json.optString("expire_t1"));
                        PreferenceUtils.saveString(activity, "message", json.optString("msg"));
                        PreferenceUtils.saveString(activity, "pid", pid);
                        VariableManager.getInstance().setUserId(userId);
                        VariableManager.getInstance().setToken(loginToken);
                        VariableManager.getInstance().setNickname(nickName);
                        VariableManager.getInstance().setSessionId(sessionId);
                        VariableManager.getInstance().setSessionExpireTime(Long.valueOf(json.optString("expire_t2")));
                        // isnew is tested by presence, not by value: a reply that carries isnew
                        // with any value, even 0, counts as a registration.
                        boolean isNew = json.has("isnew");
                        if (isNew) {
                            model.setUserid(userId);
                            model.setToken(loginToken);
                            model.setNickname(nickName);
                        }
                        PreferenceUtils.saveDashboardTabs();
                        KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance()
                                .getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                        // The game's login callback, if registered, gets the user before the
                        // dialog moves on or closes.
                        if (callback != null) {
                            callback.finishLogin(userId, nickName, sessionId);
                        }
                        // Advertising events fire only in PRODUCTION server mode, while the
                        // analytics below fire in every mode.
                        if (KNPlatform.getInstance().getConfiguration().getServerMode()
                                == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("userid", userId);
                            if (isNew) {
                                map.put("username", nickName);
                                Kick9AdvertiseManager.getInstance().onRegister(map);
                            } else {
                                Kick9AdvertiseManager.getInstance().onLogin(map);
                            }
                        }
                        if (isNew) {
                            FirebaseAnalytics.onUserRegister(activity, userId);
                            // Event names carry the pid, so each provider reports its own register
                            // and login events.
                            FirebaseAnalytics.onEvent(activity, "new_register_by_" + pid, null);
                            handler.sendEmptyMessage(KNPlatformLoginDialog.POP_INFO_UPLOAD_FROM_THIRD_PARTY);
                        } else {
                            FirebaseAnalytics.onUserLogin(activity, userId);
                            FirebaseAnalytics.onEvent(activity, "new_enter_kick9", null);
                            FirebaseAnalytics.onEvent(activity, "new_login_by_" + pid, null);
                            handler.sendEmptyMessage(KNPlatformLoginDialog.DISMISS_DIALOG);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS_DIALOG);
                        CommonDialog.onRequsetError(activity);
                    }
                });
        // The queue comes from the root activity's application context, whose lifetime is not tied
        // to the login activity.
        RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity()
                .getApplicationContext());
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * Null until a login has started.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }
}
