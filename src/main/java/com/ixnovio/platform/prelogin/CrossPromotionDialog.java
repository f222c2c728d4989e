/*
 * A full-screen, non-cancelable dialog that hosts either the promotion view or a retry view inside
 * a box sized from the screen. calculateSize runs in the constructor, and onCreate, triggered by
 * show(), builds the containers, so show() must come before showCrossPromotionView or the
 * show-retry methods. The child views talk back through innerHandler, which translates their codes
 * into messages for the outer handler passed in.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;

public class CrossPromotionDialog extends Dialog {
    private Activity context;
    private int width_;
    private int height_;
    // 缩放比例
    private float scale_w;
    private float scale_h;
    private int width;
    private int height;
    private RelativeLayout.LayoutParams frameBoundParams;
    private RelativeLayout frameBound;
    private RelativeLayout content;
    private boolean isLandscape;
    /**
     * Message codes that the child views send to innerHandler.
     */
    public static final int DISMISS_DIALOG = 0;
    public static final int DO_RETRY = 1;
    public static final int DISMISS_DIALOG_AND_NEXT = 2;
    private CrossPromotionView crossPromotionView;
    private RetryView retryView;
    private Handler innerHandler;

    public CrossPromotionDialog(final Activity context,final Handler handler) {
        super(context, KNPlatformResource.getInstance().getStyleResourceId(context,"CommonDialog"));
        this.context = context;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        calculateSize();
        
        this.setCancelable(false);
        this.context = context;
        // Created with no Looper argument, so it runs on the constructing thread's looper. In
        // async mode the promotion view sends only DISMISS_DIALOG, which never touches the outer
        // handler.
        innerHandler = new Handler() {// 对话框内部handler

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case DISMISS_DIALOG:
                    CrossPromotionDialog.this.dismiss();
                    break;
                case DO_RETRY:
                    // Retry is forwarded as DO_RETRY_CP to the outer handler, which repeats the
                    // cross-promotion request.
                    handler.sendEmptyMessage(KNPlatformLoginActivity.DO_RETRY_CP);
                    break;
                case DISMISS_DIALOG_AND_NEXT:
                    CrossPromotionDialog.this.dismiss();
                    // The dialog is dismissed before the outer handler is told to start the
                    // pre-login request.
                    handler.sendEmptyMessage(KNPlatformLoginActivity.DO_PRELOGIN_REUEST);
                    break;
                default:
                    break;
                }
            }
        };
    }
    
    /**
     * Runs only while width_ is still 0, so the metrics are read once. The design reference is
     * 1334x750 in landscape and 750x1334 in portrait. On a 1920x1080 landscape screen, scale_w =
     * 1920/1334 ≈ 1.439 and scale_h = 1080/750 = 1.44.
     */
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The box is 800x600 design units in landscape and 600x800 in portrait. On 1920x1080
        // landscape this gives width 1151 and height 864. On 1080x1920 portrait it gives width
        // (int)(1.439*600) = 863 and height (int)(1.44*800) = 1152.
        width = isLandscape ? (int) (scale_w * 800.0F) : (int) (scale_h * 600.0F);
        height = isLandscape ? (int) ( scale_h * 600.0F) : (int) ( scale_w * 800.0F);
        
        frameBound = new RelativeLayout(context);
        frameBoundParams = new RelativeLayout.LayoutParams(width, height);
        //取得当前窗口对象
        Window window = context.getWindow();  
        //取得当前窗口属性  
        WindowManager.LayoutParams params = window.getAttributes();  
        boolean fullScreen = (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)!=0;
        
        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The status bar is subtracted only when the host activity is not full screen.
        int statusBarHeight = fullScreen ? 0 : frame.top;

        // x centres the box on the screen width; y centres it in the decor view's measured height
        // minus the status bar.
        int x_ = (int) ((width_ - width) / 2.0f);
        int y_ = (int) ((context.getWindow().getDecorView().getMeasuredHeight() - statusBarHeight - height) / 2.0f);
        
        frameBoundParams.leftMargin = x_;
        frameBoundParams.topMargin = y_;
        
        // content is the inner centred container whose single child is swapped by setContentView.
        content = new RelativeLayout(context);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(width, height);
        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        frameBound.addView(content, contentParams);
    }
    
    public void showCrossPromotionView(ArrayList<String> list,boolean isAsyncLogin) {
        // The view is built only once, so later calls reuse the list passed on the first call.
        if (crossPromotionView == null) {
            crossPromotionView = new CrossPromotionView(context, innerHandler, list, width, height,isAsyncLogin);
            crossPromotionView.createView(isAsyncLogin);
        }
        setContentView(crossPromotionView.getFrameBound(), crossPromotionView.getParams());
    }

    public void showRetryViewFromCP() {
        // retryView is shared with showTimeRetryViewFromCP; whichever call builds it first decides
        // its constructor arguments.
        if (retryView == null) {
            retryView = new RetryView(1,context, innerHandler, width, height);
            retryView.createView();
        }
        setContentView(retryView.getFrameBound(), retryView.getParams());
    }
    
    public void showTimeRetryViewFromCP(int status_code) {
        // If showRetryViewFromCP built retryView first, this reuses that view and status_code is
        // not passed on.
        if (retryView == null) {
            retryView = new RetryView(1,context, innerHandler, width, height,status_code);
            retryView.createView();
        }
        setContentView(retryView.getFrameBound(), retryView.getParams());
    }


    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Relies on content, which exists only after onCreate. A null view skips the swap and just
        // re-sets the frame as the window content at full screen size.
        if (view != null) {
            content.removeAllViews();
            content.addView(view, params);
        }
        super.setContentView(frameBound, new RelativeLayout.LayoutParams(width_,height_));
    }
}
