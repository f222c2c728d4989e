package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Full-screen dialog of the pre-login step: update, announcement and retry pages, sized like the
 * cross-promotion dialog (800x600 design units, swapped in portrait). Its pages report to the
 * login activity's handler.
 */
public class PreLoginDialog extends Dialog {
	private Activity context;
	private Handler handler;
	private int width;
	private int height;

	public PreLoginDialog(Activity context, Handler handler) {
		super(context, KNPlatformResource.getInstance().getStyleResourceId(context, "CommonDialog"));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setCancelable(false);
		this.context = context;
		this.handler = handler;
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		boolean isLandscape = dm.heightPixels < dm.widthPixels;
		float scale = Math.min(dm.widthPixels, dm.heightPixels) / 750.0F;
		width = (int) (scale * (isLandscape ? 800.0F : 600.0F));
		height = (int) (scale * (isLandscape ? 600.0F : 800.0F));
	}

	public void showRetryView() {
		showTimeRetryView(0);
	}

	public void showTimeRetryView(int statusCode) {
		RetryView retryView = new RetryView(0, context, handler, width, height, statusCode);
		retryView.createView();
		setContentView(retryView.getFrameBound(), retryView.getParams());
	}

	public void showAnnounceView(boolean isSkip, String title, String content, boolean isAsyncLogin) {
	}

	public void showAnnounceWebView(boolean isSkip, String url, boolean isAsyncLogin) {
	}

	public void showUpdateView(boolean isForce, String info, boolean isAsyncLogin) {
	}

	public void showUpdateWebView(boolean isForce, String info, boolean isAsyncLogin) {
	}
}
