/*
 * Builds the customer-service screen: a title bar with two tabs, one showing a WebView that loads
 * the signed FAQ page and one showing a chat view, with an optional unread badge on the chat tab.
 * createView must run first, since getFrameBound returns its root. addTabs then lays out the tabs,
 * selects the FAQ tab and wires the back button. Both content views are created lazily on first
 * selection and kept afterwards; switching tabs only detaches one and attaches the other inside
 * the shared container. The isHome flag decides where back returns and is passed on to the chat
 * view.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.profile.secondary.cschat.CsChatView;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

public class CustomServiceView {
	private static final String TAG = "CustomServiceView";
	
	private KNPlatformDashboardActivity activity;
	private Handler handler;
	private RelativeLayout frameBound;
	private RelativeLayout container;
	private RelativeLayout badge;
	private RelativeLayout faqTab;
	private RelativeLayout supportTab;
	private RelativeLayout faqbg;
	private RelativeLayout supportbg;
	/**
	 * Unread count for the chat tab; addTabs turns it into a badge image.
	 */
	private long csNum;
	private boolean isLandscape;
	/**
	 * Content size and scale factors are read once from the activity at construction and cached
	 * for all later layout work.
	 */
	private int width_;
	private int height_;
	private float scale_w;
	private float scale_h;
	private WebView faq;
	private CsChatView support;
	/**
	 * Shared by both tab contents, so the FAQ page and the chat view fill the same area below the
	 * title bar.
	 */
	private RelativeLayout.LayoutParams contentParams;
	private RelativeLayout.LayoutParams progressParams;
	
	private ProgressBar mProgressBar;
	
	public CustomServiceView(KNPlatformDashboardActivity activity,
			Handler handler, long csNum) {
		this.activity = activity;
		this.handler = handler;
		this.csNum = csNum;
		KLog.d(TAG, "csnum: " + csNum);
		this.isLandscape = activity.isLandscape();
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
	}
	
	/**
	 * Null until createView has run.
	 */
	public RelativeLayout getFrameBound() {
		return frameBound;
	}
	
	/**
	 * isHome only affects navigation: the back button target and the chat view that is created
	 * later.
	 */
	public void createView(boolean isHome) {
		frameBound = new RelativeLayout(activity);
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(
				width_, height_);
		frameBound.setLayoutParams(frameBoundParams);
		
		addTabs(isHome);
	}
	
	/**
	 * Each size is a design value multiplied by a scale factor and truncated to int. For example,
	 * with scale_w of 1.5 a tab is (int)(225 * 1.5) = 337 px wide.
	 */
	private void addTabs(final boolean isHome) {
		int container_w = width_;
		int container_h = height_;
		int title_w     = (int)(453 * scale_w);
		int title_h     = (int)(39 * scale_h);
		int tab_w       = (int)(225 * scale_w);
		int tab_h       = (int)(37 * scale_h);
		int edge_w      = width_ - (int)(40 * scale_w);
		int edge_h      = height_ - (int)(40 * scale_h) - tab_h;
		int progress_w  = width_ - (isLandscape ? (int) (40 * scale_w): (int) (40 * scale_w));
		// In portrait, several vertical sizes and margins are scaled by scale_w rather than
		// scale_h, here and in the margins below.
		int progress_h  = isLandscape ? (int) (5 * scale_h) : (int) (5 * scale_w);
		int badge_w     = isLandscape ? (int) (23*scale_w) : (int) (23*scale_h);
		int badge_h     = badge_w;
		
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				container_w, container_h);
		container = new RelativeLayout(activity);
		container.setBackgroundColor(Color.TRANSPARENT);
		
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				title_w, title_h);
		titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Landscape centres the title bar horizontally; portrait places it at a fixed scaled left
		// margin instead.
		if (isLandscape) {
			titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else {
			titleLayoutParams.leftMargin   = (int)(137 * scale_w);
		}
		titleLayoutParams.topMargin    = isLandscape ? (int)(15 * scale_h) : (int)(15 * scale_w);
		RelativeLayout titleLayout = new RelativeLayout(activity);
		titleLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_cs_title_bg"));

		RelativeLayout.LayoutParams faqParams = new RelativeLayout.LayoutParams(
				tab_w, tab_h);
		faqParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		faqParams.addRule(RelativeLayout.CENTER_VERTICAL);
		faqParams.leftMargin = 1;
		faqTab = new RelativeLayout(activity);
		// faqbg and supportbg are full-tab backgrounds behind the labels; setToFaq and
		// setToSupport move the highlight between them.
		faqbg = new RelativeLayout(activity);
		RelativeLayout.LayoutParams faqbgParams = new RelativeLayout.LayoutParams(
				tab_w, tab_h);
		faqbgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		faqTab.addView(faqbg, faqbgParams);
		
		TextView faqText = new TextView(activity);
		faqText.setText(
				KNPlatformResource.getInstance().getString(activity, "k9_CS_FAQ"));
		faqText.setTextColor(Color.WHITE);
		faqText.setGravity(Gravity.CENTER);
		faqText.getPaint().setFakeBoldText(true);
		faqText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h));
		faqText.setSingleLine();
		RelativeLayout.LayoutParams faqTexParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		faqTexParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		faqTab.addView(faqText, faqTexParams);

		RelativeLayout.LayoutParams supportParams = new RelativeLayout.LayoutParams(
				tab_w, tab_h);
		supportParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		supportParams.addRule(RelativeLayout.CENTER_VERTICAL);
		supportParams.rightMargin = 1;
		supportTab = new RelativeLayout(activity);
		RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
				badge_w, badge_h);
		badgeParams.topMargin = isLandscape ? (int) (8 * scale_h) : (int) (8 * scale_w);
		supportbg = new RelativeLayout(activity);
		RelativeLayout.LayoutParams supportbgParams = new RelativeLayout.LayoutParams(
				tab_w, tab_h);
		supportbgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		supportTab.addView(supportbg, supportbgParams);
		
		TextView csText = new TextView(activity);
		// A fixed id is needed because the badge is positioned with a RIGHT_OF rule relative to
		// this label.
		csText.setId(7070);
		csText.setText(
				KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_custom_service"));
		csText.setTextColor(Color.WHITE);
		csText.setGravity(Gravity.CENTER);
		csText.getPaint().setFakeBoldText(true);
		csText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_20 * scale_h));
		csText.setSingleLine();
		RelativeLayout.LayoutParams csTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		csTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		supportTab.addView(csText, csTextParams);
		
		badge = new RelativeLayout(activity);
		badgeParams.leftMargin = isLandscape ? (int) (5 * scale_w) : (int) (5 * scale_h);
		badgeParams.addRule(RelativeLayout.RIGHT_OF, csText.getId());
		// Counts 1 to 9 pick a numbered drawable, so 3 gives k9_dashboard_cs_badge_3. Anything
		// above 9 uses the 9more drawable. Zero or negative hides the badge with INVISIBLE, which
		// still reserves its space in the layout.
		if (csNum <= 9 && csNum > 0) {
			badge.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
					"k9_dashboard_cs_badge_" + csNum));
			badge.setVisibility(View.VISIBLE);
		} else if (csNum > 9) {
			badge.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
					"k9_dashboard_cs_badge_9more"));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.INVISIBLE);
		}
		supportTab.addView(badge, badgeParams);
		
		// Content starts 65 scaled units from the top and the progress bar 55, so the 5-unit bar
		// sits just above the content, below the title bar.
		contentParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentParams.leftMargin = 0;
		contentParams.topMargin = isLandscape ? (int) (65 * scale_h) : (int) (65 * scale_w);
		
		progressParams = new RelativeLayout.LayoutParams(progress_w, progress_h);
		progressParams.leftMargin = 0;
		progressParams.topMargin = isLandscape ? (int) (55 * scale_h) : (int) (55 * scale_w);
		
		View title_line = new View(activity);
		title_line.setBackgroundColor(UIUtils.EDIT_TXT_COLOR_GREEN);
		// A one-pixel green divider centred between the two tabs, as tall as a tab.
		RelativeLayout.LayoutParams title_lineParams = new RelativeLayout.LayoutParams(1, tab_h);
		title_lineParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		titleLayout.addView(title_line,title_lineParams);
		titleLayout.addView(faqTab, faqParams);
		titleLayout.addView(supportTab, supportParams);
		
		container.addView(titleLayout, titleLayoutParams);
		
		// The FAQ tab is selected before any click listener exists, so the page starts loading as
		// soon as the view is built. This must come after faqbg and supportbg are created, since
		// setToFaq styles both.
		setToFaq();
		
		faqTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setToFaq();
			}
		});
		
		supportTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setToSupport(isHome);
			}
		});
		
		frameBound.addView(container, containerParams);
				
		// The activity's shared back view is shown and its listener replaced: it returns to the
		// home view when opened from home and to the profile view otherwise.
		activity.getBackView().setVisibility(View.VISIBLE);
		activity.getBackView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isHome) {
					activity.setToHomeView();
				} else {
					activity.setToProfileView(false);
				}
			}
		});
	}
	
	/**
	 * Highlights the FAQ tab and clears the other, builds the WebView and progress bar on the
	 * first call only, then swaps the page into the container if it is not already shown. The
	 * analytics event fires on every call, including repeat taps on the selected tab.
	 */
	private void setToFaq() {
		KLog.d(TAG, "tab to faq");
			
		faqbg.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
				true, false, false, true, 5, UIUtils.EDIT_TXT_COLOR_GREEN, Color.TRANSPARENT, 1));
		faqbg.setAlpha(0.3f);
		supportbg.setBackgroundColor(Color.TRANSPARENT);
		
		if (faq == null) {
			CustomServiceModel model = new CustomServiceModel();
			// Base request fields are filled first, then uid and token come from the current login
			// session; toUrl signs with the token, so it must be set before the URL is built.
			model.setBasicParams();
			
			model.setUid(VariableManager.getInstance().getUserId());
			model.setToken(VariableManager.getInstance().getToken());
			
			mProgressBar  =
					new ProgressBar(
					activity,
					null,
					android.R.attr.progressBarStyleHorizontal
			);
			ViewGroup.LayoutParams progressLayoutParams =
			new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			4
			);
			
			mProgressBar.setLayoutParams(progressLayoutParams);
			mProgressBar.setMax(100);
			mProgressBar.setBackgroundColor(Color.TRANSPARENT);
			
			mProgressBar.setProgress(0);
			
			// The ClipDrawable reveals the green fill from the left in proportion to the progress
			// level, so 50 out of a max of 100 shows half the bar.
			ClipDrawable progress =  new ClipDrawable(new ColorDrawable(UIUtils.EDIT_TXT_COLOR_GREEN),Gravity.LEFT,ClipDrawable.HORIZONTAL);
			mProgressBar.setProgressDrawable(progress);
			
			faq = new WebView(activity);
			faq.setBackgroundColor(Color.TRANSPARENT);
			faq.setVerticalScrollbarOverlay(true);
			faq.setHorizontalScrollbarOverlay(true);
			faq.setVerticalScrollBarEnabled(true);
			faq.setHorizontalScrollBarEnabled(false);
			
			faq.getSettings().setJavaScriptEnabled(true);
			faq.getSettings().setSaveFormData(false);
			
			WebSettings webSettings = faq.getSettings();
			webSettings.setSupportZoom(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setBuiltInZoomControls(true);
			// A wide viewport with overview mode fits the page's width to the view when it loads.
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			
			faq.loadUrl(model.toUrl());
			
			faq.setWebViewClient(new WebViewClient() {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// the url carries the user token, so it is not logged
					KLog.d("onReceivedError", "errorCode: " + errorCode + ", " + description);
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					KLog.d("onPageFinished", "page finished");
					super.onPageFinished(view, url);
				}
			});
			
			faq.setWebChromeClient(new WebChromeClient() {

				
				@Override
				public void onProgressChanged(WebView view, int progress) {
					KLog.d(TAG, "progress is " + progress);
					// Values above 100 are clamped and treated as done. The bar is hidden once it
					// reaches 100 and shown again while a later page loads.
					int clampedProgress = progress < 100 ? progress : 100;
					mProgressBar.setProgress(clampedProgress);
					if (clampedProgress == 100) {
						mProgressBar.setVisibility(View.INVISIBLE);
					} else {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					
				
				}
				
				@Override
				public boolean onJsTimeout() {
					KLog.d("onJsTimeout", "time-out");
					return super.onJsTimeout();
				}
			});
		}
		
		// A view can have only one parent, so the page is added only when detached; repeated FAQ
		// taps then change only the styling and analytics.
		if (faq.getParent() == null) {
			// The chat view is removed first so the two contents never overlap in the container.
			if (support != null && support.getFrameBound().getParent() != null) {
				container.removeView(support.getFrameBound());
			}
			
			container.addView(faq, contentParams);
			// Added after the page, so the RelativeLayout draws the bar above it.
			container.addView(mProgressBar, progressParams);
		}
		
		
		FirebaseAnalytics.onEvent(activity, "new_enter_FAQ", null);
	}
	
	/**
	 * Mirrors setToFaq for the chat tab: it moves the highlight, creates the chat view on first
	 * use, and swaps it in only when detached.
	 */
	private void setToSupport(boolean isHome) {
		
		KLog.d(TAG, "tab to support");
		
		supportbg.setBackgroundDrawable(UIUtils.getRoundCornerBackground(
				false, true, true, false, 5, UIUtils.EDIT_TXT_COLOR_GREEN, Color.TRANSPARENT, 1));
		supportbg.setAlpha(0.3f);
		faqbg.setBackgroundColor(Color.TRANSPARENT);
		
		// The chat view is created once and reused; it is rebuilt if its root is missing.
		if (support == null || support.getFrameBound() == null) {
			support = new CsChatView(activity, handler);
			support.createView(isHome);
		}
		if (support.getFrameBound().getParent() == null) {
			// The progress bar is removed together with the page so it does not stay drawn over
			// the chat view.
			if (faq != null && faq.getParent() != null){
				container.removeView(faq);
				container.removeView(mProgressBar);
			}
			container.addView(support.getFrameBound(), contentParams);
		}
		FirebaseAnalytics.onEvent(activity, "new_enter_custom_service", null);
	}
	
	public  class JsToJava {
		public JsToJava() {

		}
		
		public void jsMethod(String paramFromJS) {
			KLog.d(TAG, paramFromJS);
		}	
	}
	
}
