/*
 * Builds the pre-login pages inside one non-cancelable full-screen dialog. The constructor fixes
 * the page size from the display once. Each show method then builds a SimpleForm or RetryView and
 * replaces the dialog's content with it, and showPage adds the store and go-on buttons. The go-on
 * button hands back to PreLoginController.goOnLogin with this dialog's handler and login mode, so
 * a dialog built with a null handler must be used with isAsyncLogin true.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.ui.SimpleForm;
import com.ixnovio.platform.helper.ui.UIUtils;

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
		// Not cancelable, so the back key cannot skip a page; the page's own buttons are the only
		// way on.
		setCancelable(false);
		this.context = context;
		this.handler = handler;
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A square screen counts as portrait.
		boolean isLandscape = dm.heightPixels < dm.widthPixels;
		// For example, on 1920x1080 the screen is landscape and scale = 1080 / 750 = 1.44, so the
		// page is 1152 x 864; on 1080x1920 it is 864 x 1152.
		float scale = Math.min(dm.widthPixels, dm.heightPixels) / 750.0F;
		width = (int) (scale * (isLandscape ? 800.0F : 600.0F));
		height = (int) (scale * (isLandscape ? 600.0F : 800.0F));
	}

	/**
	 * The plain retry page is the time-retry page with status 0, which selects the network
	 * message.
	 */
	public void showRetryView() {
		showTimeRetryView(0);
	}

	public void showTimeRetryView(int statusCode) {
		// Type 0 makes the retry button send the login activity's DO_RETRY to this dialog's
		// handler.
		RetryView retryView = new RetryView(0, context, handler, width, height, statusCode);
		retryView.createView();
		setContentView(retryView.getFrameBound(), retryView.getParams());
	}

	public void showAnnounceView(boolean isSkip, String title, String content, boolean isAsyncLogin) {
		SimpleForm form = new SimpleForm(context);
		form.text(title).setTextColor(UIUtils.DIALOG_TITLE_COLOR);
		form.text(content);
		showPage(form, null, isSkip, isAsyncLogin);
	}

	public void showAnnounceWebView(boolean isSkip, String url, boolean isAsyncLogin) {
		showPage(webForm(url), null, isSkip, isAsyncLogin);
	}

	public void showUpdateView(boolean isForce, String info, boolean isAsyncLogin) {
		SimpleForm form = new SimpleForm(context);
		form.text(info);
		// A forced update gets canGoOn false, so the store button is its only button.
		showPage(form, "k9_prelogin_update_text", !isForce, isAsyncLogin);
	}

	public void showUpdateWebView(boolean isForce, String info, boolean isAsyncLogin) {
		showPage(webForm(info), "k9_prelogin_update_text", !isForce, isAsyncLogin);
	}

	private SimpleForm webForm(String url) {
		SimpleForm form = new SimpleForm(context);
		WebView web = new WebView(context);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url);
		// The web page takes the full width and half the dialog height, for example 432 pixels of
		// an 864-pixel landscape page.
		form.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 2));
		return form;
	}

	/**
	 * Puts the page up with an update button (opening the store) when updateName is set, and a
	 * button that goes on to login when canGoOn.
	 */
	private void showPage(SimpleForm form, String updateName, boolean canGoOn, final boolean isAsyncLogin) {
		if (updateName != null) {
			form.button(updateName, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The store schema is chosen at click time, and this app's package name is
					// appended to it to open its own listing.
					String store = KNPlatform.getInstance().isAmazonMarket() ? Constants.AMAZON_PLAY_WEB_SCHEMA
							: Constants.GOOGLE_PLAY_MARKET_SCHEMA;
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(store + context.getPackageName())));
				}
			});
		}
		if (canGoOn) {
			// The go-on button reads "later" beside an update button and "continue" on an
			// announcement; an announcement with isSkip false gets no button at all.
			form.button(updateName != null ? "k9_prelogin_later_text" : "k9_prelogin_continue_text", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a background login dismisses the dialog here; with a handler, the
					// dialog is still showing when goOnLogin sends its message.
					if (isAsyncLogin) {
						dismiss();
					}
					PreLoginController.getInstance().goOnLogin(context, handler, isAsyncLogin);
				}
			});
		}
		// Each call replaces the dialog's whole content, laid out at the size computed in the
		// constructor.
		setContentView(form.inFrame(), new ViewGroup.LayoutParams(width, height));
	}
}
