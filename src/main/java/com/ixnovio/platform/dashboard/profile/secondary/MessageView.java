/*
 * Builds and drives the dashboard's system-message screen: a title bar with an unread marker, a
 * content area that is swapped between a paged message list, an empty notice and a retry screen,
 * and a row of page-number buttons below the list. The constructor fills the shared models list
 * from the cached response string in preferences and at once requests page 0 with four items.
 * createView must run before any response is handled, because showMessageView writes to
 * sysMsgUnread and frameContent. Each new response is parsed by parseMessageResponse, which also
 * sets unreadNum, page and total, then saved back as the cache and copied into models in place.
 * Failures go through dispatchProfileRequestError to a retry dialog or a retry screen, and each
 * page button requests its own zero-based page.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统公告View
 */
public class MessageView {
    private final static String TAG="MessageView";
    private KNPlatformDashboardActivity activity;
    /**
     * Receives the SHOW_PROGRESS_DIALOG and HIDE_PROGRESS_DIALOG messages around each request, and
     * is passed on to the adapter and the logout call.
     */
    private Handler handler;
    private boolean isLandscape;
    private int contentWidth;
    private int contentHeight;
    /**
     * Scale factors read from the activity once; landscape sizes mostly multiply by scaleH and
     * portrait sizes by scaleW, so both orientations follow the shorter screen side.
     */
    private float scaleW;
    private float scaleH;
    /**
     * Root of the whole screen, handed out by getFrameBound; it holds the title bar and then
     * frameContent, the only region that is cleared and refilled.
     */
    private LinearLayout frameBound;
    private LinearLayout frameContent;
    private TextView retryText;
    /**
     * Built once by showRetryView and reused on later failures; onResponse checks whether it is
     * still attached to decide if the cached list should replace it.
     */
    private RelativeLayout retryView;
    private RelativeLayout noHistoryView;
    private RelativeLayout.LayoutParams retryViewParams;
    private RelativeLayout.LayoutParams noHistoryViewParams;
    
    private ListView messageList;
    private MessageAdapter messageAdapter;
    private LinearLayout.LayoutParams messageParams;
    /**
     * Dot next to the title; shown only while unreadNum is above zero, and refreshed on every
     * showMessageView.
     */
    private ImageView sysMsgUnread;
    /**
     * Raw JSON text of the last accepted response, kept both as the cache seed and for change
     * detection: a response with identical text is not parsed again.
     */
    private String localMessageResponse;
    private int unreadNum = 0; // 未读系统消息数
    /**
     * Number of pages, rounded up from total_num at four messages per page; buildFootView draws
     * one button per page, but never more than nine.
     */
    private int total=0;//系统消息页数
    private RelativeLayout footNumberView; // 消息查询页码
    /**
     * One-based label of the highlighted page button, unlike page, which holds the zero-based page
     * the server reports.
     */
    private int index=1;//当前页码
    
    
    /**
     * The same list instance is given to MessageAdapter, so later refreshes clear and refill it
     * instead of assigning a new list; loadCache replaces it only before the adapter exists.
     */
    private List<MessageModel> models;
    private int page = 0;//当前页码
    
    /**
     * Returns null until createView has run.
     */
    public LinearLayout getFrameBound() {
        return frameBound;
    }

    


    // true is home; false is profile  
    private boolean isHome=true;
    
    /**
     * Sizes are copied from the activity here, so a later rotation needs a new MessageView.
     * initModels already sends the first request before any view exists.
     */
    public MessageView(KNPlatformDashboardActivity activity, Handler handler) {
        this.activity=activity;
        this.handler=handler;
        this.isLandscape=activity.isLandscape();
        this.contentWidth=activity.getContentWidth();
        this.contentHeight=activity.getContentHeight();
        this.scaleW=activity.getWidthScale();
        this.scaleH=activity.getHeightScale();
        initModels();
        FirebaseAnalytics.onEvent(activity, "new_enter_sysmsg", null);
    }
    
    /**
     * Builds the title bar and content area, then fills the content through showMessageView using
     * the isHome field, which is true unless changed.
     */
    public void createView(){
        frameBound=new LinearLayout(activity);
        frameBound.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams frameBoundParams=new RelativeLayout.LayoutParams(contentWidth, contentHeight);
        frameBound.setLayoutParams(frameBoundParams);

        RelativeLayout titleView=createTitleView();
        frameBound.addView(titleView);

        frameContent=new LinearLayout(activity);
        frameContent.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams frameContentParams=new RelativeLayout.LayoutParams(contentWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        frameBound.addView(frameContent, frameContentParams);
        
        showMessageView(isHome);
    }
    /**
     * Shows the cache first and then refreshes it: loadCache may swap in a cached list, and
     * getMessageList(0, 4) asks for the first page of four.
     */
    private void initModels() {
        models = new ArrayList<MessageModel>();
        loadCache();
        getMessageList(0, 4);
    }
    
    /**
     * The cache key is the request path, and the value is the whole response text. If parsing
     * fails or returns null, models stays the empty list made in initModels.
     */
    private void loadCache() {
        localMessageResponse = PreferenceUtils.loadString(activity, new MessageRequestModel().getPath(), "");
        if (!TextUtils.isEmpty(localMessageResponse)) {
            try {
                List<MessageModel> models = parseMessageResponse(new JSONObject(localMessageResponse));
                if (models != null) {
                    this.models = models;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Marks only the first model whose id matches and that is still unread, then redraws. It needs
     * messageAdapter, which exists only after a non-empty list has been shown once.
     */
    public void updateView(String msgId){
        for(MessageModel model:models){
            if(model.getId().equals(msgId) && !model.getIsRead()){
                model.setIsRead(true);
                messageAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
    /**
     * Title bar 79×scaleH tall in landscape and 82×scaleH in portrait, with the icon and title
     * centred and the unread dot placed to their right.
     */
    private RelativeLayout createTitleView() {
        RelativeLayout.LayoutParams convertParams;
        int widthCache = contentWidth;
        int heightCache = (isLandscape ? (int) (79 * scaleH) : (int) (82 * scaleH));
        RelativeLayout convertView = new RelativeLayout(activity);
        convertParams = new RelativeLayout.LayoutParams(widthCache, heightCache);
        convertParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        convertParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        convertView.setLayoutParams(convertParams);
        convertView.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams containerParams;
        containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        LinearLayout container = new LinearLayout(activity);
        // A fixed id lets the RIGHT_OF rule for the unread dot refer to this container inside the
        // same RelativeLayout.
        container.setId(8070);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);

        int widthIcon = (isLandscape ? (int) (25 * scaleH) : (int) (25 * scaleW));
        int heightIcon = (isLandscape ? (int) (24 * scaleH) : (int) (24 * scaleW));
        ImageView msgImg = new ImageView(activity);
        msgImg.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
                "new_k9_dashboard_home_system_message"));
        LinearLayout.LayoutParams msgImgParams = new LinearLayout.LayoutParams(widthIcon, heightIcon);

        TextView titleText = new TextView(activity);
        titleText.setSingleLine(true);
        titleText
                .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        ((isLandscape) ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scaleW)
                                : (int) (UIUtils.NEW_TEXT_SIZE_24 * scaleH)));
        titleText.setGravity(Gravity.NO_GRAVITY);
        titleText.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_sys_msg"));
        titleText.setTextColor(UIUtils.BG_WHITE);
        LinearLayout.LayoutParams titleTextParams;
        titleTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTextParams.leftMargin = (isLandscape ? (int) (10 * scaleH) : (int) (10 * scaleW));

        sysMsgUnread = new ImageView(activity);
        // unreadNum may already be set from the cache, so the dot can show before any request
        // returns.
        if(unreadNum>0){
            sysMsgUnread.setVisibility(View.VISIBLE);
        }else{
            sysMsgUnread.setVisibility(View.INVISIBLE);
        }
        
        int sysMsgUnreadWH = (isLandscape ? (int) (16 * scaleH) : (int) (16 * scaleW));
        sysMsgUnread.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
                "new_k9_dashboard_sel"));
        RelativeLayout.LayoutParams unreadImgParams = new RelativeLayout.LayoutParams(sysMsgUnreadWH, sysMsgUnreadWH);
        unreadImgParams.leftMargin = (isLandscape ? (int) (14 * scaleH) : (int) (14 * scaleW));
        // RIGHT_OF anchors the dot to the end of the centred icon-and-title group, not to the
        // bar's edge.
        unreadImgParams.addRule(RelativeLayout.RIGHT_OF, container.getId());
        unreadImgParams.addRule(RelativeLayout.CENTER_VERTICAL);

        container.addView(msgImg, msgImgParams);
        container.addView(titleText, titleTextParams);

        convertView.addView(container, containerParams);
        convertView.addView(sysMsgUnread, unreadImgParams);

        // The 1-pixel divider under the title is added only in portrait.
        if (!isLandscape) {
            View titleLine = new View(activity);
            titleLine.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
                    "new_k9_dashboard_home_title_line"));
            RelativeLayout.LayoutParams titleLineParams = new RelativeLayout.LayoutParams(widthCache, 1);
            titleLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            convertView.addView(titleLine, titleLineParams);
        }

        return convertView;
    }
    /**
     * The isHome parameter hides the field of the same name and sets which screen the back button
     * goes to. This runs after every accepted response as well as from createView.
     */
    public void showMessageView(final boolean isHome) {
        activity.getBackView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isHome) {
                    activity.setToHomeView();
                } else {
                    activity.setToProfileView(false);
                }
            }
        });
        // The back view belongs to the activity, so the listener set here replaces any listener
        // set earlier by another screen.
        activity.getBackView().setVisibility(View.VISIBLE);
        
        if(unreadNum>0){
            sysMsgUnread.setVisibility(View.VISIBLE);
        }else{
            sysMsgUnread.setVisibility(View.INVISIBLE);
        }
        // An empty model list, from the cache or from a server page with no items, shows the
        // no-message text instead of the list.
        if(models.size()==0){
            showNoHistoryView(KNPlatformResource.getInstance().getString(activity, "k9_system_message_no_message_text"));
        }else{
            // Later calls reattach the existing ListView and adapter, which already hold the
            // shared models list, then rebuild the page row for the current total.
            if(messageList!=null){
                frameContent.removeAllViews();
                frameContent.addView(messageList,messageParams);
                if(models!=null&&models.size()!=0){
                    messageAdapter.notifyDataSetChanged();
                }
                buildFootView(total);
            }else{
                // First display: the list is 478 units tall (scaleH in landscape, scaleW in
                // portrait), with a 10×scaleH gap between rows from a transparent divider.
                int widthMessageList = contentWidth;
                int heightMessageList = (isLandscape ? (int) (478 * scaleH) : (int) (478 * scaleW));
                messageParams=new LinearLayout.LayoutParams(widthMessageList, heightMessageList);
                messageParams.topMargin=(int)(10*scaleH);
                messageParams.leftMargin=(isLandscape?(int)(20*scaleH):(int)(10*scaleW));
                messageParams.rightMargin=(isLandscape?(int)(20*scaleH):(int)(10*scaleW));
                messageList=new ListView(activity);
                messageAdapter=new MessageAdapter(activity, handler, models,isLandscape,isHome);
                messageList.setAdapter(messageAdapter);
                messageList.setDivider(new ColorDrawable(Color.TRANSPARENT));
                messageList.setDividerHeight((int)(10*scaleH));
                messageList.setSelector(new ColorDrawable(UIUtils.CN_BG_WHITE));
                messageList.setCacheColorHint(Color.TRANSPARENT);
                messageList.setVerticalScrollBarEnabled(false);
                messageList.setHorizontalScrollBarEnabled(false);
                frameContent.removeAllViews();
                frameContent.addView(messageList, messageParams);
                buildFootView(total);
            }
        }
        
    }
    
    

    // 底部页码
    private void buildFootView(int total) {
        // Empties the old page row; the new row is then built and appended to frameContent, which
        // showMessageView cleared just before this call.
        if(footNumberView!=null){
            footNumberView.removeAllViews();
        }
        // footNumberView
       footNumberView=new RelativeLayout(activity);
       // The row is 135×scaleH tall; the number buttons sit 20×scaleH from its top, flanked by the
       // "<" and ">" arrows.
       footNumberView.setLayoutParams(new RelativeLayout.LayoutParams(contentWidth, (int) (135*scaleH)));
       footNumberView.setBackgroundColor(Color.TRANSPARENT);
       frameContent.addView(footNumberView);

        LinearLayout container = new LinearLayout(activity);
        container.setId(8040);
        container.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (60 * scaleH));
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        containerParams.topMargin=(int) (20*scaleH);

        // At most nine buttons exist; for example total 12 gives labels 1 to 9, and the arrows
        // scroll this window. With total 0 the array is empty and only the arrows appear.
        final TextView[] numberViews = new TextView[total > 8 ? 9 : total];
        // Captured so the arrow listeners keep the page count that was current when this row was
        // built.
        final int num=total;
        if (total > 0) {
            for (int i = 0; i < total; i++) {
                if (i < 9) {
                    numberViews[i] = new TextView(activity);
                    // Ids 8030 upward are set but not used by any layout rule here; the arrows
                    // anchor to the container id 8040.
                    numberViews[i].setId(8030 + i);
                    numberViews[i].setText((i + 1) + "");
                    numberViews[i].setGravity(Gravity.CENTER);
                    numberViews[i].setTextColor(UIUtils.SYS_MSG_INDEX_UNPRESS);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (50 * scaleW),
                            (int) (60 * scaleH));
                    if (i > 0) {
                        params.leftMargin = (int) (10 * scaleW);
                    }
                    container.addView(numberViews[i], params);
                }
            }
        }

        footNumberView.addView(container, containerParams);

        // 得到当前页码，对应的页码改变颜色状态
        // 点击某一页，切换成对应页码的的消息列表

        final TextView left = new TextView(activity);

        left.setGravity(Gravity.CENTER_VERTICAL);
        left.setText("<");

         
     left.setTextColor(UIUtils.SYS_MSG_INDEX_UNPRESS);
         
     left.setGravity(Gravity.CENTER);
     left.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.NEW_TEXT_SIZE_SMALL * contentWidth));

        RelativeLayout.LayoutParams footNumberViewParams=new RelativeLayout.LayoutParams((int) (50 * scaleW),(int) (60 * scaleH));
        footNumberViewParams.addRule(RelativeLayout.LEFT_OF, container.getId());
        footNumberViewParams.topMargin=(int) (20*scaleH);
        footNumberView.addView(left, footNumberViewParams);

        final TextView right = new TextView(activity);

        right.setGravity(Gravity.CENTER_VERTICAL);
        right.setText(">");
        
        right.setTextColor(UIUtils.SYS_MSG_INDEX_UNPRESS);
         
         right.setGravity(Gravity.CENTER);
         right.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.NEW_TEXT_SIZE_SMALL * contentWidth));

        footNumberViewParams=new RelativeLayout.LayoutParams((int) (50 * scaleW),(int) (60 * scaleH));
        footNumberViewParams.topMargin=(int) (20*scaleH);
        footNumberViewParams.addRule(RelativeLayout.RIGHT_OF, container.getId());
        footNumberView.addView(right, footNumberViewParams);
        

        // Shifts the nine-label window forward by one page when more pages lie past the last
        // label.
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(num>9){
                int firstIndex=Integer.parseInt(numberViews[8].getText().toString());
                    // Example with num 12 and labels 1 to 9: the last label is 9, so firstIndex
                    // becomes 9+1-8 = 2 and the labels become 2 to 10. The highlight moves to
                    // whichever label now equals index.
                    if(firstIndex>8&&firstIndex<num){
                        firstIndex=firstIndex+1-8;
                        for(int i=0;i<9;i++){
                            numberViews[i].setText((firstIndex)+"");
                            if(index==firstIndex){
                                numberViews[i].setTextColor(UIUtils.SYS_MSG_INDEX_PRESS);
                            }else{
                                numberViews[i].setTextColor(UIUtils.SYS_MSG_INDEX_UNPRESS);
                            }
                            firstIndex++;  
                        }
                    }
                }
                
            }
        });
        // Shifts the window back by one page until label 1 is first again; like the right arrow it
        // only relabels buttons and sends no request.
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(num>9){
                // Example: labels 3 to 11 give firstIndex 3, which drops to 2, so the labels
                // become 2 to 10.
                int firstIndex=Integer.parseInt(numberViews[0].getText().toString());
                    if(firstIndex>1){
                        --firstIndex;
                        for(int i=0;i<9;i++){
                            numberViews[i].setText((firstIndex)+"");
                            if(index==firstIndex){
                                numberViews[i].setTextColor(UIUtils.SYS_MSG_INDEX_PRESS);
                            }else{
                                numberViews[i].setTextColor(UIUtils.SYS_MSG_INDEX_UNPRESS);
                            }
                            firstIndex++;  
                        }
                    }
                }
            }
        });
        
        // Highlights the button whose label equals the server's zero-based page plus one and sets
        // index to match. If no label matches, index keeps its old value.
        for(int i=0;i<numberViews.length;i++){
            final int tempIndex=i;
            if(page==(Integer.parseInt(numberViews[i].getText().toString()))-1){
                index=(page+1);
                numberViews[i].setTextColor(UIUtils.SYS_MSG_INDEX_PRESS);
            }else{
                numberViews[i].setTextColor(UIUtils.SYS_MSG_INDEX_UNPRESS);
            }
            numberViews[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                        // Clicking the already highlighted page does nothing. Otherwise the
                        // highlight moves at once, before the request returns.
                        if(index!=Integer.parseInt(numberViews[tempIndex].getText().toString())){
                            index=Integer.parseInt(numberViews[tempIndex].getText().toString());
                            for(int j=0;j<numberViews.length;j++){
                                if(j!=tempIndex){
                                    numberViews[j].setTextColor(UIUtils.SYS_MSG_INDEX_UNPRESS);
                                }else{
                                    numberViews[j].setTextColor(UIUtils.SYS_MSG_INDEX_PRESS);
                                }
                            }
                            // Labels are one-based and the request is zero-based, so label 3 asks
                            // for page 2 with four items.
                            getMessageList(Integer.parseInt(numberViews[tempIndex].getText().toString())-1,4);
                        }
                    }
            });
        }
    }

    /**
     * 请求失败：结束加载状态并显示"重试"
     */
    public void dispatchProfileRequestError() {
        // Shared failure path for transport errors and for responses that parse to null; the
        // progress dialog is hidden before either retry UI appears.
        handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
        showRetryView();
    }

    private void showRetryView() {
        // If messages are already on screen they stay visible, and a dialog offers a retry instead
        // of replacing the list.
        if(models !=null&& models.size()!=0){
            String positiveText = KNPlatformResource.getInstance().getString(activity,
                    "k9_common_dialog_cancel_text");
            String negativeText = KNPlatformResource.getInstance().getString(activity,
                    "k9_common_dialog_retry_text");
            final String message = KNPlatformResource.getInstance().getString(activity,
                    "k9_retry_by_network_error");
            try {
                new CommonDialog(activity,
                        positiveText, negativeText, message, true) {

                    // Retry reloads the first page and resets the highlight label to 1 before the
                    // response arrives.
                    @Override
                    public void onSecond() {
                        //加载最新数据，加载数据，并修改激活的分页按钮
                        getMessageList(0, 4);
                        index=1;
                    }

                }.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // The retry screen is built once; later failures only put the same view back into the
            // content area.
            if (retryView != null) {
                frameContent.removeAllViews();
                frameContent.addView(retryView, retryViewParams);
                return;
            }
            // The retry button is centred 270×scaleH (landscape) or 468×scaleH (portrait) down;
            // the message text fills the space above it and sits at its bottom edge.
            int widthRetryButton = (isLandscape ? (int) (100 * scaleH) : (int) (100 * scaleW));
            int heightRetryButton = widthRetryButton;
            int widthTextContent = contentWidth;
            int heightTextContent = (isLandscape ? (int) (270 * scaleH - heightRetryButton / 2)
                    : (int) (468 * scaleH - heightRetryButton / 2));
            int contentTextSize = (isLandscape ? (int) (UIUtils.MEDIUM_TEXT_SIZE * scaleH) : (int) (UIUtils.MEDIUM_TEXT_SIZE * scaleW));
            int textPadding = (isLandscape ? (int) (40 * scaleH) : (int) (40 * scaleW));
    
            retryView = new RelativeLayout(activity);
            retryViewParams = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
            retryViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    
            int btnWidth = (isLandscape ? (int) (62 * scaleH) : (int) (62 * scaleW));
            int btnHeight = btnWidth;
            ImageView retryButton = new ImageView(activity);
            Integer[] res = { KNPlatformResource.getInstance().getDrawableResourceId(activity,
                    "new_k9_dashboard_retry_button"),
                    KNPlatformResource.getInstance().getDrawableResourceId(activity,
                            "new_k9_dashboard_retry_button_pressed"),
                    KNPlatformResource.getInstance().getDrawableResourceId(activity,
                            "new_k9_dashboard_retry_button_pressed") };
            // The three drawables feed StatefulView, whose second and third entries share the
            // pressed image.
            StateListDrawable bg = new StatefulView(activity).setbg(res, btnWidth, btnHeight);
            retryButton.setBackgroundDrawable(bg);
            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
            btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            btnParams.topMargin = (isLandscape ? (int) (270 * scaleH - heightRetryButton / 2)
                    : (int) (468 * scaleH - heightRetryButton / 2));
            retryView.addView(retryButton, btnParams);
    
            retryText = new TextView(activity);
            retryText.setText(KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error"));
            retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
            retryText.setTextColor(UIUtils.TEXT_COLOR);
            retryText.setGravity(Gravity.CENTER | Gravity.BOTTOM);
            retryText.setPadding(textPadding, 0, textPadding, textPadding);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(widthTextContent, heightTextContent);
            textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            retryView.addView(retryText, textParams);
    
            frameContent.removeAllViews();
            frameContent.addView(retryView, retryViewParams);
            retryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Unlike the dialog path, this sets index to 0, which matches no one-based
                    // label until the response's page resets it in buildFootView.
                    getMessageList(0, 4);
                    index=0;
                }
            });
        }
       
    }
    
    /**
     * Built fresh on every call; the text fills the height above where the retry button would be,
     * so both screens place their text in the same spot.
     */
    private void showNoHistoryView(String noRecordsText) {
        int btnWidth = (isLandscape ? (int) (100 * scaleH) : (int) (100 * scaleW));
        int btnHeight = btnWidth;
        int widthTextContent = contentWidth;
        int heightTextContent = (isLandscape ? (int) (270 * scaleH - btnHeight / 2)
                : (int) (468 * scaleH - btnHeight / 2));
        int contentTextSize = (isLandscape ? (int) (UIUtils.SMALL_TEXT_SIZE * scaleH) : (int) (UIUtils.SMALL_TEXT_SIZE * scaleW));
        int textPadding = (isLandscape ? (int) (40 * scaleH) : (int) (40 * scaleW));

        // Built fresh on every call and put in place of the current content.
        noHistoryView = new RelativeLayout(activity);
        noHistoryViewParams = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
        noHistoryViewParams.leftMargin = 0;
        noHistoryViewParams.topMargin = 0;

        TextView retryText = new TextView(activity);
        retryText.setText(noRecordsText);
        retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        retryText.setTextColor(UIUtils.TEXT_COLOR);
        retryText.setGravity(Gravity.CENTER | Gravity.BOTTOM);
        retryText.setPadding(textPadding, 0, textPadding, textPadding);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(widthTextContent, heightTextContent);
        textParams.leftMargin = 0;
        textParams.topMargin = 0;
        noHistoryView.addView(retryText, textParams);
        frameContent.removeAllViews();
        frameContent.addView(noHistoryView, noHistoryViewParams);
    }
    
    
    /**
     * page 显示第几页消息
     * num 先按4个
     *
     */
    public void getMessageList(int page,int num){
        // Builds the request from stored user_id and login_token plus the page and count. Each
        // call starts a new request and does not cancel one already in flight.
        MessageRequestModel messageRequestModel=new MessageRequestModel();
        messageRequestModel.setBasicParams();
        String userId=PreferenceUtils.loadString(activity, "user_id", "");
        String token=PreferenceUtils.loadString(activity, "login_token", "");
        messageRequestModel.setUserId(userId);
        messageRequestModel.setToken(token);
        messageRequestModel.setPage(page);
        messageRequestModel.setNum(num);
        
        // The progress dialog is hidden on the cached-text match, on acceptance, and through
        // dispatchProfileRequestError; the logout branch below returns without hiding it.
        handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
        KLog.d(TAG, messageRequestModel.toUrl());
        // Network and HTTP failures go to the same retry handling as unparseable responses.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dispatchProfileRequestError();
                error.printStackTrace();
            }

        };
        Map<String, String> map = new HashMap<String, String>();
        // The parameter map is sent empty; all values travel in the URL from toUrl.
        CustomVolleyRequest customVolleyRequest = new CustomVolleyRequest(messageRequestModel.toUrl(), map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        KLog.d(TAG, response.toString());
                        // 返回内容与缓存相同时不刷新界面
                        if (localMessageResponse.equals(response.toString())) {
                            // Identical text means models already hold this data, so the view is
                            // left as it is.
                            handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
                            // A retry screen shown in the meantime gives way to the cached content.
                            if (retryView != null && retryView.getParent() != null) {
                                // If a failure put the retry screen up meanwhile, showMessageView
                                // restores the list or the empty notice from the current models.
                                showMessageView(isHome);
                            }
                        } else {
                            int error = response.optInt("error");
                            // Error codes 1 through 19 are treated as session problems: the server
                            // message is shown and the dialog callback logs the user out.
                            if (error > 0 && error < 20) {
                                String errorMsg = response.optString("msg");
                                CommonDialog.onErrorCodeWithCallback(activity, errorMsg, new CommonDialog.CommonDialogCallback() {

                                    @Override
                                    public void callback() {
                                        LoginController controller = LoginController.getInstance();
                                        controller.logout(activity, handler);
                                    }
                                }, false);
                                // Returning here skips parsing, so models and the cache stay
                                // unchanged.
                                return;
                            }
                            List<MessageModel> newModel = parseMessageResponse(response);
                            // A null result covers a nonzero error code, missing fields and
                            // malformed items, and goes to the retry handling.
                            if (newModel == null) {
                                dispatchProfileRequestError();
                            } else {
                                // 返回全新的内容的时候，才会触发显示界面
                                PreferenceUtils.saveString(activity, new MessageRequestModel().getPath(), response.toString());
                                // The response is saved to preferences and memory before the view
                                // is refreshed, so the next identical response is ignored and a
                                // restart shows this page from the cache.
                                localMessageResponse = response.toString();
                                handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
                                // Clearing and refilling in place keeps the adapter and the list
                                // on the same instance.
                                models.clear();//清空旧数据
                                models.addAll(newModel);//新数据存入
                                showMessageView(isHome);
                            }
                        }
                    }

                }, errorListener);

        // Each call sends on the shared request queue.
        RequestQueue mQueue = VolleyQueue.get(
                KNPlatform.getInstance().getRootActivity().getApplicationContext());
        // Volley's start is called after each add; the request itself is queued on the queue from
        // VolleyQueue.get.
        mQueue.add(customVolleyRequest);
        mQueue.start();
        
    }
    
    
    /***
     * json 
     *      ->error:int
     *      ->msgs
     *          ->unread_num
     *          ->msg:jsonarray
     *          ->total_num:int
     *          ->page:int
     */
    private List<MessageModel> parseMessageResponse(JSONObject jso) {
        // Returns null on any structural problem, but unreadNum, page and total may already be
        // updated by then. The caller must not reuse them when null comes back.
        try {
            // A missing error key is treated as failure, not as success.
            if(jso.has("error")&&jso.optInt("error")==0){
                if(jso.has("msgs")){
                    jso=jso.getJSONObject("msgs");
                    // unread_num is read as a string and converted with parseInt, so the field may
                    // be a JSON number or a numeric string.
                    if(jso.has("unread_num")){
                        String num=jso.getString("unread_num");
                        unreadNum=Integer.parseInt(num);
                    }else{
                        unreadNum = 0;
                    }
                    // All three of msg, total_num and page must be present; otherwise nothing from
                    // the message array is used.
                    if(jso.has("msg")&&jso.has("total_num")&&jso.has("page")){
                        page=jso.getInt("page");//当前页
                        // Example: total_num 10 gives 10/4 = 2 with remainder 2, so total is 3;
                        // total_num 8 gives exactly 2; zero or less gives 0 and no page buttons.
                        int totalNum=jso.getInt("total_num");
                        if(totalNum>0){
                            total=totalNum/4;
                            if(totalNum%4>0){
                                total++;
                            }
                        }else{
                            total=0;
                        }
                        JSONArray sJSONArray = jso.getJSONArray("msg");
                        // org.json's getJSONArray throws JSONException rather than returning null,
                        // and that exception ends in the catch below and a null result.
                        if (sJSONArray == null || sJSONArray.equals(null)) {
                            return null;
                        }
                        List<MessageModel> newModel = new ArrayList<MessageModel>();
                        for (int i = 0; i < sJSONArray.length(); i++) {
                            JSONObject sjso = sJSONArray.getJSONObject(i);
                            // One item missing id, title, is_read or publish_time rejects the
                            // whole page, not just that item.
                            if (!sjso.has("id") || !sjso.has("title") || !sjso.has("is_read") || !sjso.has("publish_time")) {
                                return null;
                            }
                            MessageModel messageModel = new MessageModel();
                            messageModel.setId(sjso.getString("id"));
                            messageModel.setTitle(TextUtils.isEmpty(sjso.getString("title")) ? "" : sjso.getString("title"));
                            // Only the exact string "1" counts as read; any other value, including
                            // "true", is unread.
                            messageModel.setIsRead(sjso.getString("is_read").equals("1"));
                            messageModel.setDate(TextUtils.isEmpty(sjso.getString("publish_time")) ? "" : sjso.getString("publish_time"));
                            // content is optional; when it is absent the model's content is left
                            // unset.
                            if(sjso.has("content")){
                                messageModel.setContent(TextUtils.isEmpty(sjso.getString("content")) ? "" : sjso.getString("content"));
                            }
                            newModel.add(messageModel);
                        }
                        return newModel;
                    }else{
                        return null;
                    }
                }else{
                    return null;
                }
            }else{
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
