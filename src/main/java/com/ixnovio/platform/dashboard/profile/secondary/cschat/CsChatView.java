/*
 * Builds the customer-service panel shown inside the dashboard activity and, in chat mode, keeps
 * its message list in step with the server. The constructor reads the mode from VariableManager;
 * mode 0 loads cached messages and starts a repeating poll, and createView then fills frameBound
 * with the chat screen, a static contact list (mode 1) or a web page (mode 2). In chat mode every
 * message goes into one TreeMap keyed by message id, which is handed to the list adapter. Polls,
 * pull-to-refresh loads and sends all merge into that map and then notify the adapter. Server
 * replies share one error scheme: a missing or nonzero "error" field means failure.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadController.AvatarUpdateListener;
import com.ixnovio.platform.login.infoupload.UploadAvatarHelper;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the sizes, views and chat state for one panel; the constructor must run before createView,
 * because buildChatList hands the models map loaded there to the adapter.
 */
public class CsChatView {
    private static final String TAG = "CsChatView";
    private KNPlatformDashboardActivity activity;
    private boolean isLandscape;
    private RelativeLayout.LayoutParams lineParams;
    private RelativeLayout.LayoutParams listParams;
    private View line;
    private int height_;
    private int width_;
    private float scale_w;
    private float scale_h;
    /**
     * Messages keyed by id in ascending order, so the first key is the oldest loaded message and
     * the adapter's last row is the newest; it stays null unless the mode is 0.
     */
    private TreeMap<Integer, CsChatModel> models;
    /**
     * Local message store for the current user id; it backs pull-to-refresh paging and receives
     * every message confirmed by a poll or a send.
     */
    private CSChatDBStorage storage;
    private ListView mListView;
    private RequestQueue mQueue;
    /**
     * Body of the last poll reply that was applied, also kept in preferences under the request
     * path; a poll reply equal to it is dropped.
     */
    private String localCsChatResponse;
    /**
     * Built over the models map in buildChatList; each change to the map is followed by
     * notifyDataSetChanged and a scroll to the last row.
     */
    private CsChatViewAdapter mAdapter;
    private EditText textField;
    int panel_w;
    int panel_h;
    int button_w;
    int button_h;
    int image_w;
    int image_h;
    int text_tm;
    /**
     * Field initializers run before the constructor body, so scale_w is still 0 here and this
     * starts as 0; buildChatView sets the real margin before buildInputLayout reads it.
     */
    int text_lm = (int) (10 * scale_w);
    int line_w;
    int line_h;
    int input_w;
    int input_h;
    int send_w;
    int send_h;
    int pic_w;
    int pic_h;
    int list_w;
    int list_h;
    private RelativeLayout frameBound;
    private RelativeLayout chatView;
    private RelativeLayout inputlLayout;
    private RelativeLayout sendButton;
    private RelativeLayout imageButton;
    private RelativeLayout.LayoutParams inputlLayoutParams;
    private RelativeLayout.LayoutParams buttonParams;
    private RelativeLayout.LayoutParams imageParams;
    /**
     * Pull-to-refresh wrapper; mListView is its inner ListView, and onRefreshComplete on this
     * wrapper ends the spinner after a local load or after a poll reply or error.
     */
    private CsChatListView listView;
    private Handler handler;
    /**
     * Poll timer; schedulePollMessage replaces it on each restart and sets it to null when polling
     * stops or the activity is finishing.
     */
    private Timer timer;

    public RelativeLayout getFrameBound() {
        return frameBound;
    }

    /**
     * Copies the activity's orientation, content size and scale factors, which every later size
     * calculation uses, and opens the message store for the current user.
     */
    public CsChatView(KNPlatformDashboardActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;

        isLandscape = activity.isLandscape();
        width_ = activity.getContentWidth();
        height_ = activity.getContentHeight();

        scale_w = activity.getWidthScale();
        scale_h = activity.getHeightScale();

        storage = new CSChatDBStorage(activity, VariableManager.getInstance().getUserId());
        // This timer is cancelled and replaced straight away when initModels calls
        // schedulePollMessage(false).
        timer = new Timer(false);
        mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());

        // Only chat mode loads history and starts polling; the text and web modes never touch
        // models, storage or the timer.
        if (VariableManager.getInstance().getCsType() == 0) {
            initModels();
        }
    }

    /**
     * Creates the full-size root layout and fills it according to the customer-service mode; any
     * other mode value leaves frameBound empty.
     */
    public void createView(boolean isHome) {
        frameBound = new RelativeLayout(activity);
        RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
        frameBound.setLayoutParams(frameBoundParams);

        if (VariableManager.getInstance().getCsType() == 0) {
            buildChatView(isHome);
        } else if (1 == (VariableManager.getInstance().getCsType())) {
            buildTextView();
        } else if (2 == (VariableManager.getInstance().getCsType())) {
            buildWebView();
        }
    }

    /**
     * Cached messages are loaded first so the list has content before the first poll reply, which
     * the timer requests at once because its delay is 0.
     */
    private void initModels() {
        loadCache();

        schedulePollMessage(false);
    }

    /**
     * Restores the last applied poll reply and the newest 20 stored messages; a null result from
     * storage becomes an empty map, so later code can call putAll and keySet on it.
     */
    private void loadCache() {
        // Load local CS response
        CsChatRequestModel model = new CsChatRequestModel();
        localCsChatResponse = PreferenceUtils.loadString(activity, model.getPath(), "");

        // -1 is the same start value the refresh handler passes when no message is loaded yet; 20
        // is the page size also used by polls.
        models = storage.getValues(-1, 20);
        if (models == null) {
            models = new TreeMap<Integer, CsChatModel>();
        }
    }

    /**
     * Lays out up to four label/value rows (phone, email, group, URL), each added only when its
     * value in VariableManager is non-null, so an empty configuration yields an empty padded
     * column.
     */
    public void buildTextView() {
        // Label column width and padding follow the shorter screen side and the text size follows
        // the longer one; a 1280x720 landscape area gives a 182 px label column, 32 px text and 20
        // px padding.
        int textWidth = isLandscape ? (int) (height_ / 7.0f) : (int) (width_ / 7.0f);
        int word_px = isLandscape ? (int) (width_ / 40.0f) : (int) (height_ / 40.0f);
        int padding = isLandscape ? (int) (height_ / 35.0f) : (int) (width_ / 35.0f);

        LinearLayout textLayout = new LinearLayout(activity);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textLayout.setPadding(padding, padding, padding, 0);

        if (VariableManager.getInstance().getCsPhone() != null) {
            RelativeLayout phoneLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams phoneParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            RelativeLayout phoneTextLayout = new RelativeLayout(activity);
            // RelativeLayout rules refer to sibling views by id, so each label gets an id before
            // the value view is placed RIGHT_OF it.
            phoneTextLayout.setId(1024);
            RelativeLayout.LayoutParams phoneTextParams = new RelativeLayout.LayoutParams(textWidth, LayoutParams.WRAP_CONTENT);
            TextView phoneText = new TextView(activity);
            phoneText.setText(VariableManager.getInstance().getCsPhoneName() + ":");
            phoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
            phoneText.setTextColor(UIUtils.TEXT_COLOR);
            phoneTextLayout.addView(phoneText);

            RelativeLayout phoneNumberLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams phoneNumberParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            phoneNumberParams.addRule(RelativeLayout.RIGHT_OF, phoneTextLayout.getId());
            TextView phoneNumberText = new TextView(activity);
            phoneNumberText.setLinkTextColor(UIUtils.TEXT_BLUE_COLOR);
            // Auto-link turns the phone value into a link that the system can open; the email and
            // URL rows work the same way with their own masks.
            phoneNumberText.setAutoLinkMask(Linkify.PHONE_NUMBERS);
            phoneNumberText.setText(VariableManager.getInstance().getCsPhone());
            phoneNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
            phoneNumberLayout.addView(phoneNumberText);

            phoneLayout.addView(phoneTextLayout, phoneTextParams);
            phoneLayout.addView(phoneNumberLayout, phoneNumberParams);
            textLayout.addView(phoneLayout, phoneParams);
        }

        if (VariableManager.getInstance().getCsEmail() != null) {
            RelativeLayout emailLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams emailParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            RelativeLayout emaiTextLayout = new RelativeLayout(activity);
            emaiTextLayout.setId(1025);
            RelativeLayout.LayoutParams emailTextParams = new RelativeLayout.LayoutParams(textWidth, LayoutParams.WRAP_CONTENT);
            TextView emailText = new TextView(activity);
            emailText.setText(VariableManager.getInstance().getCsEmailName() + ":");
            emailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
            emailText.setTextColor(UIUtils.TEXT_COLOR);
            emaiTextLayout.addView(emailText);

            RelativeLayout emailNumberLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams emailNumberParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            emailNumberParams.addRule(RelativeLayout.RIGHT_OF, emaiTextLayout.getId());
            TextView emailNumberText = new TextView(activity);
            emailNumberText.setLinkTextColor(UIUtils.TEXT_BLUE_COLOR);
            emailNumberText.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
            emailNumberText.setText(VariableManager.getInstance().getCsEmail());
            emailNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
            emailNumberLayout.addView(emailNumberText);

            emailLayout.addView(emaiTextLayout, emailTextParams);
            emailLayout.addView(emailNumberLayout, emailNumberParams);
            textLayout.addView(emailLayout, emailParams);
        }


        // The group row is not auto-linked; it is drawn as underlined blue text and acts only
        // through its click listener.
        if (VariableManager.getInstance().getCsQQGroup() != null) {
            RelativeLayout qqGroupLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams qqGroupParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            RelativeLayout qqGroupTextLayout = new RelativeLayout(activity);
            qqGroupTextLayout.setId(1026);
            RelativeLayout.LayoutParams qqGroupTextParams = new RelativeLayout.LayoutParams(textWidth, LayoutParams.WRAP_CONTENT);
            TextView qqGroupText = new TextView(activity);
            qqGroupText.setText(VariableManager.getInstance().getCsQQGroupName() + ":");
            qqGroupText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
            qqGroupText.setTextColor(UIUtils.TEXT_COLOR);
            qqGroupTextLayout.addView(qqGroupText);

            RelativeLayout qqGroupNumberLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams qqGroupNumberParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            qqGroupNumberParams.addRule(RelativeLayout.RIGHT_OF, qqGroupTextLayout.getId());
            TextView qqGroupNumberText = new TextView(activity);
            qqGroupNumberText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            qqGroupNumberText.setTextColor(UIUtils.TEXT_BLUE_COLOR);
            qqGroupNumberText.setText(VariableManager.getInstance().getCsQQGroup());
            qqGroupNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
            qqGroupNumberText.setOnClickListener(new OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // Copy the group number to the clipboard
                    ClipboardManager mClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                    // The group value goes to the system clipboard as plain text with a fixed
                    // label.
                    ClipData clip = ClipData.newPlainText("123456789", VariableManager.getInstance().getCsQQGroup());
                    mClipboard.setPrimaryClip(clip);

                    // The message is looked up by resource name at run time, and this Toast
                    // overload takes a string resource id.
                    Toast.makeText(activity, 
                            activity.getResources().getIdentifier("k9_profile_already_copy", "string", activity.getPackageName()),
                            Toast.LENGTH_SHORT).show();
                }
            });
            qqGroupNumberLayout.addView(qqGroupNumberText);

            qqGroupLayout.addView(qqGroupTextLayout, qqGroupTextParams);
            qqGroupLayout.addView(qqGroupNumberLayout, qqGroupNumberParams);
            textLayout.addView(qqGroupLayout, qqGroupParams);
        }

        if (VariableManager.getInstance().getCsTextUrl() != null) {
            RelativeLayout urlLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams urlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            RelativeLayout urlTextLayout = new RelativeLayout(activity);
            urlTextLayout.setId(1027);
            RelativeLayout.LayoutParams urlTextParams = new RelativeLayout.LayoutParams(textWidth, LayoutParams.WRAP_CONTENT);
            TextView urlText = new TextView(activity);
            urlText.setText(VariableManager.getInstance().getCsTextUrlName() + ":");
            urlText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
            urlText.setTextColor(UIUtils.TEXT_COLOR);
            urlTextLayout.addView(urlText);

            RelativeLayout urlNumberLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams urlNumberParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            urlNumberParams.addRule(RelativeLayout.RIGHT_OF, urlTextLayout.getId());
            TextView urlNumberText = new TextView(activity);
            urlNumberText.setLinkTextColor(UIUtils.TEXT_BLUE_COLOR);
            urlNumberText.setAutoLinkMask(Linkify.WEB_URLS);
            urlNumberText.setText(VariableManager.getInstance().getCsTextUrl());
            urlNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_px);
            // One line with an end ellipsis keeps a long URL from wrapping past the label column.
            urlNumberText.setSingleLine();
            urlNumberText.setEllipsize(TextUtils.TruncateAt.END);
            urlNumberLayout.addView(urlNumberText);

            urlLayout.addView(urlTextLayout, urlTextParams);
            urlLayout.addView(urlNumberLayout, urlNumberParams);
            textLayout.addView(urlLayout, urlParams);

        }

        frameBound.addView(textLayout, textParams);
    }

    /**
     * Fills the frame with a rounded, scrollable WebView with JavaScript, zoom controls and
     * wide-viewport fitting turned on, then loads a fixed page.
     */
    public void buildWebView() {
        WebView webView = new WebView(activity);
        webView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 5, UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true); // 设置可以支持缩放
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // Javascript支持JS打开新窗口
        webSettings.setBuiltInZoomControls(true); // 设置出现缩放工具
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webView.loadUrl("http://www.baidu.com");

        // The client defers to the default URL handling, and the chrome client ignores progress,
        // so neither changes loading behaviour.
        webView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {

            }
        });

        frameBound.addView(webView);
    }

    /**
     * Works out all chat sizes from the content area and scale factors, builds the input panel and
     * the message list inside chatView, then wires the back view.
     */
    @SuppressLint("NewApi") public void buildChatView(boolean isHome) {
        panel_w = width_;
        panel_h = (int) (94 * scale_h);
        button_w = (int) (60 * scale_w);
        button_h = (int) (20 * scale_w);

        line_w = width_;
        line_h = (int) (2 * scale_h);

        image_w = (int) (35 * scale_w);
        image_h = (int) (23 * scale_h);

        text_tm = isLandscape ? (int) (10 * scale_w) : (int) (10 * scale_h);
        text_lm = text_tm;

        list_w = width_;
        // The list takes what is left after the input panel and a 65-unit margin; with a 1000 px
        // content height and scale_h 1 that is 1000 - 94 - 65 = 841 px.
        list_h = height_ - panel_h - (int) (65 * scale_h);

        chatView = new RelativeLayout(activity);
        RelativeLayout.LayoutParams chatParams = new RelativeLayout.LayoutParams(width_, LayoutParams.MATCH_PARENT);
        chatParams.topMargin = 0;
        chatParams.leftMargin = 0;

        // The input layout must be built first: buildChatList anchors the divider line ABOVE
        // inputlLayout's id, and the input panel's margin reads list_h.
        buildInputLayout();
        buildChatList();

        frameBound.addView(chatView, chatParams);

        // Back goes to the home view or the profile view depending on isHome, and does nothing
        // while the dashboard is hidden.
        activity.getBackView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Channel.dashboardIsHide(activity)) {
                    if (isHome) {
                        activity.setToHomeView();
                    } else {
                        activity.setToProfileView(false);
                    }
                }
            }
        });
    }

    /**
     * Builds the bottom-aligned input bar: a multi-line text field, a send button at the right
     * edge and an image button to its left, all inside sendPanel.
     */
    private void buildInputLayout() {
        inputlLayout = new RelativeLayout(activity);
        inputlLayout.setId(8010);

        inputlLayoutParams = new RelativeLayout.LayoutParams(panel_w, LayoutParams.WRAP_CONTENT);
        inputlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        chatView.addView(inputlLayout, inputlLayoutParams);

        final RelativeLayout.LayoutParams sendPanelParams = new RelativeLayout.LayoutParams(panel_w, panel_h);
        // When the dashboard is hidden the list fills the parent, so the panel is pushed down by a
        // top margin instead; both orientations use the same value.
        if (Channel.dashboardIsHide(activity)) {
            if (!isLandscape) {
                sendPanelParams.topMargin = list_h - (int) (40.0f * scale_h);
            } else {
                sendPanelParams.topMargin = list_h - (int) (40.0f * scale_h);
            }

        }
        sendPanelParams.leftMargin = 0;

        final RelativeLayout sendPanel = new RelativeLayout(activity);
        sendPanel.setId(8011);

        send_w = button_w + (int) (15.0f * scale_w);
        send_h = button_h + (int) (15.0f * scale_w);

        pic_w = isLandscape ? (int) (35 * scale_w) : (int) (35 * scale_h);
        pic_h = isLandscape ? (int) (23 * scale_h) : (int) (23 * scale_w);

        // The text field gets the panel width less six margins, the send button and the image
        // button; landscape at 1280 px with both scales 1 gives 1280 - 60 - 75 - 35 = 1110 px.
        input_w = panel_w - text_lm * 6 - send_w - pic_w;
        input_h = isLandscape ? (int) (60 * scale_h) : (int) (50 * scale_h);

        final RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(input_w, input_h);
        textParams.leftMargin = text_lm * 1;
        textParams.topMargin = isLandscape ? (int) (20 * scale_w) : (int) (20 * scale_h);

        // Both branches set the same mode: the window resizes for the soft keyboard so the input
        // bar stays above it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        textField = new EditText(activity);
        textField.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_cstool_message_box"));
        // Up to four lines are visible; text beyond that scrolls inside the field rather than
        // growing it further.
        textField.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        textField.setSingleLine(false);
        textField.setMaxLines(4);
        textField.setHorizontallyScrolling(false);
        textField.setScrollContainer(true);
        textField.setEllipsize(TextUtils.TruncateAt.END);
        textField.setGravity(Gravity.LEFT|Gravity.CENTER);
        textField.setTextColor(Color.WHITE);
        textField.setIncludeFontPadding(false);
        textField.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h) : (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w));
        // Grow or shrink the input panel as the number of text lines changes
        textField.addTextChangedListener(new TextWatcher() {
            // Line count seen on the previous change, starting at 1 for an empty field.
            int count_ = 1;

            @Override
            public void afterTextChanged(Editable s) {
                int count = textField.getLineCount();

                // Each added line moves 32*scale_h px from the list to the panel and the field;
                // going from 1 to 3 lines with scale_h 1.5 moves 2*48 = 96 px. Once the stored
                // count is 4, more lines are ignored.
                if (count > 1 && count > count_ && count_ != 4) {
                    listParams.height = listParams.height - (count - count_) * (int) (32 * scale_h);
                    sendPanelParams.height += (count - count_) * (int) (32 * scale_h);
                    textParams.height += (count - count_) * (int) (32 * scale_h);

                    // The hierarchy is torn down and rebuilt with the changed params; every view
                    // is detached first because Android throws if a view that already has a parent
                    // is added again.
                    chatView.removeAllViews();
                    sendPanel.removeAllViews();
                    sendPanel.addView(textField, textParams);
                    sendPanel.addView(sendButton, buttonParams);
                    sendPanel.addView(imageButton, imageParams);

                    inputlLayout.removeAllViews();
                    inputlLayout.addView(sendPanel, sendPanelParams);

                    // List, line, then input layout, the same order as the first build, so the
                    // line's ABOVE rule still finds the input layout.
                    chatView.addView(listView, listParams);
                    chatView.addView(line, lineParams);
                    chatView.addView(inputlLayout, inputlLayoutParams);

                    count_ = count;
                    textField.requestFocus();
                } else if (count >= 1 && count < count_) {
                    listParams.height = listParams.height + (count_ - count) * (int) (32 * scale_h);
                    sendPanelParams.height = sendPanelParams.height - (count_ - count) * (int) (32 * scale_h);
                    textParams.height = textParams.height - (count_ - count) * (int) (32 * scale_h);

                    chatView.removeAllViews();
                    sendPanel.removeAllViews();
                    sendPanel.addView(textField, textParams);
                    sendPanel.addView(sendButton, buttonParams);
                    sendPanel.addView(imageButton, imageParams);

                    inputlLayout.removeAllViews();
                    inputlLayout.addView(sendPanel, sendPanelParams);

                    chatView.addView(listView, listParams);
                    chatView.addView(line, lineParams);
                    chatView.addView(inputlLayout, inputlLayoutParams);

                    count_ = count;
                    textField.requestFocus();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        sendPanel.addView(textField, textParams);
        
        // The send button is right-aligned and vertically centred in the panel; its id lets the
        // image button sit LEFT_OF it.
        buttonParams = new RelativeLayout.LayoutParams(send_w, send_h);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.rightMargin = (int) (text_lm * 1.5);

        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);

        sendButton = new RelativeLayout(activity);
        sendButton.setBackgroundColor(Color.TRANSPARENT);

        sendButton.setId(8012);

        TextView sendLabel = new TextView(activity);
        sendLabel.setTextColor(UIUtils.BG_WHITE);
        sendLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_25 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_25 * scale_h));
        sendLabel.setText(KNPlatformResource.getInstance().getString(activity, "k9_profile_chat_send_text"));

        RelativeLayout.LayoutParams sendLabelLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sendLabelLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        sendButton.addView(sendLabel, sendLabelLayout);

        sendPanel.addView(sendButton, buttonParams);

        imageButton = new RelativeLayout(activity);
        imageParams = new RelativeLayout.LayoutParams(pic_w, pic_h);
        imageParams.rightMargin = (int) (text_lm * 1.5);
        imageParams.topMargin = text_tm;
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageParams.addRule(RelativeLayout.LEFT_OF, sendButton.getId());

        ImageView picImage = new ImageView(activity);
        picImage.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_cschat_pic"));
        RelativeLayout.LayoutParams picImageLayout = new RelativeLayout.LayoutParams(image_w, image_h);
        picImageLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageButton.addView(picImage, picImageLayout);

        sendPanel.addView(imageButton, imageParams);

        inputlLayout.addView(sendPanel, sendPanelParams);

        // Blank or whitespace-only text gets an "empty" toast and text of 1024 or more characters
        // gets a "too long" toast; only text that passes both checks is sent.
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textField.getText().toString();
                String trimText = text.trim();
                if (!(text.length() == 0 || TextUtils.isEmpty(trimText))) {
                    if (text.length() >= 1024) {
                        Toast.makeText(activity,
                                KNPlatformResource.getInstance().getString(activity, "k9_profile_chat_too_long_text"),
                                Toast.LENGTH_LONG).show();
                    } else {
                        String message = textField.getText().toString();
                        sendText(message);
                    }
                } else {
                    Toast.makeText(activity,
                            KNPlatformResource.getInstance().getString(activity, "k9_profile_chat_empty_text"),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendImage();
            }
        });
    }

    /**
     * Sizes the pull-to-refresh list, wires its refresh handler that pages older messages in,
     * attaches the adapter over models and adds the divider line above the input bar.
     */
    private void buildChatList() {
        // With the dashboard hidden the list fills the parent in either orientation; otherwise it
        // uses the computed list_h.
        if (Channel.dashboardIsHide(activity)) {
            if (!isLandscape) {
                listParams = new RelativeLayout.LayoutParams(list_w, LayoutParams.MATCH_PARENT);
            } else {
                listParams = new RelativeLayout.LayoutParams(list_w, LayoutParams.MATCH_PARENT);
            }
        } else {
            listParams = new RelativeLayout.LayoutParams(list_w, list_h);
        }

        listParams.topMargin = 0;
        listParams.leftMargin = 0;

        listView = new CsChatListView(activity);
        // Pulling pages older history in, from local storage first and from the server only when
        // storage has nothing older.
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                TreeMap<Integer, CsChatModel> storedModels;
                // With nothing loaded, storage is read from -1; otherwise from the first key,
                // which in the ascending TreeMap is the oldest loaded id.
                if (models == null || models.keySet().size() == 0) {
                    storedModels = storage.getValues(-1, 20);
                } else {
                    storedModels = storage.getValues((Integer) models.keySet().toArray()[0], 20);
                }

                // Nothing older is stored locally, so the server is asked for messages at the
                // oldest loaded message's date, or at the current time when the list is empty.
                if (storedModels == null || storedModels.size() == 0) {
                    if (models != null && models.size() != 0) {
                        // Message dates are kept as strings of milliseconds, so a non-numeric date
                        // makes Long.valueOf throw.
                        long time = Long.valueOf(models.get((Integer) models.keySet().toArray()[0]).getDate());
                        pollMessage(time);
                    } else {
                        pollMessage(System.currentTimeMillis());
                    }
                } else {
                    // Stored rows merge by id, so rows already shown are overwritten rather than
                    // repeated.
                    models.putAll(storedModels);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mAdapter.getCount() - 1);
                    listView.onRefreshComplete();
                }

            }
        });

        mListView = listView.getRefreshableView();
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(width_,
                (int) (10 * scale_h));
        RelativeLayout headerView = new RelativeLayout(activity);
        headerView.setLayoutParams(headerParams);

        AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(width_,
                (int) (10 * scale_h));
        RelativeLayout footerView = new RelativeLayout(activity);
        footerView.setLayoutParams(footerParams);
        // Only the footer spacer is attached; headerView is built but never added to the list.
        mListView.addFooterView(footerView);

        mListView.setBackgroundColor(Color.TRANSPARENT);
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDividerHeight((int) (20 * scale_h));
        // The adapter is built over the models map loaded in the constructor, and later updates
        // use putAll and remove on that same map.
        mAdapter = new CsChatViewAdapter(activity, models);
        mListView.setAdapter(mAdapter);

        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Starts scrolled to the newest message; with an empty map this selects position -1.
        mListView.setSelection(mAdapter.getCount() - 1);

        line = new View(activity);
        line.setId(8013);
        line.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_home_title_line"));
        lineParams = new RelativeLayout.LayoutParams(line_w, line_h);
        // Keeps the divider directly above the input bar whatever height the bar grows to.
        lineParams.addRule(RelativeLayout.ABOVE, inputlLayout.getId());

        chatView.addView(line, lineParams);
        chatView.addView(listView, listParams);
    }

    /**
     * 拉取信息
     * @param time
     */
    public void pollMessage(long time) {
        /** Set request model */
        CsChatRequestModel model = new CsChatRequestModel();
        // Polls up to 20 messages for the given timestamp, authenticated with the uid and token
        // kept in preferences; it is called by the timer and by pull-to-refresh.
        model.setBasicParams();
        String uid = PreferenceUtils.loadString(activity, "user_id", "");
        String token = PreferenceUtils.loadString(activity, "login_token", "");
        model.setUid(uid);
        model.setToken(token);
        model.setLimit(20);
        model.setTimestamp(time);
        KLog.d(TAG, model.getPath());

        // Each poll sends on the shared request queue.
        mQueue = VolleyQueue.get(activity.getApplicationContext());
        // A network failure only ends the refresh spinner; the list and cache stay unchanged.
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.onRefreshComplete();
                error.printStackTrace();
            }
        };
        // The request takes an empty parameter map; everything it needs is already in the URL
        // built by model.toUrl().
        Map<String, String> params = new TreeMap<String, String>();
        CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.d(TAG, response.toString());
                        // The spinner ends on every reply, so a pull that triggered this poll
                        // finishes even when the reply is dropped or is an error.
                        listView.onRefreshComplete();
                        // A reply identical to the last applied one is dropped without any UI
                        // work, which keeps a 10-second poll that returns nothing new from
                        // rescrolling the list.
                        if (localCsChatResponse.equals(response.toString())) {
                            // 异常检查：同一条记录 就丢弃不处理
                            
                        } else {
                            // A missing "error" field counts as a failure, the same as any nonzero
                            // value.
                            if (!response.has("error") || response.optInt("error") != 0) {
                                // 请求失败
                                int error = response.optInt("error");
                                // Codes 1 to 19 show the server message and log the user out when
                                // the dialog callback fires; other failures only show a message or
                                // a generic server error.
                                if ( error > 0 && error < 20) {
                                    // 服务器返回通用错误码
                                    String msg = response.optString("msg");
                                    CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
                                        @Override
                                        public void callback() {
                                            LoginController.getInstance().logout(activity, handler);
                                        }
                                    }, false);
                                } else if (response.has("msg")) {
                                    // 服务器返回错误信息
                                    CommonDialog.onErrorCode(activity, TextUtils.isEmpty(response.optString("msg")) ? "" : response.optString("msg"));
                                } else {
                                    // 服务器内部错误
                                    CommonDialog.onServerError(activity);
                                }
                            } else {
                                // 请求成功
                                // 解析出请求结果
                                TreeMap<Integer, CsChatModel> models = parsePollMessage(response);
                                // A reply with no messages changes nothing, so the cached reply is
                                // not updated either.
                                if (models != null && models.size() != 0) {
                                    // 加入显示列表
                                    // 更新
                                    CsChatView.this.models.putAll(models);
                                    // 显示
                                    mAdapter.notifyDataSetChanged();
                                    mListView.setSelection(mAdapter.getCount() - 1);
                                    
                                    // Save response record to local
                                    CsChatRequestModel model = new CsChatRequestModel();
                                    // The applied reply is cached under the request path, the key
                                    // loadCache reads on the next start, and the in-memory copy is
                                    // updated for the duplicate check.
                                    PreferenceUtils.saveString(activity, model.getPath(), response.toString());
                                    localCsChatResponse = response.toString();

                                    // Each polled message is written to storage: an image message
                                    // puts its picture URL in the image column and an empty string
                                    // in the text column, and a text message does the reverse.
                                    for (int id : models.keySet()) {
                                        CsChatModel entity = models.get(id);
                                        storage.save(id, entity.isImage(),
                                                entity.isImage() ? entity.getText() : "",
                                                entity.isImage() ? "" : entity.getText(),
                                                entity.getMsgType(), entity.getDate());
                                    }
                                }
                            }
                        }
                    }
                }, errorListener);
        mQueue.add(request);
    }

    /**
     * Turns the reply's "msg" array into a map keyed by server id; it returns null, not an empty
     * map, when the array is missing or empty, and callers check for both.
     */
    public TreeMap<Integer, CsChatModel> parsePollMessage(JSONObject response) {
        final TreeMap<Integer, CsChatModel> models;
        final JSONArray msgArray = response.optJSONArray("msg");
        if (msgArray != null && msgArray.length() != 0) {
            models = new TreeMap<Integer, CsChatModel>();
            for (int i = 0; i < msgArray.length(); i++) {

                JSONObject obj = msgArray.optJSONObject(i);
                String pic = obj.optString("pic");
                boolean is_image = !TextUtils.isEmpty(pic);
                String content = obj.optString("content");
                String isSender = obj.optString("is_sender");
                String time = obj.optString("time");
                // The id arrives as a string and is parsed, so a non-numeric id throws
                // NumberFormatException.
                int id = Integer.valueOf(obj.optString("id"));

                // Only is_sender "1" marks the user's own message; any other value, including a
                // missing field, makes it a customer-service message.
                boolean isComMsg = !isSender.equals("1");

                CsChatModel model = new CsChatModel();
                model.setDate(time);
                model.setImage(is_image);
                model.setMsgType(isComMsg);
                model.setName(isComMsg ? "CS" : "You");
                // Image messages keep the picture URL as their text, the same place sendMessage
                // puts the uploaded picture's URL.
                model.setText(is_image ? pic : content);

                models.put(id, model);
            }
        } else {
            models = null;
        }
        return models;
    }

    /**
     * Send message
     * @param entity
     */
    public void sendMessage(final CsChatModel entity) {
        /** Set request model */
        CsChatSendModel model = new CsChatSendModel();
        // Posts one message as a multipart request: text messages carry the text and game role
        // fields as form parameters, image messages carry the picked file.
        model.setBasicParams();
        String uid = PreferenceUtils.loadString(activity, "user_id", "");
        String token = PreferenceUtils.loadString(activity, "login_token", "");
        model.setUid(uid);
        model.setToken(token);
        KLog.d(TAG, model.getPath());

        // A failed send shows a request-error dialog; a text message's placeholder stays in the
        // list under the temporary key.
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonDialog.onRequsetError(activity);
                error.printStackTrace();
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        File[] files = null;
        // Each form value is passed through Uri.encode; the role and server fields default to
        // empty strings when nothing is stored.
        if (!entity.isImage()) {
            params.put("msg", Uri.encode(entity.getText(), "UTF-8"));
            params.put("gameRoleId"
                    , Uri.encode(PreferenceUtils.loadString(activity, "gameRoleId", ""), "UTF-8"));
            params.put("gameRoleName"
                    , Uri.encode(PreferenceUtils.loadString(activity, "gameRoleName", ""), "UTF-8"));
            params.put("gameRoleLevel"
                    , Uri.encode(PreferenceUtils.loadString(activity, "gameRoleLevel", ""), "UTF-8"));
            params.put("gameServerId"
                    , Uri.encode(PreferenceUtils.loadString(activity, "gameServerId", ""), "UTF-8"));
            params.put("gameServerName"
                    , Uri.encode(PreferenceUtils.loadString(activity, "gameServerName", ""), "UTF-8"));
        } else { 
            // The image comes from the file the upload controller kept from the last pick; if
            // there is none, the request goes without files.
            File body = InfoUploadController.getInstance().getFile();
            if (body != null) {
                files = new File[] {body};
            }
        }
        
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                KLog.d(TAG, response.toString());
                // Same failure handling as pollMessage: codes 1 to 19 end in logout, other
                // failures only show a message.
                if (!response.has("error") || response.optInt("error") != 0) {
                    // 失败描述 以及错误码
                    int error = response.optInt("error");
                    if ( error > 0 && error < 20) {
                        // 服务器返回通用错误码
                        String msg = response.optString("msg");
                        CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
                            @Override
                            public void callback() {
                                LoginController.getInstance().logout(activity, handler);
                            }
                        }, false);
                    } else if (response.has("msg")) {
                        // 服务器返回错误信息
                        CommonDialog.onErrorCode(activity, TextUtils.isEmpty(response.optString("msg")) ? "" : response.optString("msg"));
                    } else {
                        // 服务器内部错误
                        CommonDialog.onServerError(activity);
                    }
                } else {
                    // On success the server's id becomes the message's key and the entity is
                    // stored, so the next poll that returns it overwrites the same row.
                    int id =  response.optInt("id");
                    String pic = response.optString("pic");
                    // A non-empty "pic" means an image was sent, and the URL replaces the text so
                    // the row can load the picture.
                    if (!TextUtils.isEmpty(pic)) {
                        entity.setText(pic);
                    }
                    if (entity != null) {
                        // Only text sends have a placeholder, so the temporary key is removed only
                        // when the reply has no picture URL.
                        if (TextUtils.isEmpty(pic)) {
                            models.remove(1073741823);
                        }
                        models.put(id, entity);
                        storage.save(id, entity.isImage(), entity.isImage() ? entity.getText() : "", entity.isImage() ? "" : entity.getText(), entity.getMsgType(), entity.getDate());
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(mAdapter.getCount() - 1);
                    }
                    FirebaseAnalytics.onEvent(activity, "new_send_custom_service_message", null);
                }
            }
        };

        // Requests go on the queue tied to the root activity's application context.
        MultipartRequest request = new MultipartRequest(model.toUrl(), listener, errorListener, files, params);
        RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(request);
    }

    /**
     * Shows the message at once under the temporary key, clears the field, then sends; sendMessage
     * moves it to the server id when the send succeeds.
     */
    private void sendText(String text) {
        if (!TextUtils.isEmpty(text)) {
            CsChatModel entity = new CsChatModel();
            entity.setDate(String.valueOf(System.currentTimeMillis()));
            entity.setName("You");
            entity.setMsgType(false);
            entity.setText(text);
            entity.setImage(false);

            // Temporary key for the pending message until the server assigns an id
            models.put(1073741823, entity);
            // The temporary key sorts after any smaller id in the TreeMap, so the pending message
            // appears at the bottom until the reply comes back.
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mAdapter.getCount() - 1);
            textField.setText("");

            sendMessage(entity);
        }
    }

    /**
     * Opens the picker from the upload controller; when a file is returned, an image message is
     * built and sent.
     */
    private void sendImage() {
        InfoUploadController.getInstance().editAvatar(activity, null, 0, false, new AvatarUpdateListener() {

            @Override
            public void onAvatarUpdate(File file) {
                if (file != null) {
                    CsChatModel entity = new CsChatModel();
                    entity.setDate(String.valueOf(System.currentTimeMillis()));
                    entity.setName("You");
                    entity.setMsgType(false);
                    // The bitmap overload is called before the boolean flag so the entity holds
                    // the picked picture and is marked as an image.
                    entity.setImage(UploadAvatarHelper.getInstance().getAvatarBitmap());
                    entity.setImage(true);
                    
                    // Image messages get no placeholder; they appear in the list only after the
                    // server reply gives them an id.
                    sendMessage(entity);
                }
            }
        });
    }

    /**
     * With true it stops polling; with false it restarts polling, replacing any running timer so
     * two polls never run side by side.
     */
    public void schedulePollMessage(boolean isStop) {
        if (isStop) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer(false);
            final long interval = 10000; // 10 sec
            // The first poll runs at once and then every 10 seconds at a fixed rate, on the
            // timer's own thread rather than the UI thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Each tick polls for the current time; once the activity is finishing the
                    // task cancels its own timer, so polling stops even if nobody calls
                    // schedulePollMessage(true).
                    if (!activity.isFinishing()) {
                        long time = System.currentTimeMillis();
                        pollMessage(time);
                    } else {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                }
            }, 0, interval);
        }
    }
}
