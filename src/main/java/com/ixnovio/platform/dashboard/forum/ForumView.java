/*
 * Builds the in-app forum screen: a header row, a thin load-progress bar, a full-size WebView and
 * a floating back/refresh/forward bar, all inside one container that the dashboard activity shows.
 * createView builds the container and fills it through showForumView, which opens a signed login
 * URL, or showForumDetailPage, which opens a given URL. Only after that does it call
 * addGestureDetector, which needs the WebView and the floating bar to exist. A background
 * CountTimeThread, held in a static field shared by every instance, posts a hide message to
 * MyHandler after a few idle seconds. Touches on the WebView show the bar again and restart that
 * countdown, and pages can call back into Java through the JsToJava bridge.
 */
package com.ixnovio.platform.dashboard.forum;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.profile.ProfileView;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Implements OnScrollListener only to keep the isLoadingMore flag. Sizes and orientation are read
 * once from the activity at construction, so a later rotation is not reflected until a new
 * instance is built.
 */
public class ForumView implements OnScrollListener{
    private final static String TAG = "ForumView";
    private KNPlatformDashboardActivity activity;
    /**
     * Multipliers from the activity that turn the fixed layout numbers below into pixels; for
     * example a tab height of 82 with scale_h 1.5 gives (int) 123.0 = 123 pixels.
     */
    private float scale_w;
    private float scale_h;
    /**
     * Content area size in pixels, taken from the activity; the container, WebView and retry views
     * are sized from it.
     */
    private int height_;
    private int width_;
    /**
     * Read once in the constructor; every size below picks a landscape or portrait constant from
     * it.
     */
    private boolean isLandscape;
    /**
     * Passed on to ProfileView when the header's profile area is tapped.
     */
    private Handler handler;
    /**
     * Outer vertical container returned by getFrameBound. Its only child is frameBound_, which
     * holds every other view and is cleared by the retry screens.
     */
    private LinearLayout frameBound;
    private RelativeLayout frameBound_;
    private WebView webView;
    /**
     * Floating bar with back, refresh and forward buttons; touches on the page show it and
     * MyHandler hides it.
     */
    private RelativeLayout forwardLayout;
    /**
     * Static, so one countdown field serves all forum views. Starting a new countdown interrupts
     * the previous thread, and the touch callbacks reset whichever thread is current.
     */
    public static CountTimeThread mPopCountTimeThread;
    private ProgressBar mProgressBar;
    private RelativeLayout.LayoutParams progressParams;
    private RelativeLayout.LayoutParams webViewParams;
    private RelativeLayout.LayoutParams retryViewParams;
    /**
     * Built once and reused. showInavailableView stores its message view here, after which
     * showRetryView re-adds that view instead of building the retry button.
     */
    private RelativeLayout retryView;
    private TextView retryText;
    /**
     * Set by onScroll when the last list row comes into view, and cleared when all rows fit.
     */
    private boolean isLoadingMore = false;
    
    private RelativeLayout tabView;
    /**
     * Receives BACK_TO_ACCOUNT when a page calls the bridge with "isguest".
     */
    private Handler accountInvokeHandler;
    
    /**
     * Copies the activity's orientation, size and scales once and logs a forum-entry analytics
     * event, so each new instance counts as one entry. No views exist until a createView overload
     * is called.
     */
    public ForumView(KNPlatformDashboardActivity activity,Handler handler,Handler accountInvokeHandler) {
        this.activity = activity;
        this.handler = handler;
        this.accountInvokeHandler = accountInvokeHandler;
        isLandscape = activity.isLandscape();
        width_ = activity.getContentWidth();
        height_ = activity.getContentHeight();
        scale_w = activity.getWidthScale();
        scale_h = activity.getHeightScale();
        FirebaseAnalytics.onEvent(activity, "new_enter_forum", null);
    }
    
    /**
     * 获取整个控制论坛控制hub
     * 
     * @return 整个控制论坛控制hub
     */
    public LinearLayout getFrameBound() {
        // Null until one of the createView overloads has run.
        return frameBound;
    }

    /**
     * 开始运行，建立页面
     */
    public void createView() {
        // Creates the container at the size of the content area, fills it with the signed forum
        // home page, then attaches the touch handling. The order matters because
        // addGestureDetector dereferences the webView and forwardLayout fields that showForumView
        // creates.
        frameBound = new LinearLayout(activity);
        frameBound.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(
                width_, height_);
        frameBound.setLayoutParams(frameBoundParams);

        frameBound_ = new RelativeLayout(activity);
        LayoutParams frameBoundParams_ = new LayoutParams(width_,
                LayoutParams.MATCH_PARENT);
        // All content goes into frameBound_, so the retry screens can clear it with removeAllViews
        // without detaching the outer container.
        frameBound.addView(frameBound_, frameBoundParams_);

        showForumView();
        addGestureDetector();
    }

    /**
     * Same container setup as createView(), but the WebView opens the given URL directly instead
     * of the signed login URL, and the header has no profile tap target.
     */
    public void createView(String url) {
        frameBound = new LinearLayout(activity);
        frameBound.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(
                width_, height_);
        frameBound.setLayoutParams(frameBoundParams);

        frameBound_ = new RelativeLayout(activity);
        LayoutParams frameBoundParams_ = new LayoutParams(width_,
                LayoutParams.MATCH_PARENT);
        frameBound.addView(frameBound_, frameBoundParams_);
        showForumDetailPage(url);
        addGestureDetector();
    }

    /**
     * Must run after the WebView and forwardLayout exist. It also starts a fresh hide countdown,
     * interrupting any earlier one.
     */
    private void addGestureDetector() {
        webView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // Each drag over the page brings the bar back and restarts the countdown.
                        // The bar therefore stays visible while the user scrolls and disappears
                        // four to five seconds after the last move.
                        case MotionEvent.ACTION_MOVE:
                            forwardLayout.setVisibility(View.VISIBLE);
                            if (mPopCountTimeThread != null) {
                                mPopCountTimeThread.reset();
                            }
                            break;

                        default:
                            break;
                    }

                    // 这个地方不要返回true，不然就无法在webview中滑动内部控件
                    return false;
                }
            });

        // Started here, after the listener is set, so the first countdown begins with the bar
        // already built.
        startCountTimeThread();
    }

    /**
     * Returns true from onDown, onFling, onScroll and onSingleTapUp, so a GestureDetector fed with
     * it keeps receiving the whole gesture. onDown also shows the floating bar and restarts the
     * countdown.
     */
    private GestureDetector.OnGestureListener webviewGestureListener = new SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                forwardLayout.setVisibility(View.VISIBLE);
                if (mPopCountTimeThread != null) {
                    mPopCountTimeThread.reset();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent envent1, MotionEvent event,
                                    float distanceX, float distanceY) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent envent) {
                return true;
            }
        };

    /**
     * 显示im论坛详情页面
     */
    public void showForumDetailPage(String url) {
        // Header height is 79 units in landscape and 82 in portrait, both scaled by scale_h; the
        // progress bar and WebView are placed below this height.
        int tabHeight = 0;
        if (isLandscape) {
            tabHeight = (int) (79 * scale_h);
        } else {
            tabHeight = (int) (82 * scale_h);
        }
        tabView = new RelativeLayout(activity);
        RelativeLayout.LayoutParams tabViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, tabHeight);
        tabView.setBackgroundColor(Color.TRANSPARENT);
        frameBound_.addView(tabView, tabViewParams);

        View title_line = new View(activity);
        // One-pixel green line along the bottom of the header.
        title_line.setBackgroundColor(UIUtils.EDIT_TXT_COLOR_GREEN);
        RelativeLayout.LayoutParams title_lineParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        title_lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tabView.addView(title_line, title_lineParams);
        
        TextView nameView = new TextView(activity);
        // Both sizes scale by scale_h in landscape and by scale_w in portrait, so the 250 by 40
        // name box keeps its proportion in either orientation.
        int nameViewWidth = isLandscape ? (int)(250 * scale_h) : (int)(250 * scale_w);
        int titleViewHeight = isLandscape ?(int) (40 * scale_h) : (int)(40 * scale_w);
        RelativeLayout.LayoutParams nameViewParams = new RelativeLayout.LayoutParams(
                nameViewWidth, titleViewHeight);
        // Left margin of 110 units; in showForumView the profile tap target, 106 or 95 units wide,
        // sits in this gap.
        nameViewParams.leftMargin = (int) (110 * scale_w);
        nameViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        nameView.setText(KNPlatformResource.getInstance().getString(activity, "app_name"));
        nameView.setTextColor(UIUtils.BINNER_NAME_TEXT_COLOR);
        nameView.getPaint().setFakeBoldText(true);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_22 * scale_w) : (int)(UIUtils.NEW_TEXT_SIZE_22 * scale_w));
        nameView.setGravity(Gravity.FILL_VERTICAL);
        nameView.setSingleLine();
        // TruncateAt.valueOf("END") yields the END constant, the same setting used for titleView
        // below, so a long name is cut with an ellipsis on one line.
        nameView.setEllipsize(TruncateAt.valueOf("END"));
        
        // Starts empty and is filled with the page title by onReceivedTitle; it is right-aligned
        // and ellipsized on one line.
        int titleViewWidth = isLandscape ? (int) (500 * scale_h) : (int) (200 * scale_w);
        TextView titleView = new TextView(activity);
        titleView.setText("");
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.RIGHT);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_h));
        titleView.setSingleLine();
        titleView.setEllipsize(TruncateAt.END);
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(
                titleViewWidth, LayoutParams.WRAP_CONTENT);
        titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        titleViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleViewParams.rightMargin = (int)(50 * scale_w);
        
        tabView.addView(nameView, nameViewParams);
        tabView.addView(titleView, titleViewParams);
        
        // The progress bar spans the full width just below the header: its topMargin equals
        // tabHeight and its height is 5 units of scale_h.
        int progress_w = width_;
        int progress_h = (int) (5 * scale_h);
        int progress_top = tabHeight;
        int progress_diff = 0;
        progressParams = new RelativeLayout.LayoutParams(progress_w,
                progress_h);
        progressParams.leftMargin = 0;
        progressParams.topMargin = progress_top + progress_diff;

        mProgressBar = new ProgressBar(activity, null,
                android.R.attr.progressBarStyleHorizontal);
        // These params are replaced by progressParams when the bar is added to frameBound_, so the
        // 4-pixel height here does not decide the final size.
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, 4);
        mProgressBar.setLayoutParams(lp2);
        // A maximum of 100 matches WebChromeClient progress, which is reported from 0 to 100.
        mProgressBar.setMax(100);
        mProgressBar.setBackgroundColor(Color.TRANSPARENT);
        mProgressBar.setProgress(0);

        // The clip drawable shows a left-aligned slice of the green color whose width follows
        // progress divided by max, so a progress of 40 fills 40 percent of the bar.
        ClipDrawable progress = new ClipDrawable(new ColorDrawable(
                UIUtils.EDIT_TXT_COLOR_GREEN), Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        mProgressBar.setProgressDrawable(progress);

        frameBound_.addView(mProgressBar, progressParams);

        // The floating bar is 75 units high in landscape and 70 in portrait, both scaled by
        // scale_w, and sits 10 units of scale_h above the bottom.
        int butoomHeight = 0;
        if (isLandscape) {
            butoomHeight = (int) (75 * scale_w);
        } else {
            butoomHeight = (int) (70 * scale_w);
        }
        forwardLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams forwardLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, butoomHeight);
        forwardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        forwardLayoutParams.bottomMargin = (int) (10 * scale_h);

        forwardLayout.setBackgroundColor(Color.TRANSPARENT);

        // Buttons are square: 58 units, scaled by scale_h in landscape and by scale_w in portrait.
        int viewWidth = 0, viewHeight = 0;
        if (isLandscape) {
            viewWidth = (int) (58 * scale_h);
        } else {
            viewWidth = (int) (58 * scale_w);
        }
        if (isLandscape) {
            viewHeight = (int) (58 * scale_h);
        } else {
            viewHeight = (int) (58 * scale_w);
        }
        final ImageView forwardView = new ImageView(activity);
        RelativeLayout.LayoutParams forwardViewParams = new RelativeLayout.LayoutParams(
                viewWidth, viewHeight);
        forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_forum_forward"));
        forwardViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The three buttons are placed from the right edge by their right margins. At scale 1,
        // forward covers 21 to 79 pixels from the edge, refresh 90 to 148 (32 + 58) and back 159
        // to 217 (58 + 58 + 43), leaving 11-pixel gaps.
        forwardViewParams.rightMargin = (int) (21 * scale_w);
        forwardViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        // Back and forward start unclickable; onReceivedTitle and the click handlers enable them
        // once the history allows.
        forwardView.setClickable(false);

        final ImageView refreshView = new ImageView(activity);
        RelativeLayout.LayoutParams refreshViewParams = new RelativeLayout.LayoutParams(
                viewWidth, viewHeight);
        refreshView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
                "new_k9_dashboard_forum_refresh"));
        refreshViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        refreshViewParams.rightMargin = (int) (32 * scale_w) + viewWidth;
        refreshViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);

        final ImageView backwardView = new ImageView(activity);
        RelativeLayout.LayoutParams backwardViewParams = new RelativeLayout.LayoutParams(
                viewWidth, viewHeight);
        backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
                "new_k9_dashboard_forum_backward"));
        backwardViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        backwardViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        backwardViewParams.rightMargin = viewWidth + viewWidth + (int) (43 * scale_w);
        backwardView.setClickable(false);

        forwardLayout.addView(backwardView,backwardViewParams);
        forwardLayout.addView(refreshView, refreshViewParams);
        forwardLayout.addView(forwardView, forwardViewParams);
        // The WebView sits below the header: its top margin is the header's top margin, 0, plus
        // tabHeight.
        webViewParams = new RelativeLayout.LayoutParams(width_,
                height_);
        webViewParams.topMargin = tabViewParams.topMargin + tabHeight;
        webViewParams.leftMargin = 0;
        webView = new WebView(activity);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and script-opened windows are enabled. Wide viewport together with overview
        // mode scales the page to fit the view width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    titleView.setText(title);
                    if (view.canGoBack()) {
                        backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_forum_backward"));
                        backwardView.setClickable(true);
                    } else {
                        backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_forum_backward_invalid"));
                        backwardView.setClickable(false);
                    }
    
                    if (view.canGoForward()) {
                        forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
                                "new_k9_dashboard_forum_forward"));
                        forwardView.setClickable(true);
                    } else {
                        forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
                                "new_k9_dashboard_forum_forward_invalid"));
                        forwardView.setClickable(false);
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    KLog.d(TAG,"progress is " + progress);
                    // Clamps the value to 100. At 100 the bar hides, and any lower value shows it
                    // again, so a reload or a new link brings the bar back.
                    progress = progress < 100 ? progress : 100;
                    mProgressBar.setProgress(progress);
                    if (progress == 100) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            });

        // user status flag 4 set: no JavaScript bridge
        if((VariableManager.getInstance().getUserStat() & 4) <=  0)
        {
            // Registered under the name "android", so page script calls android.jsMethod(...) to
            // reach JsToJava.
            webView.addJavascriptInterface(new JsToJava(), "android");
        }
        
        webView.loadUrl(url);
        
        
        // Both overrides defer to WebViewClient. Returning the superclass result, false, keeps
        // link taps loading inside this WebView.
        webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });

        // Steps back if possible, then updates the forward arrow. The back arrow itself is updated
        // by onReceivedTitle when the previous page reports its title.
        backwardView.setOnClickListener(new OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                    if (webView.canGoForward()) {
                        forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
                                "new_k9_dashboard_forum_forward"));
                        forwardView.setClickable(true);
                    } else {
                        forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
                                "new_k9_dashboard_forum_forward_invalid"));
                        forwardView.setClickable(false);
                    }
                }
            });

        // Mirror of the back handler: steps forward if possible, then updates the back arrow.
        forwardView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                    if (webView.canGoBack()) {
                        backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_forum_backward"));
                        backwardView.setClickable(true);
                    } else {
                        backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_forum_backward_invalid"));
                        backwardView.setClickable(false);
                    }
                }
            });

        refreshView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reloads the current page; onProgressChanged shows the progress bar again
                    // during the reload.
                    webView.reload();
                }
            });

        // Added before forwardLayout, so the floating bar is drawn on top of the page.
        frameBound_.addView(webView, webViewParams);
        
        frameBound_.addView(forwardLayout, forwardLayoutParams);
    }
    
    /**
     * Works like showForumDetailPage, but adds a profile tap target to the header and opens the
     * forum's api.php entry URL signed with the stored login data. The user status flags decide
     * guest mode and whether the JavaScript bridge is registered.
     */
    public void showForumView() {
        int tabHeight = 0;
        if (isLandscape) {
            tabHeight = (int) (79 * scale_h);
        } else {
            tabHeight = (int) (82 * scale_h);
        }
        // The header, progress bar and floating bar are built as in showForumDetailPage, except
        // that the title's right margin is 20 units and the profile tap target is added.
        tabView = new RelativeLayout(activity);
        RelativeLayout.LayoutParams tabViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, tabHeight);
        tabView.setBackgroundColor(Color.TRANSPARENT);
        frameBound_.addView(tabView, tabViewParams);

        View title_line = new View(activity);
        title_line.setBackgroundColor(UIUtils.EDIT_TXT_COLOR_GREEN);
        RelativeLayout.LayoutParams title_lineParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        title_lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tabView.addView(title_line, title_lineParams);

        TextView nameView = new TextView(activity);
        int nameViewWidth = isLandscape ? (int)(250 * scale_h) : (int)(250 * scale_w);
        int titleViewHeight = isLandscape ?(int) (40 * scale_h) : (int)(40 * scale_w);
        RelativeLayout.LayoutParams nameViewParams = new RelativeLayout.LayoutParams(
                nameViewWidth, titleViewHeight);
        nameViewParams.leftMargin = (int) (110 * scale_w);
        nameViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        nameView.setText(KNPlatformResource.getInstance().getString(activity, "app_name"));
        nameView.setTextColor(UIUtils.BINNER_NAME_TEXT_COLOR);
        nameView.getPaint().setFakeBoldText(true);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_22 * scale_w) : (int)(UIUtils.NEW_TEXT_SIZE_22 * scale_w));
        nameView.setGravity(Gravity.FILL_VERTICAL);
        nameView.setSingleLine();
        nameView.setEllipsize(TruncateAt.valueOf("END"));
        
        int titleViewWidth = isLandscape ? (int) (500 * scale_h) : (int) (200 * scale_w);
        TextView titleView = new TextView(activity);
        titleView.setText("");
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.RIGHT);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_18 * scale_h));
        titleView.setSingleLine();
        titleView.setEllipsize(TruncateAt.END);
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams( titleViewWidth, LayoutParams.WRAP_CONTENT);
        titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        titleViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleViewParams.rightMargin = (int)(20 * scale_w);
        
        // The tap target covers the left part of the header, 106 units wide in landscape and 95 in
        // portrait, for the full header height.
        int headwith;
        if(isLandscape){
            headwith = (int) (106 * scale_w);
        }else{
            headwith = (int) (95 * scale_w);
        }
        RelativeLayout headRelative = new RelativeLayout(activity);
        RelativeLayout.LayoutParams headfireRelativeParams = new RelativeLayout.LayoutParams(
                headwith, tabHeight);
        headfireRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        headfireRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        
        headRelative.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hides the activity's gif view, builds a new ProfileView with the shared
                    // handler, stores it on the activity and forwards the activity to its
                    // container.
                    activity.getGifView().setVisibility(View.INVISIBLE);
                    activity.cnProfileView = new ProfileView(activity,handler);
                    activity.cnProfileView.createView(false);
                    activity.forward(activity.cnProfileView.getFrameBound());
                }
            });
        tabView.addView(headRelative,headfireRelativeParams);
        tabView.addView(nameView, nameViewParams);
        tabView.addView(titleView, titleViewParams);

        int progress_w = width_;
        int progress_h = (int) (5 * scale_h);
        int progress_top = tabHeight;
        int progress_diff = 0;
        progressParams = new RelativeLayout.LayoutParams(progress_w,
                progress_h);
        progressParams.leftMargin = 0;
        progressParams.topMargin = progress_top + progress_diff;

        mProgressBar = new ProgressBar(activity, null,
                android.R.attr.progressBarStyleHorizontal);
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, 4);
        mProgressBar.setLayoutParams(lp2);
        mProgressBar.setMax(100);
        mProgressBar.setBackgroundColor(Color.TRANSPARENT);
        mProgressBar.setProgress(0);

        ClipDrawable progress = new ClipDrawable(new ColorDrawable(
                UIUtils.EDIT_TXT_COLOR_GREEN), Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        mProgressBar.setProgressDrawable(progress);

        frameBound_.addView(mProgressBar, progressParams);

        int butoomHeight = 0;
        if (isLandscape) {
            butoomHeight = (int) (75 * scale_w);
        } else {
            butoomHeight = (int) (70 * scale_w);
        }
        forwardLayout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams forwardLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, butoomHeight);
        forwardLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        forwardLayoutParams.bottomMargin = (int) (10 * scale_h);

        forwardLayout.setBackgroundColor(Color.TRANSPARENT);

        int viewWidth = 0, viewHeight = 0;
        if (isLandscape) {
            viewWidth = (int) (58 * scale_h);
        } else {
            viewWidth = (int) (58 * scale_w);
        }
        if (isLandscape) {
            viewHeight = (int) (58 * scale_h);
        } else {
            viewHeight = (int) (58 * scale_w);
        }
        final ImageView forwardView = new ImageView(activity);
        RelativeLayout.LayoutParams forwardViewParams = new RelativeLayout.LayoutParams(
                viewWidth, viewHeight);
        forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_forum_forward"));
        forwardViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        forwardViewParams.rightMargin = (int) (21 * scale_w);
        forwardViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        forwardView.setClickable(false);

        final ImageView refreshView = new ImageView(activity);
        RelativeLayout.LayoutParams refreshViewParams = new RelativeLayout.LayoutParams(
                viewWidth, viewHeight);
        refreshView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
                                                                             "new_k9_dashboard_forum_refresh"));
        refreshViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        refreshViewParams.rightMargin = (int) (32 * scale_w) + viewWidth;
        refreshViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);

        final ImageView backwardView = new ImageView(activity);
        RelativeLayout.LayoutParams backwardViewParams = new RelativeLayout.LayoutParams(
                viewWidth, viewHeight);
        backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
                                                                              "new_k9_dashboard_forum_backward"));
        backwardViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        backwardViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        backwardViewParams.rightMargin = viewWidth + viewWidth + (int) (43 * scale_w);
        backwardView.setClickable(false);

        forwardLayout.addView(backwardView,backwardViewParams);
        forwardLayout.addView(refreshView, refreshViewParams);
        forwardLayout.addView(forwardView, forwardViewParams);
                
        // Login data comes from the preferences of the platform's root activity; a missing token
        // or app id becomes an empty string.
        String token = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(), "login_token", "");
        String appid = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(), "app_id", "");
        String username = "";
        // User name: the email held by VariableManager if set, otherwise the stored email
        // preference, otherwise an empty string.
        if(VariableManager.getInstance().getEmail()!=null){
            username = VariableManager.getInstance().getEmail();
        }else if(PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(), "email", null)!=null){
            username = PreferenceUtils.loadString(KNPlatform.getInstance().getRootActivity(), "email", "");
        }
        String secretKey = "YOUR_FORUM_SECRET_KEY";
        // request signature: MD5 of token, user name, app id and secret
        String key = SigHelper.MD5((token+username+appid+secretKey).getBytes());
        

        webViewParams = new RelativeLayout.LayoutParams(width_,
                height_);
        webViewParams.topMargin = tabViewParams.topMargin + tabHeight;
        webViewParams.leftMargin = 0;
        webView = new WebView(activity);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Same title and progress callbacks as in showForumDetailPage, tied to this page's own
        // arrows and progress bar.
        webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    titleView.setText(title);
                    if (view.canGoBack()) {
                        backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_forum_backward"));
                        backwardView.setClickable(true);
                    } else {
                        backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_forum_backward_invalid"));
                        backwardView.setClickable(false);
                    }
    
                    if (view.canGoForward()) {
                        forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(
                                activity,
                                "new_k9_dashboard_forum_forward"));
                        forwardView.setClickable(true);
                    } else {
                        forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(
                                activity,
                                "new_k9_dashboard_forum_forward_invalid"));
                        forwardView.setClickable(false);
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    KLog.d(TAG,"progress is " + progress);
                    progress = progress < 100 ? progress : 100;
                    mProgressBar.setProgress(progress);
                    if (progress == 100) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        username = Uri.encode(username, "UTF-8");
        // With bit 4 of the user status set, the URL is loaded without isguest and without the
        // bridge. Otherwise isguest=1 is sent and the bridge is registered before loading, so the
        // first page can already call it. isnew is always 1, and the logged URLs leave out the
        // token and the key.
        if((VariableManager.getInstance().getUserStat() & 4) >  0){
            webView.loadUrl(Constants.FORUM_DOMAIN + "/api.php?username="+username+"&token="+token+"&appid="+appid+"&key="+key+"&isnew="+(true?1:0));
            KLog.d(TAG,Constants.FORUM_DOMAIN + "/api.php?username="+username+"&appid="+appid+"&isnew="+(true?1:0));
        }else{
            int isguest = 1;
                
            webView.addJavascriptInterface(new JsToJava(), "android");
            webView.loadUrl(Constants.FORUM_DOMAIN + "/api.php?username="+username+"&token="+token+"&appid="+appid+"&key="+key+"&isguest="+isguest+"&isnew="+(true?1:0));
            KLog.d(TAG,Constants.FORUM_DOMAIN + "/api.php?username="+username+"&appid="+appid+"&isguest="+isguest+"&isnew="+(true?1:0));
        }
        
        webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });

        // The back and forward handlers behave as in showForumDetailPage; each refreshes the
        // opposite arrow after navigating.
        backwardView.setOnClickListener(new OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                    if (webView.canGoForward()) {
                        forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
                                                                              "new_k9_dashboard_forum_forward"));
                        forwardView.setClickable(true);
                    } else {
                        forwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
                                                                              "new_k9_dashboard_forum_forward_invalid"));
                        forwardView.setClickable(false);
                    }
                }
            });

        forwardView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                    if (webView.canGoBack()) {
                        backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_forum_backward"));
                        backwardView.setClickable(true);
                    } else {
                        backwardView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_forum_backward_invalid"));
                        backwardView.setClickable(false);
                    }
                }
            });

        refreshView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });

        // Added before the floating bar so that the bar stays drawn over the page.
        frameBound_.addView(webView, webViewParams);
        
        frameBound_.addView(forwardLayout, forwardLayoutParams);
    }

    public class JsToJava {
        @JavascriptInterface
        public void jsMethod(String paramFromJS) {
            KLog.d(TAG,paramFromJS);
            if (paramFromJS.equals("isguest")) {
                accountInvokeHandler.sendEmptyMessage(KNPlatformDashboardActivity.BACK_TO_ACCOUNT);
            }
        }
    }

    private void showInvaliableDialog() {

    }
    /**
     * Replaces all forum content with a single message whose height is 540 (landscape) or 936
     * (portrait) units of scale_h. The view is stored in retryView, so showRetryView later shows
     * this same message.
     */
    private void showInavailableView(){
        int width = width_;
        int height = 0;
        if (isLandscape) {
            height = (int) (540 * scale_h);
        } else {
            height = (int) (936 * scale_h);
        }

        int text_w = width_;
        int text_h = 0;
        if (isLandscape) {
            text_h = (int) (220 * scale_h);
        } else {
            text_h = (int) (418 * scale_h);
        }

        // Text size and padding scale by scale_h in landscape and by scale_w in portrait.
        int word_s = 0;
        if (isLandscape) {
            word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
        } else {
            word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
        }

        int word_p =0;
        if (isLandscape) {
            word_p = (int) (40 * scale_h);
        } else {
            word_p = (int) (40 * scale_w);
        }
        retryView = new RelativeLayout(activity);
        retryViewParams = new RelativeLayout.LayoutParams(width, height);
        retryViewParams.leftMargin = 0;
        retryViewParams.topMargin = 0;

        retryText = new TextView(activity);
        retryText.setText(KNPlatformResource.getInstance().getString(activity, "k9_forum_not_available_mode"));
        retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_s);
        retryText.setTextColor(UIUtils.TEXT_COLOR);
        // The text sits at the bottom center of its 220 or 418 unit box, lifted by word_p of
        // bottom padding.
        retryText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        retryText.setPadding(word_p, 0, word_p, word_p);

        RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(text_w, text_h);
        retryTextParams.leftMargin = 0;
        retryTextParams.topMargin = 0;

        retryView.addView(retryText, retryTextParams);

        // Removes the header, progress bar, WebView and floating bar, so only the message remains
        // visible.
        frameBound_.removeAllViews();
        frameBound_.addView(retryView, retryViewParams);
        
    }
    /**
     * Clears the content and shows retryView. On first use it builds that view with a centered
     * button and a network-error message above it.
     */
    private void showRetryView() {
        if (frameBound_ != null) {
            frameBound_.removeAllViews();
        }

        if (retryView != null) {
            frameBound_.addView(retryView, retryViewParams);
        } else {

            int btn_w = 0;
            if (isLandscape) {
                btn_w = (int) (100 * scale_h);
            } else {
                btn_w = (int) (100 * scale_w);
            }
            // Square button of 100 units, scaled by scale_h in landscape or by scale_w in
            // portrait.
            int btn_h = btn_w;

            int text_w = width_;
            int text_h = 0;
            if (isLandscape) {
                // The text box ends where the button begins: its height equals the button's top
                // margin below, so the message sits directly above the button.
                text_h = (int) (270 * scale_h - btn_h / 2);
            } else {
                text_h = (int) (468 * scale_h - btn_h / 2);
            }

            int word_s = 0;
            if (isLandscape) {
                word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
            } else {
                word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
            }

            int word_p =0;
            if (isLandscape) {
                word_p = (int) (40 * scale_h);
            } else {
                word_p = (int) (40 * scale_w);
            }
            retryView = new RelativeLayout(activity);
            retryViewParams = new RelativeLayout.LayoutParams(width_, height_);
            retryViewParams.leftMargin = 0;
            retryViewParams.topMargin = 0;

            ImageView retryButton = new ImageView(activity);
            // Three drawable ids for StatefulView.setbg, the last two both the pressed image;
            // setbg turns them into one state list sized to the button.
            Integer[] resIds = new Integer[] {
                    KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_retry_button"),
                    KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_retry_button_pressed"),
                    KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_retry_button_pressed") };

            StatefulView mStatefulView = new StatefulView(activity);
            StateListDrawable drawable = mStatefulView
                    .setbg(resIds, btn_w, btn_h);

            retryButton.setBackgroundDrawable(drawable);
            RelativeLayout.LayoutParams retryButtonParams = new RelativeLayout.LayoutParams(btn_w, btn_h);
            // Centers the button horizontally: with width_ 720 and btn_w 100, the left margin is
            // 310. The top margin puts the button's middle at 270 (landscape) or 468 (portrait)
            // units of scale_h, for example 270 - 50 = 220 at scale 1.
            retryButtonParams.leftMargin = (int) ((width_ - btn_w) / 2.0f);
            retryButtonParams.topMargin = isLandscape ? (int) (270 * scale_h - btn_h / 2)
                    : (int) (468 * scale_h - btn_h / 2);

            retryView.addView(retryButton, retryButtonParams);

            TextView retryText = new TextView(activity);
            retryText.setText(KNPlatformResource.getInstance().getString(
                    activity, "k9_retry_by_network_error"));
            retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_s);
            retryText.setTextColor(UIUtils.TEXT_COLOR);
            retryText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            retryText.setPadding(word_p, 0, word_p, word_p);

            RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(text_w, text_h);
            retryTextParams.leftMargin = 0;
            retryTextParams.topMargin = 0;

            retryView.addView(retryText, retryTextParams);

            frameBound_.removeAllViews();

            frameBound_.addView(retryView, retryViewParams);

            retryButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }

    }

    /**
     * Created as a field initializer, so it is bound to the looper of the thread that constructs
     * ForumView. The countdown thread posts through it so that hiding the floating bar happens on
     * that thread.
     */
    private class MyHandler extends Handler {
        private final int MSG_HIDE = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    // Hides the floating bar; the next touch on the page shows it again.
                    forwardLayout.setVisibility(View.INVISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }

        public void sendHideControllMessage() {
            // obtainMessage takes a pooled Message addressed to this handler, and sendToTarget
            // queues it.
            obtainMessage(MSG_HIDE).sendToTarget();
        }
    }

    private MyHandler mHandler = new MyHandler();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // When all rows are visible the flag is cleared. Otherwise, reaching the last row of a
        // non-empty list sets it: for example, first 10, visible 5 and total 15 sets it.
        if (visibleItemCount == totalItemCount) {
            isLoadingMore = false;
        } else if (((firstVisibleItem + visibleItemCount) == totalItemCount)
                    && totalItemCount != 0) {
            if (!isLoadingMore) {
                if (!isLoadingMore) {
                    isLoadingMore = true;
                }
            }
        }
        
    }

    /**
     * Countdown that posts a hide message once no reset has happened for maxVisibleTime.
     * startVisibleTime is shared between the touch callbacks and this thread, so both reset and
     * the check synchronize on the thread object.
     */
    private class CountTimeThread extends Thread {
        private final long maxVisibleTime;

        public CountTimeThread(int second) {
            // Converts seconds to milliseconds; startCountTimeThread passes 4, giving 4000.
            maxVisibleTime = second * 1000;
        }

        private long startVisibleTime;

        public synchronized void reset() {
            startVisibleTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            startVisibleTime = System.currentTimeMillis();

            // hide the navigation bar after maxVisibleTime without touch
            // until a newer forum view starts its own thread and interrupts this one
            while (true) {
                synchronized (this) {
                    // Checked once a second, so the hide fires four to five seconds after the last
                    // reset. Started at 0 with no touches, the check at 4000 is false (4000 < 4000
                    // fails) and the check at about 5000 sends the hide. The time is then reset,
                    // so while untouched the hide repeats about every five seconds.
                    if (startVisibleTime + maxVisibleTime < System
                            .currentTimeMillis()) {
                        mHandler.sendHideControllMessage();
                        startVisibleTime = System.currentTimeMillis();
                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Interrupts the running countdown, if any, before replacing the static field, so only the
     * newest forum view's thread keeps posting hide messages.
     */
    private void startCountTimeThread() {
        if (mPopCountTimeThread != null) {
            mPopCountTimeThread.interrupt();
        }
        mPopCountTimeThread = new CountTimeThread(4);
        mPopCountTimeThread.start();
    }
}
