/*
 * Binds a Facebook account to the signed-in platform user through one shared instance. A login
 * call registers a Facebook login callback and asks for read permissions. On success,
 * getProfileInfo fetches the Graph "me" profile and builds a bind model from it plus the stored
 * user id and token. submitUserInfo sends that model to the server; on a zero error code it saves
 * the returned account data, posts the raw profile in the background and tells the SNS bind
 * listener. Each failure goes through onFacebookBindError and then either finishes the activity,
 * when KNPlatformDashboardActivity.isBindSNS is set, or shows a dialog.
 */
package com.ixnovio.platform.login.facebook;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.api.sns.SNS;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SdcardHelper;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the state of the latest login call (activity, handlers, callback manager, model) in fields
 * that the later async steps read, so a new login call replaces what any earlier flow was using.
 */
public class FacebookBindController {
    private static final String TAG = "FacebookBindController";
    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static FacebookBindController facebook;
    /**
     * Activity from the latest login call; used for preferences, dialogs and finishing when a bind
     * ends.
     */
    private Activity context;
    private FacebookBindModel model;
    /**
     * Gets message 11 just before each profile or bind request and 12 when that request returns,
     * on success and on error alike.
     */
    private Handler handler;
    /**
     * Set only by the four-argument login; when it is non-null it gets a message with what = 1
     * after a successful bind.
     */
    private Handler mHandler;
    /**
     * Replaced on each login call; the Facebook SDK delivers the login result to the registered
     * callback only when the activity result is passed to this manager.
     */
    private CallbackManager callbackManager;
    private SNS.FacebookBindListener bindListener = null;

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public static synchronized FacebookBindController getInstance() {
        if (facebook == null) {
            facebook = new FacebookBindController();
        }
        return facebook;
    }

    private FacebookBindController() {
    }

    /**
     * Returns null until login has been called at least once.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Stores the activity and handler, registers a fresh callback on a new CallbackManager, then
     * starts the Facebook login. Success leads to getProfileInfo; error and cancel report a code
     * and close the flow.
     */
    public void login(Activity context, Handler handler) {
        this.handler = handler;
        this.context = context;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        KLog.d(TAG, "onSuccess");
                        getProfileInfo();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        KLog.d(TAG, "onError");
                        // Code -1005 carries the SDK's own exception message to the bind listener.
                        onFacebookBindError(-1005, exception.getMessage());

                        // In dashboard bind mode the activity is closed with no dialog; otherwise
                        // a generic server-error dialog is shown.
                        if (KNPlatformDashboardActivity.isBindSNS)
                            context.finish();
                        else
                            CommonDialog.onServerError(context);
                    }

                    @Override
                    public void onCancel() {
                        KLog.d(TAG, "onCancel");
                        // Cancellation is reported as code -1000 with the text "cancelled".
                        onFacebookBindError(-1000, "cancelled");

                        if (KNPlatformDashboardActivity.isBindSNS)
                            context.finish();
                        else {
                            try {
                                // Shows a dialog built from the OK text and the cancel text
                                // resources. Any exception from building or showing it is printed
                                // and dropped, so a cancel never throws out of the callback.
                                new CommonDialog(
                                        context,
                                        KNPlatformResource
                                                .getInstance()
                                                .getString(
                                                        context,
                                                        "k9_common_dialog_ok_text"),
                                        "",
                                        KNPlatformResource
                                                .getInstance()
                                                .getString(
                                                        context,
                                                        "k9_common_dialog_cancel_text"),
                                        false).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        // Asks for the same three read permissions in both login overloads; the profile request
        // below relies on the token these grant.
        LoginManager.getInstance().logInWithReadPermissions(context,
                Arrays.asList("public_profile", "email", "user_friends"));
    }

    /**
     * Same flow as the two-argument login, but it also stores the change handler that is told of a
     * successful bind, plus a listener.
     */
    public void login(Activity context, Handler handler, Handler changeHandler,
                      SNS.FacebookBindListener bindListener) {
        this.handler = handler;
        this.mHandler = changeHandler;
        this.context = context;
        this.bindListener = bindListener;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        KLog.d(TAG, "onSuccess");
                        getProfileInfo();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        KLog.d(TAG, "onError");
                        onFacebookBindError(-1005, exception.getMessage());

                        if (KNPlatformDashboardActivity.isBindSNS)
                            context.finish();
                        else
                            CommonDialog.onServerError(context);
                    }

                    @Override
                    public void onCancel() {
                        KLog.d(TAG, "onCancel");
                        onFacebookBindError(-1000, "cancelled");

                        if (KNPlatformDashboardActivity.isBindSNS)
                            context.finish();
                        else {
                            try {
                                new CommonDialog(
                                        context,
                                        KNPlatformResource
                                                .getInstance()
                                                .getString(
                                                        context,
                                                        "k9_common_dialog_ok_text"),
                                        "",
                                        KNPlatformResource
                                                .getInstance()
                                                .getString(
                                                        context,
                                                        "k9_common_dialog_cancel_text"),
                                        false).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(context,
                Arrays.asList("public_profile", "email", "user_friends"));
    }


    /**
     * Does nothing when there is no current access token. In that case no message is sent to the
     * handler and no listener is called.
     */
    public void getProfileInfo() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            // Sends 11 before the async Graph call; the callback always sends 12 first, whatever
            // the result.
            handler.sendEmptyMessage(11);
            GraphRequest request = GraphRequest.newMeRequest(accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject jsonObject,
                                GraphResponse response) {
                            handler.sendEmptyMessage(12);
                            if (jsonObject != null) {
                                // Caches the raw profile JSON. onFacebookBindComplete later hands
                                // it to the listener, and onFacebookBindError clears it.
                                PreferenceUtils.saveString(context,
                                        "facebook_detail",
                                        jsonObject.toString());
                                KLog.d(TAG, jsonObject.toString());

                                String puid = jsonObject.optString("id");
                                String nickname = jsonObject.optString("name");

                                model = new FacebookBindModel();
                                model.setBasicParams();
                                // optString returns "" for a missing key, so an absent id or name
                                // is stored as the literal text "null" rather than left empty.
                                model.setPuid(TextUtils.isEmpty(puid) ? "null"
                                        : puid);
                                model.setNickname(TextUtils
                                        .isEmpty(nickname) ? "null" : nickname);
                                // Stores the whole GraphResponse text, not only the JSON object;
                                // postFacebookUserInfo later Base64-encodes this value.
                                model.setUserInfo(response.toString());

                                // User id and login token come from preferences and default to ""
                                // when nothing is stored, so the request is still sent without
                                // them.
                                String uid = PreferenceUtils.loadString(context,
                                        "user_id", "");
                                String token = PreferenceUtils.loadString(
                                        context, "login_token", "");
                                model.setUid(uid);
                                model.setToken(token);

                                String avatarUrl = "http://graph.facebook.com/" + puid + "/picture";
                                model.setAvatarUrl(avatarUrl);

                                String gender = jsonObject.optString("gender");
                                // Only the exact strings "male" and "female" are matched. Any
                                // other value, including "" for a missing field, maps to OTHER.
                                if (gender.equals("male")) {
                                    model.setGender(InfoUploadModel.GENDER.MALE);
                                } else if (gender.equals("female")) {
                                    model.setGender(InfoUploadModel.GENDER.FEMALE);
                                } else {
                                    model.setGender(InfoUploadModel.GENDER.OTHER);
                                }

                                submitUserInfo(context, model);
                            } else {
                                // The Graph callback gave no object, so the failure is reported as
                                // -1 "User Null" and the flow ends the same way as a login error.
                                onFacebookBindError(-1, "User Null");

                                if (KNPlatformDashboardActivity.isBindSNS)
                                    context.finish();
                                else {
                                    try {
                                        new CommonDialog(
                                                context,
                                                KNPlatformResource
                                                        .getInstance()
                                                        .getString(
                                                                context,
                                                                "k9_common_dialog_ok_text"),
                                                "",
                                                KNPlatformResource
                                                        .getInstance()
                                                        .getString(
                                                                context,
                                                                "k9_facebook_failed_get_data"),
                                                false).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                    });
            Bundle para = new Bundle();
            // Lists the profile fields the Graph request asks for; the code above reads only id,
            // name and gender from them.
            para.putString("fields",
                    "id,email,first_name,gender,last_name,link,locale,name,timezone,updated_time");
            request.setParameters(para);
            // Runs the request off the calling thread; the callback above fires later with the
            // JSON, or with null on failure.
            GraphRequest.executeBatchAsync(request);
        }
    }

    /**
     * Sends the bind model to the server. All data is in the URL built by toUrl, and the parameter
     * map stays empty. The outcome is split into success, server error code, malformed status and
     * transport error.
     */
    public void submitUserInfo(final Activity context, FacebookBindModel model) {
        KLog.d(TAG, model.toUrl());
        handler.sendEmptyMessage(11);
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Sends 12 to balance the 11 sent above, even when the request fails at the
                // transport level.
                handler.sendEmptyMessage(12);
                error.printStackTrace();
                onFacebookBindError(-1, error.getMessage());

                if (KNPlatformDashboardActivity.isBindSNS)
                    FacebookBindController.this.context.finish();
                else
                    CommonDialog.onRequsetError(context);
            }
        };
        Map<String, String> map = new HashMap<String, String>();
        CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(),
                map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handler.sendEmptyMessage(12);
                KLog.d(TAG, response.toString());
                // A response without a "status" object only sends 12: no listener is called, no
                // dialog is shown and the activity stays open.
                if (response.has("status")) {
                    JSONObject obj = response.optJSONObject("status");

                    // optInt gives 0 when "error" is missing, but that case never reaches the
                    // success branch because both keys are checked next.
                    int error = obj.optInt("error");
                    // A status that lacks "error" or "msg" is treated as a malformed reply and
                    // reported as -1, with whatever msg is present (possibly "").
                    if ((obj.has("error")) && (obj.has("msg"))) {
                        com.ixnovio.platform.api.Error err = new com.ixnovio.platform.api.Error();
                        err.setCode(error);
                        err.setMessage(obj.optString("msg"));

                        // Error code 0 means the bind was accepted; any other code is passed
                        // through to the listener unchanged.
                        if (obj.optInt("error") == 0) {
                            Message msg = new Message();
                            msg.what = 1;
                            if (FacebookBindController.this.mHandler != null) {
                                FacebookBindController.this.mHandler
                                        .sendMessage(msg);
                            }

                            String getuid = obj.optString("uid");
                            // The server returns the nickname and message URL-encoded, so they are
                            // decoded before storing; for example "A%20B" becomes "A B".
                            String nickname = Uri.decode(obj.optString("nickname"));
                            String info = Uri.decode(obj.optString("msg"));

                            // Persists the server's view of the account so that later sessions
                            // start as this user, including the Facebook pid from the init
                            // configuration.
                            PreferenceUtils.saveString(context,
                                    "app_id",
                                    VariableManager.getInstance()
                                            .getAppId());
                            PreferenceUtils.saveString(context,
                                    "user_id", getuid);
                            PreferenceUtils.saveString(context,
                                    "nickname", nickname);
                            PreferenceUtils.saveString(context,
                                    "message", info);
                            PreferenceUtils.saveString(context,
                                    "pid",
                                    KNInitConfiguration.facebookPid);
                            VariableManager.getInstance().setUserId(
                                    getuid);
                            VariableManager.getInstance().setNickname(nickname);
                            // Clears the weak-account mark both in memory and, a few lines below,
                            // on the SD card.
                            VariableManager.getInstance().setWeakAccount(false);

                            String token = PreferenceUtils.loadString(
                                    context, "login_token", "");
                            // Uses the uid returned by the server instead of the one sent in the
                            // request; the token is reloaded from preferences.
                            FacebookPostModel postModel = new FacebookPostModel();
                            postModel.setPuid(model.getPuid());
                            postModel.setUid(getuid);
                            postModel.setBasicParams();
                            postModel.setUserInfo(model.getUserInfo());
                            postModel.setToken(token);
                            // Runs without waiting: completion is reported right after it is
                            // queued, and its result never reaches the listener.
                            postFacebookUserInfo(context, postModel);
                            SdcardHelper.removeWeakAccount(context);

                            // Notifies the listener before the activity is finished, while the
                            // cached profile is still readable.
                            onFacebookBindComplete();
                            if (KNPlatformDashboardActivity.isBindSNS) {
                                FacebookBindController.this.context.finish();
                            }
                        } else {
                            onFacebookBindError(obj.optInt("error"),
                                    obj.optString("msg"));
                            if (KNPlatformDashboardActivity.isBindSNS)
                                FacebookBindController.this.context.finish();
                            else {
                                // Shows the server's msg, or "" when it is empty.
                                CommonDialog
                                        .onErrorCode(
                                                context,
                                                TextUtils.isEmpty(obj.optString("msg")) ? ""
                                                        : obj.optString("msg"));
                            }
                        }
                    } else {
                        onFacebookBindError(-1,
                                obj.optString("msg"));

                        if (KNPlatformDashboardActivity.isBindSNS)
                            FacebookBindController.this.context.finish();
                        else {
                            CommonDialog.onServerError(context);
                        }
                    }
                }
            }
        }, errorListener);
        // The shared request queue, built on the root activity's application context so it
        // does not depend on the login activity staying alive.
        RequestQueue mQueue = VolleyQueue.get(
                KNPlatform.getInstance().getRootActivity()
                        .getApplicationContext());
        // Queues the request on the shared queue and starts it so that it is dispatched.
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * Uploads the raw profile text as the multipart field "userinfo". The reply is only logged and
     * errors are only printed, so a failure here leaves the completed bind unchanged.
     */
    public void postFacebookUserInfo(Activity context, FacebookPostModel model) {
        KLog.d(TAG, model.toUrl());
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };

        // getBytes uses the platform default charset, and Base64.DEFAULT wraps lines with
        // newlines. Uri.encode then percent-encodes those newlines along with '+', '/' and '=', so
        // the value survives as a form field.
        byte[] bytes = model.getUserInfo().getBytes();
        byte[] encoded = Base64.encode(bytes, Base64.DEFAULT);
        String userinfo = Uri.encode(new String(encoded), "UTF-8");

        HashMap<String, String> strparams = new HashMap<String, String>();
        strparams.put("userinfo", userinfo);

        MultipartRequest request = new MultipartRequest(model.toUrl(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.d(TAG, response.toString());
                    }
                }, errorListener, null, strparams);
        RequestQueue mQueue = VolleyQueue.get(
                KNPlatform.getInstance().getRootActivity()
                        .getApplicationContext());
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * Reports to the listener held by SNS rather than to the one passed to login. When Share
     * reports a Facebook login, it first logs out and clears the cached profile so the next
     * attempt starts fresh.
     */
    private void onFacebookBindError(int code, String message) {
        SNS.FacebookBindListener listener = SNS.getInstance()
                .getFacebookBindListener();
        if (Share.isFacebookLogined()) {
            LoginManager.getInstance().logOut();
            PreferenceUtils.saveString(context, "facebook_detail", "");
        }
        // With no listener registered, the failure only has the logout side effect; the caller
        // still finishes the activity or shows a dialog.
        if (listener != null) {
            com.ixnovio.platform.api.Error error = new com.ixnovio.platform.api.Error();
            error.setCode(code);
            error.setMessage(message);
            listener.onFacebookBindError(error);
        }
    }

    /**
     * Passes the cached profile JSON to the SNS listener, or "" when nothing is cached. For
     * example, a stored {"id":"1"} is sent as that same string.
     */
    private void onFacebookBindComplete() {
        SNS.FacebookBindListener listener = SNS.getInstance()
                .getFacebookBindListener();
        if (listener != null) {
            String result = "";
            if (!PreferenceUtils.loadString(context, "facebook_detail",
                    "").equals(""))
                result = PreferenceUtils.loadString(context,
                        "facebook_detail", "");
            listener.onFacebookBindComplete(result);
        }
    }
}
