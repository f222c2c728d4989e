/*
 * Login host activity that runs the sign-in sequence through one Handler. It opens a
 * cross-promotion dialog at creation, then a pre-login dialog for announcements, updates and
 * retries, and then either the SSO-backed login dialog or a channel login. The dialogs and
 * controllers it creates receive that handler, and messages carrying the int codes declared here
 * make the handler swap dialogs or call the login, SSO and channel managers. It also computes
 * screen scale factors for its dialogs and forwards lifecycle events and activity results. It
 * relays Google API client callbacks and turns the runtime permission result into one-click login
 * or a help dialog.
 */
package com.ixnovio.platform.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformLifeCycle;
import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.googleplus.GooglePlusLoginController;
import com.ixnovio.platform.login.sso.SsoController;
import com.ixnovio.platform.login.sso.SsoModel;
import com.ixnovio.platform.prelogin.CrossPromotionController;
import com.ixnovio.platform.prelogin.CrossPromotionDialog;
import com.ixnovio.platform.prelogin.PreLoginController;
import com.ixnovio.platform.prelogin.PreLoginDialog;
import com.ixnovio.platform.resource.KNPlatformResource;
import com.ixnovio.platform.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implementing the GoogleApiClient callbacks lets this activity serve as the client's listener;
 * each callback is passed to GooglePlusLoginController.
 */
public class KNPlatformLoginActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "KNPlatformLoginActivity";
    
    /*以下是一些状态值，方便区分跳转Activity的方式*/

    // 使用token登录
    public static final int LOGIN_BY_TOKEN = 0;

    // 显示登录界面
    public static final int SHOW_LOGIN = 1;

    // 显示更新界面
    public static final int SHOW_UPDATE = 2;

    // 显示公告界面 HTML
    public static final int SHOW_ANNOUNCE = 3;

    // 显示公告界面 WebView
    public static final int SHOW_WEB_ANNOUNCE = 4;

    // 显示重试界面
    public static final int SHOW_RETRY = 5;

    // 运行重试请求
    public static final int DO_RETRY = 6;

    // 结束
    public static final int FINISH = 7;

    //显示加载框
    public static final int SHOW_PROGRESS_DIALOG = 8;

    //隐藏加载框
    public static final int HIDE_PROGRESS_DIALOG = 9;

    /**
     * Web-view counterpart of SHOW_UPDATE; the handler reads the same "info" and "isForce" extras
     * for both.
     */
    public static final int SHOW_WEB_UPDATE = 10;

    // oneClick login
    public static final int LOGIN_BY_ONECLICK = 11;

    // 直接使用channel登录
    public static final int LOGIN_BY_CHANNEL = -1;

    // 显示登录时的错误重试界面
    public static final int SHOW_TIME_RETRY = 401;

    //权限请求码
    public static final int PERMISSIONS_DENIED = 1;

    //显示交叉推广界面
    public static final int SHOW_CROSS_PROMOTION = 13;

    //发起预登测请求
    public static final int DO_PRELOGIN_REUEST = 14;

    //交叉推广界面重试
    public static final int DO_RETRY_CP =15 ;
    //快捷登录
    public static final int LOGIN_BY_QUICK = 12;
    //自动登录
    public static final int LOGIN_BY_AUTOLOGIN = 12;

    /**
     * Put in msg.arg1 of SHOW_RETRY and SHOW_TIME_RETRY to send the retry view to
     * crossPromotionDialog; any other arg1 value sends it to preLoginDialog.
     */
    public static final int TYPE_CROSS_PROMOTION = 1;




    /**
     * Created and shown in doCrossPromotionRequest during onCreate, before the handler can receive
     * a message that uses it. It is dismissed on DO_PRELOGIN_REUEST but the reference is kept.
     */
    public CrossPromotionDialog crossPromotionDialog;

    /**
     * Created by doPreLoginRequest, before any handler message that reaches it. Each
     * DO_PRELOGIN_REUEST replaces it with a new dialog.
     */
    public PreLoginDialog preLoginDialog;

    /**
     * Built on the handler's thread once the SSO query completes; onRequestPermissionsResult later
     * takes its handler for easy login.
     */
    private KNPlatformLoginDialog loginDialog;

    /**
     * Each SHOW_PROGRESS_DIALOG replaces this with a new dialog, so HIDE_PROGRESS_DIALOG dismisses
     * only the most recent one.
     */
    private CustomProgressDialog loadingDialog;


    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the main thread's
     * looper and every case in handleMessage runs on the UI thread.
     */
    private Handler handler;
    //适配后的屏幕宽度
    private int width_ = 0;
    //适配后的屏幕高度
    private int height_ = 0;
    //宽度比例
    private float scale_w;
    //高度比例
    private float scale_h;
    //是否横屏
    private boolean isLandscape;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes are computed before any dialog is created, so the size and scale getters already
        // hold values when the dialogs are built.
        calculateSize();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data;
                String msgContent = "";
                String msgTitle = "";
                // Codes without a case here, such as LOGIN_BY_QUICK, are ignored by this handler.
                switch (msg.what) {
                    case SHOW_LOGIN:
                        // The pre-login dialog is dismissed only while showing, then the SSO query
                        // and login dialog start.
                        if (preLoginDialog != null && preLoginDialog.isShowing()) {
                            preLoginDialog.dismiss();
                        }
                        doLogin();
                        break;

                    case LOGIN_BY_TOKEN:
                        // finish() only schedules the activity's end, so the token and uid extras
                        // are still read and passed to loginByToken afterwards.
                        finish();
                        data = msg.getData();
                        String token = data.getString("token");
                        String uid = data.getString("uid");
                        LoginController.getInstance().loginByToken(token, uid, false);
                        break;

                    case SHOW_RETRY:
                        // arg1 tells which dialog's request failed, so the retry view appears in
                        // that dialog.
                        if (msg.arg1 == TYPE_CROSS_PROMOTION) {
                            crossPromotionDialog.showRetryViewFromCP();

                        } else {
                            preLoginDialog.showRetryView();
                        }
                        break;

                    case DO_RETRY:
                        // Re-issues only the pre-login request; the existing preLoginDialog stays
                        // and receives the new result. DO_RETRY_CP does the same for cross
                        // promotion.
                        doRetry();
                        break;
                    case DO_RETRY_CP:
                        doRetryFromCP();
                        break;

                    case SHOW_WEB_ANNOUNCE:
                        data = msg.getData();
                        String webViewUrl = data.getString("url");
                        boolean isSkip = data.getBoolean("isskip");
                        preLoginDialog.showAnnounceWebView(isSkip, webViewUrl, false);
                        break;

                    case SHOW_ANNOUNCE:
                        data = msg.getData();
                        msgTitle = data.getString("title");
                        msgContent = data.getString("content");
                        isSkip = data.getBoolean("isskip");

                        preLoginDialog.showAnnounceView(isSkip, msgTitle, msgContent, false);
                        break;

                    case SHOW_UPDATE:
                        data = msg.getData();
                        msgContent = data.getString("info");
                        boolean isForce = data.getBoolean("isForce");

                        // A missing "info" extra becomes an empty string before it reaches the
                        // update view.
                        preLoginDialog.showUpdateView(isForce, msgContent == null ? "" : msgContent, false);
                        break;
                    case SHOW_WEB_UPDATE:
                        data = msg.getData();
                        msgContent = data.getString("info");
                        boolean isWebForce = data.getBoolean("isForce");

                        preLoginDialog.showUpdateWebView(isWebForce, msgContent == null ? "" : msgContent, false);
                        break;

                    case LOGIN_BY_CHANNEL:
                        // The listener is set before login() so the channel's callbacks reach it.
                        // It stays set, so the retry dialog below reuses it.
                        preLoginDialog.dismiss();
                        // 登陆其他渠道
                        Kick9ChannelManager.getInstance().setListener(new Kick9ChannelManager.KNPlatformChannelListener() {
                            @Override
                            public void onLogout(HashMap<String, Object> infos) {
                                KLog.d(TAG, "channel logout completes");
                                KNPlatformLoginActivity.this.finish();
                                // The channel may supply its own activity and handler for logout;
                                // both must be present, otherwise the root activity with no
                                // handler is used.
                                if (infos != null && infos.get("activity") != null && infos.get("handler") != null) {
                                    LoginController.getInstance().logout_((Activity) infos.get("activity"), (Handler) infos.get("handler"));
                                } else {
                                    LoginController.getInstance().logout_(KNPlatform.getInstance().getRootActivity(), null);
                                }
                            }

                            @Override
                            public void onLoginSuccess(HashMap<String, Object> infos) {
                                KLog.d(TAG, "channel login completes");
                                LoginController.getInstance().channelLogin(KNPlatformLoginActivity.this, infos);
                            }

                            @Override
                            public void onLoginFailed(HashMap<String, Object> infos) {
                                KLog.d(TAG, "channel login failed");
                                String plat_system_dialog_retry_text = KNPlatformResource.getInstance()
                                        .getString(KNPlatform.getInstance().getRootActivity(), "k9_common_dialog_retry_text");
                                String tipsMessage = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_retry_by_network_error");
                                // The retry dialog's first button restarts the channel login
                                // through the same listener.
                                CommonDialog dialog = new CommonDialog(KNPlatformLoginActivity.this, plat_system_dialog_retry_text, "", tipsMessage, false) {

                                    @Override
                                    public void onFirst() {
                                        Kick9ChannelManager.getInstance().login(KNPlatformLoginActivity.this, null);
                                    }
                                };
                                dialog.show();
                            }
                        });
                        Kick9ChannelManager.getInstance().login(KNPlatformLoginActivity.this, null);
                        break;

                    case SHOW_PROGRESS_DIALOG:
                        // The dialog is only built while the activity is not finishing. Exceptions
                        // from show() are caught and printed so the handler carries on.
                        if (!KNPlatformLoginActivity.this.isFinishing() && KNPlatformLoginActivity.this != null) {
                            loadingDialog = new CustomProgressDialog(KNPlatformLoginActivity.this);
                            loadingDialog.setCancelable(false);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            try {
                                loadingDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case HIDE_PROGRESS_DIALOG:
                        if (!KNPlatformLoginActivity.this.isFinishing() && KNPlatformLoginActivity.this != null) {
                            // Dismissal is attempted only for a dialog that is still showing, and
                            // any exception is printed rather than thrown.
                            if (loadingDialog != null && loadingDialog.isShowing() && !KNPlatformLoginActivity.this.isFinishing()) {
                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    case LOGIN_BY_ONECLICK:
                        //尝试一键登录
                        LoginController.getInstance().easyLogin(KNPlatformLoginActivity.this, handler, false);
                        break;
                    case SHOW_TIME_RETRY:
                        if (msg.arg1 == TYPE_CROSS_PROMOTION) {
                            // The SHOW_TIME_RETRY code itself is handed to the dialog as its
                            // argument.
                            crossPromotionDialog.showTimeRetryViewFromCP(SHOW_TIME_RETRY);
                        } else {
                            preLoginDialog.showTimeRetryView(SHOW_TIME_RETRY);
                        }
                        break;
                    case SHOW_CROSS_PROMOTION:
                        Bundle proData = msg.getData();
                        // The promotion entries arrive as a string list under the "cp" key.
                        ArrayList<String> proList = proData.getStringArrayList("cp");
                        crossPromotionDialog.showCrossPromotionView(proList, false);
                        break;
                    case DO_PRELOGIN_REUEST:
                        // The cross promotion is over, whether it showed pages or nothing.
                        crossPromotionDialog.dismiss();
                        // A new PreLoginDialog is created and shown here, then the pre-login
                        // request starts.
                        doPreLoginRequest(KNPlatformLoginActivity.this);
                        break;
                }
            }
        };
        // The cross-promotion request starts as soon as the activity is created; it goes on with
        // the pre-login request (DO_PRELOGIN_REUEST). Outcomes arrive through the handler above.
        doCrossPromotionRequest(this);
        // The platform lifecycle hears of creation only after the handler exists and the first
        // request has started.
        KNPlatformLifeCycle.getInstance().onCreate(this, savedInstanceState);
    }

    /**
     * Prefixed to the package name to form the "package:<name>" URI that opens this app's settings
     * page.
     */
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    private void doCrossPromotionRequest(Activity activity) {
        KLog.d(TAG, "doCrossPromotionRequest");
        // The dialog is shown before the request so results posted to the handler have a dialog to
        // render into.
        crossPromotionDialog = new CrossPromotionDialog(this,handler);
        crossPromotionDialog.show();
        CrossPromotionController.getInstance().getCrossPromotionAnnounce(this, handler, false);
    }

    private void doPreLoginRequest(Activity activity) {
        KLog.d(TAG, "doPreLoginRequest");
        // This replaces any earlier preLoginDialog reference with a fresh dialog bound to the same
        // handler.
        preLoginDialog = new PreLoginDialog(this, handler);
        preLoginDialog.show();
        PreLoginController.getInstance().getPreLoginAnnounce(this, handler, false);
    }

    private void doLogin() {
        // The progress dialog stays up until the SSO query reports back.
        handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
        // querySsoToken reports asynchronously with the SSO models found, which the login dialog
        // receives.
        SsoController.getInstance().querySsoToken(this, new SsoController.OnSsoTokenCompleteListener() {
            @Override
            public void onComplete(final List<SsoModel> models) {
                handler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
                // Posting to the handler builds the dialog on the main thread whatever thread
                // onComplete runs on. Both the hide message and this runnable go to the same
                // queue, and the hide message is sent first, so the progress dialog is dismissed
                // before the login dialog appears.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        loginDialog = new KNPlatformLoginDialog(KNPlatformLoginActivity.this, models, handler);
                        loginDialog.show();
                    }
                });
            }
        });
    }

    private void doRetry() {
        PreLoginController.getInstance().getPreLoginAnnounce(this, handler, false);
    }
    private void doRetryFromCP() {
        CrossPromotionController.getInstance().getCrossPromotionAnnounce(this, handler, false);
    }

    /**
     * 计算适配后的屏幕尺寸
     */
    public void calculateSize() {
        // Measurement happens only once, while width_ is still 0, so a later rotation keeps the
        // first values. The reference design is 1334x750 in landscape and 750x1334 in portrait.
        // For example, 1920x1080 gives scale_w = 1920/1334 ≈ 1.44 and scale_h = 1080/750 = 1.44.
        if (width_ == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            isLandscape = dm.heightPixels < dm.widthPixels;
            width_ = dm.widthPixels;
            height_ = dm.heightPixels;
            scale_w = isLandscape ? width_ / 1334f : width_ / 750f;
            scale_h = isLandscape ? height_ / 750f : height_ / 1334f;
        }
    }

    public int getContentWidth() {
        return width_;
    }

    public int getContentHeight() {
        return height_;
    }

    /**
     * The ratio of the measured width to the 1334 or 750 reference width, depending on
     * orientation.
     */
    public float getWidthScale() {
        return scale_w;
    }

    public float getHeightScale() {
        return scale_h;
    }

    public boolean getIsLandscape() {
        return isLandscape;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The platform lifecycle sees the new intent before the framework call.
        KNPlatformLifeCycle.getInstance().onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        KNPlatformLifeCycle.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        KNPlatformLifeCycle.getInstance().onPause(this);
    }

    @Override
    public void onDestroy() {
        // Dialogs still attached when the activity goes away would leak their windows, so the
        // dialogs this activity holds are dismissed here.
        super.onDestroy();
        KNPlatformLifeCycle.getInstance().onDestroy(this);
        if (preLoginDialog != null) {
            preLoginDialog.dismiss();
        }
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the framework runs here; the stored sizes and scales are not recalculated.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the channel manager first, for channel login flows, then to the platform
        // lifecycle.
        Kick9ChannelManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        KNPlatformLifeCycle.getInstance().onActivityResult(this, requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i("mora", "onRequestPermissionsResult");
        // This branch needs loginDialog to exist, because its handler receives the easy-login
        // results. An empty grantResults array (a cancelled request) counts as denied.
        if (requestCode == PERMISSIONS_DENIED &&  hasAllPermissionsGranted(grantResults)) {
            Log.i("mora", "onRequestPermissionsResult---2");
            Handler handler = loginDialog.getHandler();
            if (handler != null) {
                Log.i("mora", "Thread.currentThread().getName1:" + Thread.currentThread().getName());
                LoginController.getInstance().easyLogin(KNPlatformLoginActivity.this, handler, false);
            }
        } else {
            Log.i("mora", "onRequestPermissionsResult---3");
            // This path also covers results whose request code is not PERMISSIONS_DENIED.
            showMissingPermissionDialog();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose quit or settings. Quit finishes this
     * activity and the root activity, then kills the process.
     */
    private void showMissingPermissionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        finish();
                        KNPlatform.getInstance().getRootActivity().finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
    /**
     * Opens the system's app-details page for this package, where permissions can be granted by
     * hand.
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }
    /**
     * Returns true unless some entry equals PERMISSION_DENIED or the array is empty.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // For example, [GRANTED, DENIED] returns false at the second entry, [GRANTED] returns
        // true, and [] skips the loop and returns false.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures go to the Google+ controller along with this activity.
        GooglePlusLoginController.getInstance().onConnectionFailed(this, connectionResult);
    }

    @Override
    public void onConnected(Bundle bundle) {
        GooglePlusLoginController.getInstance().onConnected(this, bundle);
        // After the controller handles the connection, the string "true" is stored under
        // "is_googleplus_logined" in preferences.
        PreferenceUtils.saveString(this, "is_googleplus_logined", "true");
    }



    @Override
    public void onConnectionSuspended(int i) {
        // The suspension cause code is passed to the controller unchanged.
        GooglePlusLoginController.getInstance().onConnectionSuspended(i);
    }
}
