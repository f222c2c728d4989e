/*
 * Hosts the platform dashboard: a single activity that swaps whole screens (home, forum,
 * community, games, toolset, profile, messages, chat and detail views) into its content area,
 * keeping the checked tab and currentPage in step. onCreate first builds four main-thread
 * handlers, because the screens and bind controllers it creates are handed these handlers. It then
 * either starts a social-account bind flow or opens the page named by the intent's integer "page"
 * extra. Screens are built on first use and cached in public fields, except the forum, which is
 * rebuilt on every visit; forward shows a sub-screen without changing currentPage, and back
 * returns to that tab's root. Lifecycle events, activity results and Google API connection
 * callbacks are passed on to the platform's life-cycle, channel, billing and Google+ bind
 * singletons.
 */
package com.ixnovio.platform.dashboard.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformLifeCycle;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.ixnovio.platform.dashboard.chat.ChatView;
import com.ixnovio.platform.dashboard.community.CommunityView;
import com.ixnovio.platform.dashboard.forum.ForumView;
import com.ixnovio.platform.dashboard.gamelist.GameListView;
import com.ixnovio.platform.dashboard.gamelist.secondary.GameDetailView;
import com.ixnovio.platform.dashboard.home.HomeView;
import com.ixnovio.platform.dashboard.profile.ProfileView;
import com.ixnovio.platform.dashboard.profile.secondary.CustomServiceView;
import com.ixnovio.platform.dashboard.profile.secondary.MessageDetailView;
import com.ixnovio.platform.dashboard.profile.secondary.MessageView;
import com.ixnovio.platform.dashboard.profile.secondary.ProfileEditView;
import com.ixnovio.platform.dashboard.toolset.ToolSetView;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.facebook.FacebookBindController;
import com.ixnovio.platform.login.googleplus.GooglePlusBindController;
import com.ixnovio.platform.login.twitter.TwitterBindController;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Implements the Google API connection callbacks so it can serve as their listener; each callback
 * only logs and hands off to GooglePlusBindController.
 */
public class KNPlatformDashboardActivity extends BaseDashboardActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "KNPlatformDashboardActivity";
    /**
     * Index of the checked tab: 0 for home, profile and message screens, 1 forum, 2 community and
     * chat, 3 games, 4 toolset. back() switches on it, so a sub-screen opened with forward()
     * returns to the root of the tab last set here.
     */
    public int currentPage = 0;
    /**
     * Holds the intent's "api" extra, read in onCreate with GAMES' ordinal (5) as the default;
     * only setToForumView reads it, comparing it with FORUM's ordinal (3) to decide whether the
     * forumType and url extras pick the forum page.
     */
    private int api = -10;

    /**
     * the chat view
     */
    public ChatView chatView;

    /**
     * the cn profile view
     */
    public ProfileView cnProfileView;

    /**
     * the cn games view
     */
    public GameListView cnGamesView;

    /**
     * the forum view
     */
    public ForumView forumView;

    /**
     * the toolset view
     */
    public ToolSetView toolSetView;

    /**
     * the message view
     */
    public MessageView messageView;
    /**
     * the loading dialog
     */
    private CustomProgressDialog loadingDialog;
    /**
     * Codes for the handler field: 11 creates and shows the loading dialog, 12 hides it.
     */
    public final static int SHOW_PROGRESS_DIALOG = 11;
    public final static int HIDE_PROGRESS_DIALOG = 12;
    public final static int UPDATE_BALANCE = 13;
    /**
     * Codes 14 to 16 go to effectNameAvataHandler; 15 and 16 both end in changeAvata().
     */
    public final static int CHANGE_NAME = 14;
    public final static int CHANGE_AVATA = 15;
    public final static int CHANGE_EFFECT = 16;

    /**
     * Static reference returned by getInstance; within this class it is assigned only there.
     */
    public static KNPlatformDashboardActivity knPlatformDashboardActivity;

    public HomeView homeView;

    public CommunityView communityView;

    /**
     * Profile-edit dialog built on BACK_TO_ACCOUNT; mProfileDialogFlag below is true while it is
     * open, so a second BACK_TO_ACCOUNT cannot stack another dialog until message 2 or a cancel
     * clears the flag.
     */
    public Dialog mProfileDialog = null;

    private boolean mProfileDialogFlag = false;

    /**
     * Code understood by accountInvokeHandler, which ForumView receives; it has the same value as
     * the dismiss message mHandler expects, but the two are posted to different handlers.
     */
    public final static int BACK_TO_ACCOUNT = 2;

    /**
     * Pages addressed by the "page" extra through their ordinals, so HOME is 0, FORUM 3, GAMES 5
     * and MSG_DETAIL 17; inserting or reordering constants changes what every integer sent by
     * callers opens.
     */
    public enum PAGE {
        HOME, ACCOUNT, PROFILE, FORUM, COMMUNITY, GAMES,TOOLSET,CHATROOM,FAQ,
        PLATFORM_INFO,
        EMAIL,
        GENDER,
        BIRTH,
        NOTIFICATION,
        CSCHAT,
        PASSWORD,
        GAME_DETAIL,
        MSG_DETAIL,
    };

    /**
     * Static, so it outlives a single activity instance: onCreate overwrites it only when the
     * extras contain "isBindSNS", and onDestroy resets it to false.
     */
    public static boolean isBindSNS = false;

    /**
     * Returns the static instance, constructing one with new only when the field is still null.
     */
    public KNPlatformDashboardActivity getInstance() {
        if (knPlatformDashboardActivity == null) {
            knPlatformDashboardActivity = new KNPlatformDashboardActivity();
        }
        return knPlatformDashboardActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KNPlatformLifeCycle.getInstance().onCreate(this, savedInstanceState);
        // A launch with no "page" extra falls back to GAMES (5) and so opens the games tab.
        int page = getIntent().getIntExtra("page", PAGE.GAMES.ordinal());
        api = getIntent().getIntExtra("api", PAGE.GAMES.ordinal());
        // The handlers must exist before any screen below is built, since screens and bind
        // controllers are constructed with them; created on the main thread, they deliver messages
        // on its looper.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 2 comes through ProfileEditView, which is given this handler; closing
                // the dialog also clears the flag so BACK_TO_ACCOUNT can open a fresh one.
                if (msg.what == 2) {
                    if (mProfileDialog != null && mProfileDialog.isShowing()) {
                        KLog.e("dialog", "dismiss");
                        mProfileDialog.dismiss();
                        mProfileDialog.cancel();
                        mProfileDialogFlag = false;
                    }
                }
            }

        };
        effectNameAvataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case CHANGE_NAME:
                        // The name is refreshed only if home has been built; otherwise
                        // setToHomeView builds it later.
                        if (homeView != null) {
                            homeView.getNewName();
                        }
                        break;
                    case CHANGE_AVATA:
                        changeAvata();
                        break;
                    case CHANGE_EFFECT:
                        changeAvata();
                        break;
                }
            }
        };
        accountInvokeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case BACK_TO_ACCOUNT:
                        // Skipped while a profile dialog is already open, so repeated messages do
                        // not stack dialogs.
                        if (!mProfileDialogFlag) {
                            isLandscape();
                            mProfileDialog = new Dialog(KNPlatformDashboardActivity.this, KNPlatformResource
                                    .getInstance().getStyleResourceId(KNPlatformDashboardActivity.this, "CommonDialog"));
                            mProfileDialog.getWindow().setGravity(Gravity.CENTER);
                            ProfileEditView mProfileEditView = new ProfileEditView(KNPlatformDashboardActivity.this,
                                    handler, mHandler);
                            mProfileEditView.createView();
                            mProfileDialog.setContentView(mProfileEditView.getFrameBound());

                            mProfileDialog.getWindow().setBackgroundDrawableResource(KNPlatformResource.getInstance()
                                    .getDrawableResourceId(KNPlatformDashboardActivity.this, "new_k9_upgrade_bg"));
                            WindowManager.LayoutParams lp = mProfileDialog.getWindow().getAttributes();
                            float scale_w = getWidthScale();
                            float scale_h = getHeightScale();
                            int width;
                            int height;

                            // The dialog is a 601 by 497 design size scaled to the screen; for
                            // example, scales 2.0 and 1.5 give 1202 by 745 pixels, since the cast
                            // drops 745.5's fraction.
                            width = (int) (601 * scale_w);
                            height = (int) (497 * scale_h);

                            lp.width = width;
                            lp.height = height;

                            mProfileDialog.getWindow().setAttributes(lp);
                            // Touching outside the dialog does nothing. The back key cancels it,
                            // which clears the flag as what 2 does.
                            mProfileDialog.setCanceledOnTouchOutside(false);
                            mProfileDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mProfileDialogFlag = false;
                                }
                            });

                            // The flag is set only once the dialog is actually shown, and stays
                            // set until message 2 or a cancel clears it.
                            if (!mProfileDialog.isShowing()) {
                                mProfileDialog.show();
                                mProfileDialogFlag = true;
                            }
                        }
                        break;
                    default:

                        break;
                }
            }
        };

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG:
                        // Each show creates a fresh non-cancelable dialog and stores it in
                        // loadingDialog; a failure in show() is printed and dropped instead of
                        // escaping the handler.
                        if (!isFinishing() && KNPlatformDashboardActivity.this != null) {
                            loadingDialog = new CustomProgressDialog(KNPlatformDashboardActivity.this);
                            loadingDialog.setCancelable(false);
                            loadingDialog.setCanceledOnTouchOutside(false);
                            try {
                                loadingDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG:
                        // Hides only the most recently created dialog, and only while it is
                        // showing and the activity is not finishing.
                        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }

        };

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // When the extra is absent, isBindSNS keeps its earlier static value.
        if(extras != null && extras.containsKey("isBindSNS")){
            isBindSNS = extras.getBoolean("isBindSNS");
        }
        if (isBindSNS) {
            // The "sns" extra is matched against the configured Facebook, Twitter and Google+ ids;
            // a value matching none starts no bind flow and, since the page branch below is
            // skipped, opens no screen either.
            String pid = extras.getString("sns");

            if(pid.equals(KNInitConfiguration.facebookPid)){
                FacebookBindController.getInstance().login(KNPlatformDashboardActivity.this, handler);
            }
            else if(pid.equals(KNInitConfiguration.twitterPid)){
                TwitterBindController.getInstance().getAccessToken(KNPlatformDashboardActivity.this, handler);
            }
            else if(pid.equals(KNInitConfiguration.googlePlusPid)){
                GooglePlusBindController.getInstance().signIn(KNPlatformDashboardActivity.this, handler);
            }

        } else {
            // Each branch sets the tab index and opens a screen; the setTo methods also set the
            // same tab themselves. ACCOUNT, PROFILE, PLATFORM_INFO, GENDER, BIRTH and PASSWORD all
            // land on the profile screen, with only ACCOUNT passing true, and a page matching no
            // branch leaves the content unset here.
            if (page == PAGE.HOME.ordinal()) {
                setChecked(0);
                currentPage = 0;
                setToHomeView();
            } else if (page == PAGE.PROFILE.ordinal()) {
                setChecked(0);
                currentPage = 0;
                setToProfileView(false);
            } else if (page == PAGE.FORUM.ordinal()) {
                setChecked(1);
                currentPage = 1;
                setToForumView();
            } else if (page == PAGE.COMMUNITY.ordinal()) {
                setChecked(2);
                currentPage = 2;
                setToCommunityView();
            } else if (page == PAGE.GAMES.ordinal()) {
                setToGamesView();
                setChecked(3);
                currentPage = 3;
            } else if (page == PAGE.TOOLSET.ordinal()) {
                setChecked(4);
                currentPage = 4;
                setToToolSetView();
            } else if (page == PAGE.CHATROOM.ordinal()) {
                setToChatView();
                setChecked(2);
                currentPage = 2;
            } else if (page == PAGE.ACCOUNT.ordinal()) {
                setChecked(0);
                currentPage = 0;
                setToProfileView(true);
            } else if (page == PAGE.PLATFORM_INFO.ordinal()) {
                setChecked(0);
                currentPage = 0;
                setToProfileView(false);
            } else if (page == PAGE.EMAIL.ordinal()) {
                setChecked(0);
                currentPage = 0;
                setToMessageView();
            } else if (page == PAGE.GENDER.ordinal()) {
                setChecked(0);
                currentPage = 0;
                setToProfileView(false);
            } else if (page == PAGE.BIRTH.ordinal()) {
                setChecked(0);
                currentPage = 0;
                setToProfileView(false);
            } else if (page == PAGE.NOTIFICATION.ordinal()) {
                setChecked(0);
                currentPage = 0;
                setToMessageView();
            } else if (page == PAGE.CSCHAT.ordinal()) {
                // CSCHAT and FAQ open the same customer-service screen through forward, under tab
                // 0, so back() returns to home.
                setChecked(0);
                currentPage = 0;
                CustomServiceView customView = new CustomServiceView(KNPlatformDashboardActivity.this, handler,
                        VariableManager.getInstance().getCsNum());
                customView.createView(true);
                forward(customView.getFrameBound());
            } else if (page == PAGE.FAQ.ordinal()) {
                setChecked(0);
                currentPage = 0;
                CustomServiceView customView = new CustomServiceView(KNPlatformDashboardActivity.this, handler,
                        VariableManager.getInstance().getCsNum());
                customView.createView(true);
                forward(customView.getFrameBound());
            } else if (page == PAGE.PASSWORD.ordinal()) {
                setChecked(0);
                currentPage = 0;
                setToProfileView(false);
            } else if (page == PAGE.GAME_DETAIL.ordinal()) {
                setChecked(3);
                currentPage = 3;
                // The "appid" extra selects the game; forward keeps currentPage at 3, so back()
                // returns to the games list.
                String appid = getIntent().getStringExtra("appid");
                GameDetailView detailView = new GameDetailView(KNPlatformDashboardActivity.this, handler, appid);
                detailView.createView();
                forward(detailView.getFrameBound());
            } else if (page ==PAGE.MSG_DETAIL.ordinal()) {
                setChecked(0);
                currentPage = 0;
                // The "msgid" extra selects the message, shown through forward under tab 0.
                String msgId = getIntent().getStringExtra("msgid");
                MessageDetailView detailView = new MessageDetailView(KNPlatformDashboardActivity.this, handler, msgId,true);
                detailView.createView();
                forward(detailView.getFrameBound());
            }
        }
    }

    /**
     * These three overrides only delegate to BaseDashboardActivity.
     */
    @Override
    public float getWidthScale() {

        return super.getWidthScale();
    }

    @Override
    public float getHeightScale() {

        return super.getHeightScale();
    }

    @Override
    public boolean isLandscape() {

        return super.isLandscape();
    }

    public void setToGamesView() {
        setChecked(3);
        currentPage = 3;
        // Content changes only on the US or CN platform; elsewhere only the tab and currentPage
        // move. The games list is built once and then reused.
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            getBackView().setVisibility(View.INVISIBLE);
            getGifView().setVisibility(View.INVISIBLE);
            if (cnGamesView == null) {
                cnGamesView = new GameListView(KNPlatformDashboardActivity.this, handler);
                cnGamesView.createView();
            }
            setContentView(cnGamesView.getFrameBound());
        }
    }

    public void setToForumView() {
        setChecked(1);
        currentPage = 1;
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            // Under the forum API, forumType "forum" opens the forum root and "detailPage" opens
            // the intent's "url"; any other value leaves the new ForumView without a createView
            // call. Both branches null the field first, so every visit builds a new forum.
            if (api == PAGE.FORUM.ordinal()) {
                String forumType = getIntent().getStringExtra("forumType");
                getBackView().setVisibility(View.INVISIBLE);
                getGifView().setVisibility(View.VISIBLE);
                forumView = null;
                if (forumView == null) {
                    forumView = new ForumView(KNPlatformDashboardActivity.this, handler, accountInvokeHandler);
                    if ("forum".equals(forumType)) {
                        forumView.createView();
                    } else if ("detailPage".equals(forumType)) {
                        String detailPageUrl = getIntent().getStringExtra("url");
                        forumView.createView(detailPageUrl);
                    }
                }
                setContentView(forumView.getFrameBound());
            } else {
                getBackView().setVisibility(View.INVISIBLE);
                getGifView().setVisibility(View.VISIBLE);
                forumView = null;
                if (forumView == null) {
                    forumView = new ForumView(KNPlatformDashboardActivity.this, handler, accountInvokeHandler);
                    forumView.createView();
                }
                setContentView(forumView.getFrameBound());
            }

        }
    }

    /**
     * Builds a new forum on the given url every time, ignoring the intent's api and forumType
     * extras.
     */
    public void setToForumView(String detailPageUrl) {
        setChecked(1);
        currentPage = 1;
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            getBackView().setVisibility(View.INVISIBLE);
            getGifView().setVisibility(View.VISIBLE);
            forumView = new ForumView(KNPlatformDashboardActivity.this, handler, accountInvokeHandler);

            forumView.createView(detailPageUrl);
            setContentView(forumView.getFrameBound());
        }
    }

    public void setToProfileView(boolean isBind) {
        setChecked(0);
        currentPage = 0;
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            getBackView().setVisibility(View.INVISIBLE);
            getGifView().setVisibility(View.INVISIBLE);
            // isBind reaches createView only when the profile screen is first built; later calls
            // reuse the cached view, so the argument no longer has an effect.
            if (cnProfileView == null) {
                cnProfileView = new ProfileView(KNPlatformDashboardActivity.this, handler);
                cnProfileView.createView(isBind);
            }
            setContentView(cnProfileView.getFrameBound());
        }
    }

    public void setToMessageView() {
        setChecked(0);
        currentPage = 0;
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            getBackView().setVisibility(View.INVISIBLE);
            getGifView().setVisibility(View.INVISIBLE);
            if (messageView == null) {
                messageView = new MessageView(KNPlatformDashboardActivity.this, handler);
                messageView.createView();
            }
            setContentView(messageView.getFrameBound());
        }
    }

    public void setToHomeView() {
        setChecked(0);
        currentPage = 0;
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            getBackView().setVisibility(View.INVISIBLE);
            // Home and forum show the gif view; the other tab screens hide it.
            getGifView().setVisibility(View.VISIBLE);
            if (homeView == null) {
                homeView = new HomeView(KNPlatformDashboardActivity.this, handler);
                homeView.createView();
            }
            setContentView(homeView.getFrameBound());
        }
    }

    public void setToCommunityView() {
        setChecked(2);
        currentPage = 2;
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            getBackView().setVisibility(View.INVISIBLE);
            getGifView().setVisibility(View.INVISIBLE);
            if (communityView == null) {
                communityView = new CommunityView(KNPlatformDashboardActivity.this, handler);
                communityView.createView();
            }
            setContentView(communityView.getFrameBound());
        }
    }

    public void setToChatView() {
        setChecked(2);
        currentPage = 2;
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            getBackView().setVisibility(View.INVISIBLE);
            getGifView().setVisibility(View.INVISIBLE);
            if (chatView == null) {
                chatView = new ChatView(KNPlatformDashboardActivity.this, handler);
                chatView.createView();
            }
            setContentView(chatView.getFrameBound());
        }
    }

    public void setToToolSetView() {
        setChecked(4);
        currentPage = 4;
        if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
            getBackView().setVisibility(View.INVISIBLE);
            getGifView().setVisibility(View.INVISIBLE);
            if (toolSetView == null) {
                toolSetView = new ToolSetView(KNPlatformDashboardActivity.this, handler);
                toolSetView.createView();
            }
            setContentView(toolSetView.getFrameBound());
        }
    }

    /**
     * Replaces the content without touching currentPage or the tab, so a later back() returns to
     * the root of the tab that was current.
     */
    public void forward(View view) {
        setContentView(view);
    }

    public void back(View view) {
        // Reopens the root screen of the current tab; values outside 0 to 4 fall back to home.
        switch (currentPage) {
            case 0:
                setToHomeView();
                break;
            case 1:
                setToForumView();
                break;
            case 2:
                setToCommunityView();
                break;
            case 3:
                setToGamesView();
                break;
            case 4:
                setToToolSetView();
                break;

            default:
                setToHomeView();
                break;
        }
    }

    /**
     * Tab presses from BaseDashboardActivity each open their tab's root screen through the
     * matching setTo method.
     */
    @Override
    protected void onHomePressed() {
        setToHomeView();
    }

    @Override
    protected void onForumPressed() {
        setToForumView();
    }

    @Override
    protected void onCommunityPressed() {
        setToCommunityView();
    }

    @Override
    protected void onGamesPressed() {
        setToGamesView();
    }

    @Override
    protected void onToolPressed() {
        setToToolSetView();
    }

    @Override
    public void onResume() {
        super.onResume();
        KNPlatformLifeCycle.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        // The loading dialog is dismissed before pausing, whether or not it is showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears the static bind flag so the next launch opens pages unless its extras ask for
        // binding again.
        isBindSNS = false;
        KNPlatformLifeCycle.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d(TAG, "KNPlatformDashboardActivity:" + requestCode + "=" + resultCode);
        // Every result goes to the channel manager and the platform life cycle, whichever flow
        // started it.
        Kick9ChannelManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        KNPlatformLifeCycle.getInstance().onActivityResult(this, requestCode, resultCode, data);

        // remember whether the last result was canceled (0) or ok (-1)
        if(resultCode==RESULT_CANCELED){
            // Written for any request code; a result code other than these two leaves the stored
            // value as it was.
            PreferenceUtils.saveString(this, "facebookBindCancelTag","0");
        }else if(resultCode==RESULT_OK){
            PreferenceUtils.saveString(this, "facebookBindCancelTag","-1");
        }

        /** handle in-app billing result **/
        if (requestCode == IABV3Helper.REQUEST_CODE) {
            // Only results carrying the billing helper's request code are passed to it.
            IABV3Helper helper = IABV3Helper.getInstance();
            helper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The platform life cycle sees the new intent before the base activity does.
        KNPlatformLifeCycle.getInstance().onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void updateProfile() {
        // Finishes this instance before calling Dashboard.launchUserProfile, so the cached screens
        // here are discarded rather than refreshed in place.
        finish();
        Dashboard.launchUserProfile();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Logs the error code and hands the result to the Google+ bind controller that onCreate
        // may have started.
        KLog.d(TAG, "on connection failed:" + result.getErrorCode() + ":" + result.toString());
        GooglePlusBindController.getInstance().onConnectionFailed(this, result);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        KLog.d(TAG, "on connected");
        GooglePlusBindController.getInstance().onConnected(this, connectionHint);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        KLog.d(TAG, "on connection suspended:" + cause);
        GooglePlusBindController.getInstance().onConnectionSuspended(cause);
    }

    /**
     * Receives message 2 from ProfileEditView to close the profile dialog.
     */
    private Handler mHandler;
    /**
     * Exposed through getEffectNameAvataHandler so that code outside this class can post name,
     * avatar and effect changes.
     */
    private Handler effectNameAvataHandler;
    /**
     * Given to ForumView; BACK_TO_ACCOUNT opens the profile-edit dialog.
     */
    private Handler accountInvokeHandler;

    public Handler getEffectNameAvataHandler() {
        return effectNameAvataHandler;
    }

    /**
     * Given to every screen and bind controller built here; drives the loading dialog through
     * codes 11 and 12.
     */
    private Handler handler;
}
