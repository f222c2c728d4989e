/*
 * Shows the promotion entries one page at a time inside a box of the given size. Each page has a
 * background, a full-size image loaded through a Volley ImageLoader with an LRU cache, a close
 * button at the top right, and a "no prompt today" checkbox at the bottom left. index walks
 * proList. Closing a page optionally saves today's date under that entry's image URL, then either
 * rebuilds the frame for the next entry or, after the last one, tells the dialog to dismiss and
 * starts pre-login. Tapping the image opens its URL.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CrossPromotionView {
    
    private RelativeLayout frameBound;
    private RelativeLayout.LayoutParams frameBoundParams;
    private final static String TAG = "CrossPromotionView";
    private int width_;
    private int height_;
    // 缩放比例
    private float scale_w;
    private float scale_h;
    private boolean isLandscape;
    private int width;
    private int height;
    private Activity context;
    private CheckBox bottomCb;
    private String url;
    /**
     * The position in proList of the page being shown; addContent and the close handler both read
     * it.
     */
    private int index = 0;
    private ArrayList<String> proList;
    /**
     * The dialog's innerHandler, which receives the DISMISS_* codes.
     */
    private Handler handler;
    private ImageLoader loader;
    private boolean isAsyncLogin;
    
    public CrossPromotionView(Activity context,Handler recallHandler,ArrayList<String> list,int view_w,int view_h,boolean isAsyncLogin) {
        this.context = context;
        this.handler = recallHandler;
        this.width = view_w;
        this.height = view_h;
        this.isAsyncLogin = isAsyncLogin;
        calculateSize();
        this.proList = list;
        RequestQueue mQueue = VolleyQueue.get(context.getApplicationContext());
        // The loader shares the application-wide request queue and the LRU image cache.
        loader = new ImageLoader(mQueue, LruImageCache.getInstance());
    }

    public void calculateSize() {
        // 计算缩放比例
        if (width_ == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            isLandscape = dm.heightPixels < dm.widthPixels;
            width_ = dm.widthPixels;
            height_ = dm.heightPixels;
            scale_w = isLandscape ? width_ / 1334.0F : width_ / 750.0F;
            scale_h = isLandscape ? height_ / 750.0F : height_ / 1334.0F;
        }
    }

    public RelativeLayout getFrameBound() {
        return frameBound;
    }
    
    public android.widget.RelativeLayout.LayoutParams getParams(){
        return frameBoundParams;
    }

    public void createView(boolean isAsyncLogin) {
        // The image is added before the close button and the checkbox so that RelativeLayout draws
        // those two on top of it.
        frameBound = new RelativeLayout(context);
        frameBoundParams = new RelativeLayout.LayoutParams(width, height);
        // 设置背景图片
        frameBound.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(context,"new_k9_dashboard_cp_landscape_bg") :
            KNPlatformResource.getInstance().getDrawableResourceId(context,"new_k9_dashboard_cp_portrait_bg"));
        frameBoundParams.leftMargin = 0;
        frameBoundParams.topMargin = 0;
        
        addContent();
        addTop();
        addBottom();
    }
    
    public void addTop(){
        // Both branches scale by the short-side ratio (screen short side / 750). With a 1080 px
        // short side, 41 units come to 59 px.
        int title_w = isLandscape ? (int) ( scale_h * 41.0F) : (int) ( scale_w * 41.0F);

        ImageView closeImage = new ImageView(context);
        closeImage.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(context,"new_k9_dashboard_cp_close"));
        RelativeLayout.LayoutParams closeImageParams = new RelativeLayout.LayoutParams(title_w, title_w);
        closeImageParams.rightMargin = isLandscape ? (int) (scale_w * 10.0F) : (int) (scale_h * 10.0F);
        closeImageParams.topMargin =  isLandscape ? (int) (scale_h * 10.0F) : (int) (scale_w * 10.0F);
        closeImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        frameBound.addView(closeImage, closeImageParams);
        
        closeImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A ticked box saves today's date under the current entry's image URL. The
                // controller skips that entry while the saved date equals today. addBottom builds
                // a new, unticked box for every page.
                if (bottomCb != null) {
                    if (bottomCb.isChecked()) {
                        KLog.d(TAG, "isChecked");
                        JSONObject cp;
                        try {
                            cp = new JSONObject(proList.get(index));
                            PreferenceUtils.saveString(context, cp.getString("image"), AppHelper.formatDate());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The whole page is rebuilt for the next entry rather than only the image being
                // swapped.
                index++;
                if (index < proList.size()) {
                    frameBound.removeAllViews();
                    addContent();
                    addTop();
                    addBottom();
                } else {
                    // In non-async mode the dialog dismisses itself and posts the pre-login
                    // request. In async mode the dialog is only dismissed, and pre-login is
                    // started directly with a null handler.
                    if (!isAsyncLogin) {
                        handler.sendEmptyMessage(CrossPromotionDialog.DISMISS_DIALOG_AND_NEXT);
                    } else {
                        handler.sendEmptyMessage(CrossPromotionDialog.DISMISS_DIALOG);
                        PreLoginController.getInstance().getPreLoginAnnounce(KNPlatform.getInstance().getRootActivity(), null,true);
                    }
                }
            }
        });
    }
    
    public void addContent(){
        ImageView contentImage = new ImageView(context);
            // The image fills the whole box; CENTER_CROP trims any overflow instead of letting it
            // letterbox.
            RelativeLayout.LayoutParams contentImageParams = new RelativeLayout.LayoutParams(width, height);
        contentImageParams.leftMargin = 0;
        contentImageParams.topMargin = 0;
        contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frameBound.addView(contentImage, contentImageParams);
        JSONObject cp;
        try {
            cp = new JSONObject(proList.get(index));
            CustomImageListener imageListener = new CustomImageListener(contentImage, 0,0, 2);
            loader.get(cp.getString("image"), imageListener);
            // url is overwritten on each page, and the click handler reads it when tapped, so it
            // always opens the current page's link.
            url = cp.optString("url");
            //图片点击事件，打开推广链接
            contentImage.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Only strings that TextChecker accepts as URLs are opened with ACTION_VIEW;
                    // other taps do nothing.
                    if (TextChecker.isUrl(url)) {
                        Intent  intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        context.startActivity(intent);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public void addBottom(){
        // The height is 25 short-side units and the text is 3/4 of that height. With a 1.44 scale
        // this gives 36 px and 27 px.
        int bottom_h = isLandscape ? (int) ( scale_h * 25.0F) : (int) ( scale_w * 25.0F);
        
        RelativeLayout.LayoutParams bottomCbParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, bottom_h);
        // The margins use the long-side ratio (screen long side / 1334), unlike the height, which
        // uses the short side.
        bottomCbParams.leftMargin = isLandscape ? (int) (scale_w * 20.0F) : (int) (scale_h * 20.0F);
        bottomCbParams.bottomMargin = isLandscape ? (int) (scale_w * 20.0F) : (int) (scale_h * 20.0F);
        bottomCbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // 去掉box默认样式
        bottomCb = new CheckBox(context);
        // The transparent button hides the default box, and the selector set as the left compound
        // drawable shows the checked state instead.
        bottomCb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomCb.setCompoundDrawablePadding(isLandscape ? (int) (scale_w * 10.0F) : (int) (scale_h * 10.0F));
        bottomCb.setCompoundDrawablesWithIntrinsicBounds(KNPlatformResource.getInstance().getDrawableResourceId(context,"new_k9_dashboard_cp_pot_selector"), 0, 0, 0);
        bottomCb.setText(KNPlatformResource.getInstance().getStringResourceId(context, "k9_no_prompt_today"));
        bottomCb.setTextSize(TypedValue.COMPLEX_UNIT_PX,bottom_h * 6 / 8);
        bottomCb.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
        frameBound.addView(bottomCb, bottomCbParams);
    }
    
}
