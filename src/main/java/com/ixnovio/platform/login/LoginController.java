/*
 * Runs the SDK's sign-in and sign-out traffic. Each login variant builds a request model, sends it
 * as a GET through the shared Volley queue and, when the reply carries error 0, copies uid,
 * nickname, token and session into preferences and VariableManager before calling the registered
 * login callback. Logout first checks the channel to decide whether a separate channel flow
 * applies, then calls the server and wipes local user state whether or not that request succeeds.
 * Progress reaches the caller either as integer messages to a supplied Handler or through a
 * CustomProgressDialog. After login, updateSessionId refreshes the session from the stored token,
 * and scheduleSessionUpdate repeats that on a timer.
 */
package com.ixnovio.platform.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ViewFlipper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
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
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.channel.ChannelRequestModel;
import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SdcardHelper;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.lang.PlatformNotInitException;
import com.ixnovio.platform.login.model.AccountLoginModel;
import com.ixnovio.platform.login.model.EasyLoginModel;
import com.ixnovio.platform.login.model.LogoutModel;
import com.ixnovio.platform.login.model.SessionIdModel;
import com.ixnovio.platform.login.model.TokenLoginModel;
import com.ixnovio.platform.login.sso.ISsoService;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * There is one process-wide instance, obtained through getInstance, so the timer, loadingDialog
 * and isSessionRequestFailed fields are shared by every caller and every pending request.
 */
public class LoginController {
    private static final String TAG = "LoginController";
    /**
     * Value in seconds. scheduleSessionUpdate subtracts 900 and multiplies by 1000, which gives a
     * refresh period of 2,700,000 ms, or 45 minutes.
     */
    private static final long expireTime = 3600L;
    private static LoginController instance = null;
    private ViewFlipper mFlipper;

    /**
     * Written by loginByToken and channelLogin. Their listeners dismiss whatever dialog the field
     * holds when they run, so the dialog from the most recent call is the one that gets closed.
     * logout_ uses its own local dialog instead.
     */
    CustomProgressDialog loadingDialog;
    /**
     * Created with the instance but not scheduled until scheduleSessionUpdate(false) runs.
     * Cancelling sets it to null, and every user of the field checks for null first.
     */
    private Timer timer = new Timer(false);

    /**
     * Starts as true, so isSessionRequestFailed reports failure until one updateSessionId call has
     * succeeded with error 0.
     */
    private boolean isSessionRequestFailed = true;

    private LoginController() {
    }

    /**
     * Synchronized so two threads calling at the same time cannot each construct an instance. The
     * null check and the creation must stay inside the same lock.
     */
    public static synchronized LoginController getInstance() {

        if (instance == null) {
            instance = new LoginController();
        }
        return instance;
    }

    /**
     * Performs the server logout directly; logout decides whether control comes here or goes to
     * the channel manager. The Facebook sign-out runs before the credential check, so it happens
     * even when the method then throws.
     */
    public void logout_(final Activity activity, final Handler handler) {
        //facebook logout
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
            PreferenceUtils.saveString(activity, "facebook_detail", "");
        }

        // Every successful login in this class writes these two keys. If either is missing or
        // empty, the call throws PlatformNotInitException before any request or UI work starts.
        String loginToken = PreferenceUtils.loadString(activity, "login_token", "");
        String uid = PreferenceUtils.loadString(activity, "user_id", "");
        if (TextUtils.isEmpty(loginToken) || TextUtils.isEmpty(uid)) {
            throw new PlatformNotInitException("Not invoke KNPlatform.login(...) yet");
        }

        LogoutModel model = new LogoutModel();
        model.setBasicParams();
        model.setUid(uid);
        model.setLoginToken(loginToken);
        KLog.d(TAG, model.toUrl());

        // The dashboard path reports progress through the handler and closes the activity. Any
        // other activity gets a blocking progress dialog instead and is left open.
        if (activity instanceof KNPlatformDashboardActivity) {
            // Message 11 is sent here and message 12 in both the success and error listeners, so
            // each request produces exactly one start/end pair.
            handler.sendEmptyMessage(11);
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    handler.sendEmptyMessage(12);

                    // The local sign-out still happens when the request fails, so a network error
                    // never leaves the user signed in on the device.
                    clearUserInfo(activity);
                    activity.finish();
                    final KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGOUT);
                    if (callback != null) {
                        // finishLogout is posted to the root activity's UI thread rather than to
                        // the passed activity, which has just been finished.
                        KNPlatform.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.finishLogout();
                            }
                        });
                    }
                    error.printStackTrace();
                }
            };
            // The queue is taken from the root activity's application context, so it does not
            // depend on the activity that is being finished.
            RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    model.toUrl(),
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            KLog.d(TAG, response.toString());
                            //google plus logout
                            PreferenceUtils.saveString(activity, "is_googleplus_logined", "false");
                            PreferenceUtils.saveString(activity, "googleplus_detail", "");

                            handler.sendEmptyMessage(12);

                            clearUserInfo(activity);
                            activity.finish();
                            final KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGOUT);
                            if (callback != null) {
                                KNPlatform.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.finishLogout();
                                    }
                                });
                            }
                        }
                    },
                    errorListener);
            mQueue.add(jsonObjectRequest);
            mQueue.start();
        } else {
            // Not cancelable, so the user cannot dismiss it while the logout request is pending.
            // show() is wrapped because a window that has already gone away can make it throw.
            final CustomProgressDialog loadingDialog = new CustomProgressDialog(activity);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {
                        // Guarded in the same way as show(), since the activity may have gone away
                        // before the reply arrives.
                        loadingDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The same local wipe as on success. Unlike the dashboard path, this activity
                    // is not finished.
                    clearUserInfo(activity);
                    final KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGOUT);
                    if (callback != null) {
                        KNPlatform.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.finishLogout();
                            }
                        });
                    }
                    error.printStackTrace();
                }
            };
            RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    model.toUrl(),
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            KLog.d(TAG, response.toString());
                            //google plus logout
                            PreferenceUtils.saveString(activity, "is_googleplus_logined", "false");
                            PreferenceUtils.saveString(activity, "googleplus_detail", "");

                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            clearUserInfo(activity);
                            final KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGOUT);
                            if (callback != null) {
                                KNPlatform.getInstance().getRootActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.finishLogout();
                                    }
                                });
                            }
                        }
                    },
                    errorListener);
            mQueue.add(jsonObjectRequest);
            mQueue.start();
        }
    }

    /**
     * Public entry point, and it requires KNPlatform to be initialised. A channel pid other than
     * Channel.PLACE_HOLDER_PID hands the whole logout to Kick9ChannelManager; otherwise logout_
     * talks to the server. loginByToken, channelLogin and updateSessionId call this with a null
     * handler after a server-side rejection.
     */
    public void logout(final Activity activity, Handler handler) {
        if (!KNPlatform.getInstance().isInit())
            throw new PlatformNotInitException("Not invoke KNPlatform.init(...) yet");

        // A new Channel is built for each check, and only its pid decides the route.
        if (!new Channel().getPid().equals(Channel.PLACE_HOLDER_PID)
                ) {
            Kick9ChannelManager.getInstance().logout(activity, handler);
        } else {
            logout_(activity, handler);
        }
    }

    /**
     * Wipes everything a login stored. ISsoService.share has to run first because it reads the
     * user id from VariableManager, which clearUser resets a few lines later.
     */
    private void clearUserInfo(Context context) {
        ISsoService.share(context, VariableManager.getInstance().getUserId(), null, null);
        // This is the preference store from which logout_ reads user_id and login_token and into
        // which the login methods write them.
        PreferenceUtils.clearPreference(context);
        VariableManager.getInstance().setWeakAccount(false);
        VariableManager.getInstance().clearUser();
        // Clear the session cookies
        CookieManager cm = CookieManager.getInstance();
        // Drops web-view session cookies so that a later page load does not carry the old session.
        cm.removeSessionCookie();
        // CookieSyncManager.getInstance throws IllegalStateException unless createInstance has
        // already been called, so createInstance must come first. The sync then flushes the cookie
        // removal.
        CookieSyncManager.createInstance(KNPlatform.getInstance().getRootActivity());
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Signs in with a user name and password. easyLogin also uses it to replay a stored weak
     * account. The opening and closing messages are skipped when handler is null, and a network
     * error changes no stored state.
     */
    public void loginByAccount(final Activity activity, final Handler handler, final String uname, final String pwd, final boolean isAnsycLogin) {
        AccountLoginModel model = new AccountLoginModel();
        model.setImei(KNPlatform.getInstance().getDeviceId());
        model.setImsi(KNPlatform.getInstance().getIMSI());
        model.setAndroidId(KNPlatform.getInstance().getAndroidId());
        model.setMac(KNPlatform.getInstance().getMacAddress());
        model.setOsVer(KNPlatform.getInstance().getOsver());
        model.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
        model.setAppid(KNPlatform.getInstance().getAppId());
        model.setChcode(KNPlatform.getInstance().getChcode());
        model.setDeviceid(KNPlatform.getInstance().getDeviceId());
        model.setDevicename(KNPlatform.getInstance().getDeviceName());
        model.setUsername(uname);
        model.setPassword(pwd);

        KLog.d(TAG, model.toUrl());
        // The k9_oneclicklogin string resource, looked up by name at run time, selects the message
        // pair. The value "1" uses 8 then 9; any other value uses 11 then 12.
        final String oneclicklogin = activity.getString(activity.getResources().getIdentifier("k9_oneclicklogin", "string", activity.getPackageName()));

        if ("1".equals(oneclicklogin)) {
            if (handler != null)
                handler.sendEmptyMessage(8);
        } else {
            if (handler != null)
                handler.sendEmptyMessage(11);
        }

        // Sends the end message that matches the start message chosen above, so each start has
        // exactly one matching end even on failure.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if ("1".equals(oneclicklogin)) {
                    if (handler != null)
                        handler.sendEmptyMessage(9);
                } else {
                    if (handler != null)
                        handler.sendEmptyMessage(12);
                }

                // A network failure only closes the progress state and shows the generic
                // request-error dialog.
                CommonDialog.onRequsetError(activity);
                error.printStackTrace();
            }
        };

        RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                model.toUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // In one-click mode the calling activity is finished as soon as any reply
                        // arrives, before the body is examined.
                        if ("1".equals(oneclicklogin)) {
                            if (handler != null)
                                handler.sendEmptyMessage(9);
                            activity.finish();
                        } else {
                            if (handler != null)
                                handler.sendEmptyMessage(12);
                        }
                        KLog.d(TAG, response.toString());
                        // Success needs a status object with both error and msg keys and error
                        // equal to 0. A status with both keys but a non-zero code goes to the
                        // error-code dialog; any other shape goes to the server-error dialog at
                        // the end.
                        if (response.has("status")) {
                            JSONObject status = response.optJSONObject("status");
                            if (status.has("error") && status.has("msg")) {
                                if (status.optInt("error") == 0) {
                                    String uid = status.optString("uid");
                                    String nickname = status.optString("nickname");
                                    String message = status.optString("msg");
                                    String token = status.optString("login_token");
                                    String expire_t1 = status.optString("expire_t1");
                                    String sid = status.optString("session_id");
                                    String expire_t2 = status.optString("expire_t2");
                                    int isWeak = status.optInt("isweak");
                                    // The number of hours allowed between weak-account bind
                                    // prompts. optDouble yields NaN when the key is missing, and a
                                    // comparison with NaN is false below, so a missing limit
                                    // always leads to the prompt.
                                    double limit = status.optDouble("weak_pop_time_limit");

                                    if (status.has("user_state")) {
                                        // user_state arrives as a string. Integer.parseInt throws
                                        // NumberFormatException for a non-numeric value, and that
                                        // would end this listener before anything is stored.
                                        int user_stat = Integer.parseInt(status.optString("user_state"));
                                        VariableManager.getInstance().setUserStat(user_stat);
                                        // The weak flag is reset here, but the isweak check below
                                        // sets it again, so its final value depends only on
                                        // isweak.
                                        VariableManager.getInstance().setWeakAccount(false);
                                    }

                                    // Credentials are stored before the login callback fires, and
                                    // logout_ later requires user_id and login_token from these
                                    // keys. The password is not stored here; the user name is
                                    // stored under email.
                                    PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
                                    PreferenceUtils.saveString(activity, "user_id", uid);
                                    PreferenceUtils.saveString(activity, "nickname", nickname);
                                    PreferenceUtils.saveString(activity, "login_token", token);
                                    PreferenceUtils.saveString(activity, "token_expire_time", expire_t1);
                                    PreferenceUtils.saveString(activity, "message", message);
                                    PreferenceUtils.saveString(activity, "email", uname);

                                    VariableManager.getInstance().setEmail(uname);
                                    VariableManager.getInstance().setUserId(uid);
                                    VariableManager.getInstance().setToken(token);
                                    VariableManager.getInstance().setNickname(nickname);
                                    VariableManager.getInstance().setSessionId(sid);
                                    // expire_t2 must be a decimal string. Long.valueOf throws
                                    // NumberFormatException otherwise, which leaves the
                                    // preferences written but skips the callback.
                                    VariableManager.getInstance().setSessionExpireTime(Long.valueOf(expire_t2));

                                    KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                                    // Dashboard tabs are saved before finishLogin, so the callback
                                    // runs only after both the stored state and the tabs are in
                                    // place.
                                    PreferenceUtils.saveDashboardTabs();
                                    if (callback != null) {
                                        callback.finishLogin(uid, nickname, sid);
                                    }

                                    FirebaseAnalytics.onUserLogin(activity, uid);

                                    // Advertising login events are reported only when the
                                    // configuration is in production server mode.
                                    if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("userid", uid);
                                        Kick9AdvertiseManager.getInstance().onLogin(map);
                                    }

                                    FirebaseAnalytics.onEvent(activity, "new_login_by_kick9_account", null);
                                    FirebaseAnalytics.onEvent(activity, "new_enter_kick9", null);

                                    // A weak account gets the bind prompt at most once per limit
                                    // hours. Example: a bind_time 2 hours ago gives elapsed
                                    // 7,200,000 ms and hours 2.0; with limit 24, 2.0 <= 24, so
                                    // only message 13 is sent. With no bind_time, or with hours
                                    // over the limit, message 15 carries the account and pwd.
                                    if (isWeak == 1) {
                                        VariableManager.getInstance().setWeakAccount(true);
                                        Long bindTime = PreferenceUtils.loadLong(activity, "bind_time", 0L);
                                        Long nowTime = System.currentTimeMillis();
                                        if (bindTime != 0) {
                                            Long elapsed = nowTime - bindTime;
                                            // The divisor 1000*60*60 = 3,600,000 turns
                                            // milliseconds into hours, and the float cast keeps
                                            // the fraction, so 90 minutes gives 1.5.
                                            float hours = (float) elapsed / (1000 * 60 * 60);
                                            KLog.d(TAG, hours + "");
                                            KLog.d(TAG, limit + "");
                                            if (hours <= limit) {
                                                handler.sendEmptyMessage(13);
                                                return;
                                            }
                                        }
                                        Bundle bundle = new Bundle();
                                        bundle.putString("account", uname);
                                        bundle.putString("pwd", pwd);
                                        Message msg = new Message();
                                        msg.what = 15;
                                        msg.setData(bundle);
                                        handler.sendMessage(msg);
                                        // bind_time is written only when the prompt message is
                                        // sent, so the window is always measured from the last
                                        // prompt.
                                        PreferenceUtils.saveLong(activity, "bind_time", nowTime);
                                        return;
                                    } else {
                                        VariableManager.getInstance().setWeakAccount(false);
                                    }
                                    // Accounts that are not weak always end with message 13.
                                    handler.sendEmptyMessage(13);
                                    return;
                                }
                                // Error 31 removes the weak account saved on external storage, so
                                // easyLogin will not replay it. The error dialog is still shown
                                // afterwards.
                                if (status.optInt("error") == 31) {
                                    SdcardHelper.removeWeakAccount(activity);
                                }

                                CommonDialog.onErrorCode(activity, TextUtils.isEmpty(status.optString("msg")) ? "" : status.optString("msg"));
                                return;
                            }
                        }
                        // Reached when the body has no status object or the status lacks error or
                        // msg.
                        CommonDialog.onServerError(activity);
                    }
                },
                errorListener);
        mQueue.add(jsonObjectRequest);
        mQueue.start();
    }

    /**
     * Shows a dialog on the root activity whose first button runs loginByToken again with the same
     * arguments; the second button text is empty. There is no retry limit, so every network or
     * format failure offers another attempt.
     */
    private void retryLoginByToken(final String token, final String uid, final boolean isAsyncLogin) {
        String button = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_common_dialog_retry_text");
        String text = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_retry_by_network_error");
        new CommonDialog(KNPlatform.getInstance().getRootActivity(), button, "", text, false) {

            @Override
            public void onFirst() {
                loginByToken(token, uid, isAsyncLogin);

            }

        }.show();
    }

    /**
     * Restores a session from a given token and uid and reports progress through the shared
     * loadingDialog, which is skipped when isAsyncLogin is set, rather than through a handler.
     * Network errors and malformed replies lead to the retry dialog, while a positive error code
     * logs the user out.
     */
    public void loginByToken(final String token, final String uid, final boolean isAsyncLogin) {
        TokenLoginModel model = new TokenLoginModel();
        model.setImei(KNPlatform.getInstance().getDeviceId());
        model.setImsi(KNPlatform.getInstance().getIMSI());
        model.setAndroidId(KNPlatform.getInstance().getAndroidId());
        model.setMac(KNPlatform.getInstance().getMacAddress());
        model.setOsVer(KNPlatform.getInstance().getOsver());
        model.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
        model.setAppid(KNPlatform.getInstance().getAppId());
        model.setChcode(KNPlatform.getInstance().getChcode());
        model.setDeviceid(KNPlatform.getInstance().getDeviceId());
        model.setDevicename(KNPlatform.getInstance().getDeviceName());
        model.setLoginToken(token);
        model.setUid(uid);
        KLog.d(TAG, model.toUrl());

        // No activity is passed in, so all dialogs, preferences and analytics here use the root
        // activity.
        final Activity activity = KNPlatform.getInstance().getRootActivity();

        // The dialog is created through runOnUiThread, so this method can be called from any
        // thread. The dismiss calls below are posted the same way.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isAsyncLogin) {
                        loadingDialog = new CustomProgressDialog(activity);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The dismiss is requested before the retry dialog is built, and the error itself is only
        // logged.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                if (!isAsyncLogin)
                                    loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                retryLoginByToken(token, uid, isAsyncLogin);
                error.printStackTrace();
            }
        };

        RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                model.toUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.d(TAG, response.toString());

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    if (!isAsyncLogin)
                                        loadingDialog.dismiss();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Uses the same success shape as the other logins. Any other shape falls
                        // through to the retry dialog at the end.
                        if (response.has("status")) {
                            JSONObject status = response.optJSONObject("status");
                            if (status.has("error") && status.has("msg")) {
                                if (status.optInt("error") == 0) {
                                    String uid = status.optString("uid");
                                    String nickname = status.optString("nickname");
                                    String message = status.optString("msg");
                                    String token = status.optString("login_token");
                                    String expire_t1 = status.optString("expire_t1");
                                    String sid = status.optString("session_id");
                                    String expire_t2 = status.optString("expire_t2");
                                    int isWeak = status.optInt("isweak");
                                    status.optDouble("weak_pop_time_limit");

                                    if (status.has("user_state")) {
                                        // Unlike loginByAccount, the weak flag is not reset here;
                                        // it is set only from isweak below.
                                        int user_stat = Integer.parseInt(status.optString("user_state"));
                                        VariableManager.getInstance().setUserStat(user_stat);
                                    }

                                    // Stored in the same order as in loginByAccount, but no email
                                    // key is written.
                                    PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
                                    PreferenceUtils.saveString(activity, "user_id", uid);
                                    PreferenceUtils.saveString(activity, "nickname", nickname);
                                    PreferenceUtils.saveString(activity, "login_token", token);
                                    PreferenceUtils.saveString(activity, "token_expire_time", expire_t1);
                                    PreferenceUtils.saveString(activity, "message", message);

                                    VariableManager.getInstance().setUserId(uid);
                                    VariableManager.getInstance().setToken(token);
                                    VariableManager.getInstance().setNickname(nickname);
                                    VariableManager.getInstance().setSessionId(sid);
                                    VariableManager.getInstance().setSessionExpireTime(Long.valueOf(expire_t2));
                                    KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);

                                    PreferenceUtils.saveDashboardTabs();
                                    if (callback != null) {
                                        callback.finishLogin(uid, nickname, sid);
                                    }

                                    FirebaseAnalytics.onUserLogin(activity, uid);

                                    if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("userid", uid);
                                        Kick9AdvertiseManager.getInstance().onLogin(map);
                                    }

                                    // A toast is shown on every successful token login, whether or
                                    // not it was async.
                                    UIUtils.showToast();

                                    // The pid saved in preferences picks the analytics event that
                                    // names the sign-in source. An unknown or empty pid counts as
                                    // a plain account login.
                                    String pid = PreferenceUtils.loadString(activity, "pid", "");
                                    if (pid.equals(KNInitConfiguration.facebookPid)) {
                                        FirebaseAnalytics.onEvent(activity, "new_login_by_facebook", null);
                                    } else if (pid.equals(KNInitConfiguration.twitterPid)) {
                                        FirebaseAnalytics.onEvent(activity, "new_login_by_twitter", null);
                                    } else if (pid.equals(KNInitConfiguration.googlePlusPid)) {
                                        FirebaseAnalytics.onEvent(activity, "new_login_by_googleplus", null);
                                    } else {
                                        FirebaseAnalytics.onEvent(activity, "new_login_by_kick9_account", null);
                                    }
                                    FirebaseAnalytics.onEvent(activity, "new_enter_kick9", null);
                                    if (isWeak == 1) {
                                        VariableManager.getInstance().setWeakAccount(true);
                                    } else {
                                        VariableManager.getInstance().setWeakAccount(false);
                                    }
                                    return;
                                } else {
                                    // Any positive error code logs the user out with a null
                                    // handler instead of retrying, so a rejected token wipes the
                                    // local credentials. A negative code falls through to the
                                    // retry dialog.
                                    if (status.optInt("error") >= 1) {
                                        LoginController.getInstance().logout(activity, null);
                                        return;
                                    }
                                }
                            }
                        }
                        // token and uid here are the method parameters, because the same-named
                        // response fields are declared only inside the success branch. The retry
                        // therefore resends the original credentials.
                        retryLoginByToken(token, uid, isAsyncLogin);
                    }
                },
                errorListener);

        mQueue.add(jsonObjectRequest);
        mQueue.start();
    }

    /**
     * Logs in without user input. A weak account saved on external storage that passes the shape
     * check is replayed through loginByAccount when a handler exists; otherwise the server is
     * asked for a weak account through EasyLoginModel.
     */
    public void easyLogin(final Activity activity, final Handler handler, final boolean isAsyncLogin) {
        String account = SdcardHelper.loadWeakAccount(activity);
        if (!TextUtils.isEmpty(account)) {
            // The stored value has the form name###password. Example: an 8-character name with a
            // 7-character password passes the check below, while a 7-character name fails it and
            // falls through to a fresh request.
            String[] acc = account.split("###");
            String uname = acc[0];
            String pwd = acc[1];
            if (uname.length() == 8 && pwd.length() >= 6) {
                // Without a handler, even a valid stored account is skipped and a new weak-account
                // request is made.
                if (handler != null) {
                    loginByAccount(activity, handler, uname, pwd, isAsyncLogin);
                    return;
                }
            }
        }
        EasyLoginModel model = new EasyLoginModel();
        model.setBasicParams();

        // In async mode no handler messages are sent on this request, so handler may be null only
        // when isAsyncLogin is true.
        if (!isAsyncLogin) {
            handler.sendEmptyMessage(11);
        }

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAsyncLogin) {
                    handler.sendEmptyMessage(12);
                    KLog.d("user-result", error.toString());
                }
                error.printStackTrace();
            }
        };

        KLog.d("url-request", model.toUrl());

        RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                model.toUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.d(TAG, response.toString());
                        KLog.d("user_result", response.toString());

                        if (!isAsyncLogin) {
                            handler.sendEmptyMessage(12);
                        }
                        if (response.has("status")) {
                            JSONObject status = response.optJSONObject("status");
                            if (status.has("error") && status.has("msg")) {
                                if (status.optInt("error") == 0) {
                                    String uid = status.optString("uid");
                                    String nickname = status.optString("nickname");
                                    String message = status.optString("msg");
                                    String token = status.optString("login_token");
                                    String expire_t1 = status.optString("expire_t1");
                                    String sid = status.optString("session_id");
                                    String expire_t2 = status.optString("expire_t2");
                                    // isweak is read as a string here and compared with "1",
                                    // whereas loginByAccount reads it as an integer.
                                    String isWeak = status.optString("isweak");
                                    // Only this reply carries pwd and account, the credentials of
                                    // the weak account that gets saved below.
                                    String pwd = status.optString("pwd");
                                    String account = status.optString("account");

                                    PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
                                    PreferenceUtils.saveString(activity, "user_id", uid);
                                    PreferenceUtils.saveString(activity, "nickname", nickname);
                                    PreferenceUtils.saveString(activity, "login_token", token);
                                    PreferenceUtils.saveString(activity, "token_expire_time", expire_t1);
                                    PreferenceUtils.saveString(activity, "message", message);

                                    VariableManager.getInstance().setUserId(uid);
                                    VariableManager.getInstance().setToken(token);
                                    VariableManager.getInstance().setNickname(nickname);
                                    VariableManager.getInstance().setSessionId(sid);
                                    VariableManager.getInstance().setSessionExpireTime(Long.valueOf(expire_t2));

                                    if (isWeak.equals("1")) {
                                        VariableManager.getInstance().setWeakAccount(true);
                                    } else {
                                        VariableManager.getInstance().setWeakAccount(false);
                                    }

                                    KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);

                                    PreferenceUtils.saveDashboardTabs();
                                    if (callback != null) {
                                        callback.finishLogin(uid, nickname, sid);
                                    }

                                    FirebaseAnalytics.onUserLogin(activity, uid);

                                    if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("userid", uid);
                                        Kick9AdvertiseManager.getInstance().onLogin(map);
                                    }

                                    // Async mode only shows a toast. Interactive mode instead
                                    // sends message 10 with the account and password.
                                    if (isAsyncLogin) {
                                        UIUtils.showToast();
                                    }

                                    if (!isAsyncLogin) {
                                        Message msg = new Message();
                                        msg.what = 10;
                                        Bundle data = new Bundle();
                                        data.putString("account", account);
                                        data.putString("pwd", pwd);
                                        msg.setData(data);
                                        handler.sendMessage(msg);

                                        // The password goes into preferences. The account is
                                        // written to external storage only when both values are
                                        // non-empty, and that file is what the check at the top of
                                        // easyLogin reads next time.
                                        PreferenceUtils.saveString(activity, "password", pwd);
                                        if (!account.equals("") && !pwd.equals("")) {
                                            SdcardHelper.saveWeakAccount(activity, account, pwd);
                                        }
                                    }
                                    FirebaseAnalytics.onEvent(activity, "new_enter_kick9", null);
                                    FirebaseAnalytics.onEvent(activity, "new_register_by_weak_account", null);
                                    return;
                                } else if ((status.optInt("error") >= 1 && status.optInt("error") < 20) || (status.optInt("error") == 28)) {
                                    SdcardHelper.removeWeakAccount(activity);
                                    String button1 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_cancel_text");
                                    String button2 = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
                                    String msg = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_easylogin_failed_text");
                                    new CommonDialog(activity, button1, button2, msg, true) {

                                        @Override
                                        public void onFirst() {
                                            dismiss();
                                        }

                                        @Override
                                        public void onSecond() {
                                            // The retry calls easyLogin again. Because the stored
                                            // account was removed above, it goes straight to a new
                                            // server request.
                                            easyLogin(activity, handler, isAsyncLogin);
                                        }
                                    }.show();
                                    return;
                                }
                                if (!isAsyncLogin) {
                                    CommonDialog.onErrorCode(activity, TextUtils.isEmpty(status.optString("msg")) ? "" : status.optString("msg"));
                                }
                                return;
                            }
                        }
                        // Shown even in async mode, unlike the error-code dialog above.
                        CommonDialog.onServerError(activity);
                    }
                },
                errorListener);

        mQueue.add(jsonObjectRequest);
        mQueue.start();
    }

    /**
     * Completes a login for a third-party channel. The caller's params go into
     * ChannelRequestModel, the shared loadingDialog is always shown, and on success the activity
     * is finished.
     */
    public void channelLogin(final Activity activity, HashMap<String, Object> params) {
        ChannelRequestModel model = new ChannelRequestModel();
        model.setBasicParams();
        model.setParams(params);
        KLog.d(TAG, model.toUrl());

        // Unlike loginByToken there is no async variant, so this dialog is always shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingDialog = new CustomProgressDialog(activity);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // A network failure leaves all stored state untouched and shows the generic
                // request-error dialog.
                CommonDialog.onRequsetError(activity);
                error.printStackTrace();
            }
        };

        RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                model.toUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.d(TAG, response.toString());

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingDialog.dismiss();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        if (response.has("status")) {
                            JSONObject status = response.optJSONObject("status");
                            if (status.has("error") && status.has("msg")) {
                                // Uses the same success shape as the other logins: a status with
                                // error and msg, and error equal to 0.
                                if (status.optInt("error") == 0) {
                                    String uid = status.optString("uid");
                                    String nickname = status.optString("nickname");
                                    String message = status.optString("msg");
                                    String token = status.optString("login_token");
                                    String expire_t1 = status.optString("expire_t1");
                                    String sid = status.optString("session_id");
                                    String expire_t2 = status.optString("expire_t2");
                                    String isWeak = status.optString("isweak");

                                    if (status.has("user_state")) {
                                        int user_stat = Integer.parseInt(status.optString("user_state"));
                                        VariableManager.getInstance().setUserStat(user_stat);
                                    }

                                    // Stored under the same keys as the other logins, so logout_
                                    // finds user_id and login_token after a channel login too.
                                    PreferenceUtils.saveString(activity, "app_id", VariableManager.getInstance().getAppId());
                                    PreferenceUtils.saveString(activity, "user_id", uid);
                                    PreferenceUtils.saveString(activity, "nickname", nickname);
                                    PreferenceUtils.saveString(activity, "login_token", token);
                                    PreferenceUtils.saveString(activity, "token_expire_time", expire_t1);
                                    PreferenceUtils.saveString(activity, "message", message);

                                    VariableManager.getInstance().setUserId(uid);
                                    VariableManager.getInstance().setToken(token);
                                    VariableManager.getInstance().setNickname(nickname);
                                    VariableManager.getInstance().setSessionId(sid);
                                    VariableManager.getInstance().setSessionExpireTime(Long.valueOf(expire_t2));

                                    if (isWeak.equals("1")) {
                                        VariableManager.getInstance().setWeakAccount(true);
                                    } else {
                                        VariableManager.getInstance().setWeakAccount(false);
                                    }

                                    KNPlatformListener.PlatformCallback callback = KNPlatformListener.getInstance().getPlatformCallback(KNPlatformListener.TYPE.LOGIN);
                                    PreferenceUtils.saveDashboardTabs();
                                    if (callback != null) {
                                        callback.finishLogin(uid, nickname, sid);
                                    }

                                    FirebaseAnalytics.onUserLogin(activity, uid);

                                    if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("userid", uid);
                                        Kick9AdvertiseManager.getInstance().onLogin(map);
                                    }

                                    // For Firebase log
                                    final String pid = new Channel().getPid();
                                    // The channel pid is attached only to the channel login event;
                                    // the enter event carries no parameters.
                                    HashMap<String, String> eventParams = new HashMap<>();
                                    eventParams.put("pid", pid);
                                    FirebaseAnalytics.onEvent(activity, "new_enter_kick9", null);
                                    FirebaseAnalytics.onEvent(activity, "new_login_by_channel", eventParams);
                                    // Finishing the activity and showing the toast both happen
                                    // only on success.
                                    activity.finish();
                                    UIUtils.showToast();
                                    return;
                                } else if (status.optInt("error") >= 1 && status.optInt("error") < 20) {

                                    LoginController.getInstance().logout(activity, null);
                                    return;
                                }
                                CommonDialog.onErrorCode(activity, TextUtils.isEmpty(status.optString("msg")) ? "" : status.optString("msg"));
                                return;
                            }
                        }
                        CommonDialog.onServerError(activity);
                    }
                },
                errorListener);

        mQueue.add(jsonObjectRequest);
        mQueue.start();
    }

    // callbacks for the session ID request
    public interface UpdateSessionIdListener {
        /**
         * Called after a refresh returned error 0 and the new session id and expiry have been
         * stored.
         */
        public void onComplete();

        /**
         * Called on a network failure, on a negative or 20-plus error code, or on a reply with no
         * error key. Codes 1 to 19 show a dialog instead and call neither method.
         */
        public void onError();
    }

    /**
     * Refreshes the session id using the token and uid held in VariableManager, so it needs a
     * prior successful login. Unlike the login replies, error, session_id and expire_t are read
     * from the top level of the reply rather than from a status object.
     */
    public void updateSessionId(final UpdateSessionIdListener listener) {
        SessionIdModel model = new SessionIdModel();
        model.setImei(KNPlatform.getInstance().getDeviceId());
        model.setImsi(KNPlatform.getInstance().getIMSI());
        model.setAndroidId(KNPlatform.getInstance().getAndroidId());
        model.setMac(KNPlatform.getInstance().getMacAddress());
        model.setOsVer(KNPlatform.getInstance().getOsver());
        model.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
        model.setAppid(KNPlatform.getInstance().getAppId());
        model.setChcode(KNPlatform.getInstance().getChcode());
        model.setDeviceid(KNPlatform.getInstance().getDeviceId());
        model.setDevicename(KNPlatform.getInstance().getDeviceName());
        model.setLoginToken(VariableManager.getInstance().getToken());
        model.setUid(VariableManager.getInstance().getUserId());
        KLog.d(TAG, model.toUrl());

        final Activity activity = KNPlatform.getInstance().getRootActivity();

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network failure marks the session request as failed before the listener is
                // told.
                isSessionRequestFailed = true;
                if (listener != null)
                    listener.onError();

                error.printStackTrace();
            }
        };

        RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                model.toUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.i(TAG, response.toString());
                        if(response.has("error")){
                            int error = response.optInt("error");
                            // Codes 1 to 19 show the server message and log out with a null
                            // handler when the dialog callback fires. isSessionRequestFailed is
                            // left unchanged on this path.
                            if (error > 0 && error < 20) {
                                String msg = response.optString("msg");
                                CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
                                    @Override
                                    public void callback() {
                                        LoginController.getInstance().logout(activity, null);
                                    }
                                }, false);
                            } else if(error == 0){
                                // The flag is cleared before the new values are stored and the
                                // listener is told.
                                isSessionRequestFailed = false;
                                String sid = response.optString("session_id");
                                String expire_t2 = response.optString("expire_t");
                                VariableManager.getInstance().setSessionId(sid);
                                // expire_t must be a decimal string for Long.valueOf to accept it.
                                VariableManager.getInstance().setSessionExpireTime(Long.valueOf(expire_t2));

                                if(listener != null)
                                    listener.onComplete();
                            } else {
                                isSessionRequestFailed = true;
                                if(listener != null)
                                    listener.onError();
                            }
                        } else {
                            // A reply without an error key counts as a failure, the same as a
                            // network error.
                            isSessionRequestFailed = true;
                            if(listener != null)
                                listener.onError();
                        }
                    }
                },
                errorListener);

        mQueue.add(jsonObjectRequest);
        mQueue.start();
    }

    /**
     * Reports the outcome of the latest updateSessionId reply. It is true until a refresh has
     * succeeded.
     */
    public boolean isSessionRequestFailed() {
        return isSessionRequestFailed;
    }

    /**
     * Overwrites the flag without making a request. The next updateSessionId reply outside codes 1
     * to 19 sets it again.
     */
    public void setSessionRequestFailed(boolean isSessionRequestFailed) {
        this.isSessionRequestFailed = isSessionRequestFailed;
    }

    /**
     * With isStop true, cancels the timer and drops it. With false, replaces it with a new timer
     * that calls updateSessionId(null) every 45 minutes, with the first call 45 minutes from now.
     */
    public void scheduleSessionUpdate(boolean isStop) {
        if (isStop) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else {
            // (3600 - 900) * 1000 = 2,700,000 ms. The long operands keep the arithmetic in long.
            long interval = (expireTime - 900L) * 1000;

            // A cancelled Timer cannot schedule again, so a new one is built each time. Cancelling
            // the old one first keeps only a single refresh loop running.
            if (timer != null) {
                timer.cancel();
            }
            // The false argument makes the timer thread non-daemon.
            timer = new Timer(false);
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread with a null listener, so the outcome shows only in
                    // isSessionRequestFailed and VariableManager.
                    LoginController.getInstance().updateSessionId(null);
                }
            }, interval, interval);
        }
    }

    /**
     * Does the same as scheduleSessionUpdate(true) and stops the periodic refreshes. A later
     * scheduleSessionUpdate(false) builds a new timer.
     */
    public void clear() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
