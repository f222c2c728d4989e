/*
 * Shows the detail screen for one message inside a dashboard activity: a title bar on top and a
 * body built from a parsed message model below it. On construction it reads a cached JSON response
 * for this message id from preferences, parses it into the model, and immediately sends a network
 * request for fresh data. createView builds the frame and draws whatever model is already present.
 * A response that differs from the cached string is parsed, saved and drawn. A failed request
 * shows a retry dialog when a model exists, and a full-frame retry screen when none does. The
 * progress dialog is shown and hidden by sending message codes to the activity's handler.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the built views, the current model and screen metrics copied from the activity; every
 * layout size is a design pixel value multiplied by scale_w or scale_h and cast to int.
 */
public class MessageDetailView {
	private static final String TAG = "MessageDetailView";

	/**
	 * Stored as the tag of messageDetailView so later refills reach the same views; image stays
	 * null when the layout was built without an image, and both text and image stay null for
	 * web-type layouts.
	 */
	static class ViewHolder {
		TextView titleText;
		TextView nameText;
		TextView dateText;
		ImageView image;
		TextView text;
	}
	
	//for message detail
	private RelativeLayout messageDetailView;
	/**
	 * Current message; null until a cached or network response parses, and while it is null
	 * showMessageDetailView wires only the back button.
	 */
	private MessageDetailModel model;
	private RelativeLayout.LayoutParams messageDetailParams;
	
	//for retry
	private RelativeLayout retryView;
	private TextView retryText;
	private RelativeLayout.LayoutParams retryViewParams;
	
	//general
	private KNPlatformDashboardActivity activity;
	private Handler handler;
	private boolean isLandscape;
	private int width_;
	private int height_;
	private float scale_w;
	private float scale_h;
	private RelativeLayout frameBound;
	/**
	 * Raw JSON string of the last accepted response, or the empty default when nothing was cached;
	 * each network response is compared with it as a string to skip unchanged data.
	 */
	private String localMessageDetailResponse;
	private boolean isHome;
	private String msgId;
	private ImageLoader loader;
	
	/**
	 * Orientation, content size and scale factors are read once here, so every layout this
	 * instance builds uses these values; the cache load and network request start before any view
	 * exists.
	 */
	public MessageDetailView(KNPlatformDashboardActivity activity_, Handler handler_, String msgId_, boolean isHome_) {
		activity = activity_;
		handler = handler_;
		isLandscape = activity.isLandscape();
		width_ = activity.getContentWidth();
		height_ = activity.getContentHeight();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		isHome = isHome_;
		msgId = msgId_;
		// The image loader shares the Volley queue that requests also use, and the LRU bitmap
		// cache singleton, so images already loaded elsewhere can be served from memory.
		RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());
	    loader = new ImageLoader(mQueue, LruImageCache.getInstance());
		initModels();
	}
	
	public RelativeLayout getFrameBound() {
		return frameBound;
	}
	
	/**
	 * Builds a new frame of the content size, with the title bar at the top and the current model,
	 * if any, below it; showMessageDetailView and showRetryView add children to frameBound, so
	 * they rely on this having run.
	 */
	public void createView() {
		frameBound = new RelativeLayout(activity);
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setBackgroundColor(Color.TRANSPARENT);
		frameBound.setLayoutParams(frameBoundParams);
		
		RelativeLayout titleView = createTitleView();
		frameBound.addView(titleView);
		
		
		showMessageDetailView();
	}
	
	/**
	 * The cache is read first so a stored model is in place before the request is sent and can be
	 * drawn without waiting for the network.
	 */
	private void initModels() {
		loadCache();
		getMessageDetail();
	}
	
	private void loadCache() {
		//parse cached response
		localMessageDetailResponse = PreferenceUtils.loadString(activity, (new MessageDetailRequestModel()).getPath()+ "/" + msgId, "");
		if(!TextUtils.isEmpty(localMessageDetailResponse)) {
			try {
				// Only a successful parse replaces model; a JSON syntax error is printed and
				// leaves model as it was.
				MessageDetailModel cachedModel = parseMessageDetailResponse(new JSONObject(localMessageDetailResponse));
				if(cachedModel != null) {
					model = cachedModel;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Bar height is 79 design px in landscape and 82 in portrait, times scale_h; for example 82 *
	 * 1.5 gives 123 px. The body's top margin uses the same numbers, so the body starts right
	 * under this bar.
	 */
	private RelativeLayout createTitleView() {
		int width = width_;
		int height;
		int img_with;
		int img_height;
		
		if(isLandscape) {
			height = (int) (79*scale_h);
		} else {
			height = (int) (82*scale_h);
		}
		
		RelativeLayout convertView = new RelativeLayout(activity);
		RelativeLayout.LayoutParams convertParams = new RelativeLayout.LayoutParams(width, height);
		convertParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		convertParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		convertView.setLayoutParams(convertParams);
		convertView.setBackgroundColor(Color.TRANSPARENT);
		
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		LinearLayout container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		
		// The icon is scaled by scale_h in landscape and by scale_w in portrait, so with a factor
		// of 1.5 it is 37 by 36 px after the int casts.
		if(isLandscape) {
			img_with = (int) (25*scale_h);
		} else {
			img_with = (int) (25*scale_w);
		}
		
		if(isLandscape) {
			img_height = (int) (24*scale_h);
		} else {
			img_height = (int) (24*scale_w);
		}		
		
		ImageView msg_img = new ImageView(activity);
		msg_img.setId(8070);
		msg_img.setBackgroundResource(
				KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_home_system_message"));
		RelativeLayout.LayoutParams msg_imgParams = new RelativeLayout.LayoutParams(img_with, img_height);
		msg_imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		msg_imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		TextView title_text = new TextView(activity);
		title_text.setSingleLine(true);
		// COMPLEX_UNIT_PX makes the already scaled value the final pixel size, with no further
		// density conversion.
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w) : (int)(UIUtils.NEW_TEXT_SIZE_24 * scale_h));
		title_text.setGravity(Gravity.NO_GRAVITY);
		title_text.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_sys_msg"));
		title_text.setTextColor(UIUtils.BG_WHITE);
		LinearLayout.LayoutParams title_textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title_textParams.leftMargin = isLandscape ? (int) (10 * scale_h) : (int)(10 * scale_w);
		container.addView(msg_img, msg_imgParams);
		container.addView(title_text, title_textParams);
		
		convertView.addView(container, containerParams);
		
		// Only portrait gets a one-pixel divider along the bottom edge of the bar.
		if(!isLandscape) {
			View title_line = new View(activity);
			title_line.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_home_title_line"));
			RelativeLayout.LayoutParams title_lineParams = new RelativeLayout.LayoutParams(width, 1);
			title_lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			convertView.addView(title_line, title_lineParams);
		}
		
		return convertView;
	}
	
	/**
	 * The back button is wired before the null check, so the user can return to the message list
	 * even while no model has arrived.
	 */
	public void showMessageDetailView() {
		activity.getBackView().setVisibility(View.VISIBLE);
		activity.getBackView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setToMessageView();				
			}
		});
		
		if(model == null) {
			return;
		}
		
		// A layout built without an image has no image view, so a model that brings an image
		// builds it again.
		if(messageDetailView != null && !TextUtils.isEmpty(model.getImageUrl())
				&& ((ViewHolder) messageDetailView.getTag()).image == null) {
			frameBound.removeView(messageDetailView);
			messageDetailView = null;
		}
		ViewHolder holder;
		// The layout is built once, from the type of the first model shown, and its ViewHolder is
		// kept as the view's tag. Later calls only refill the holder's views and do not rebuild
		// the layout, except for a new image as above.
		if(messageDetailView != null) {
			holder = (ViewHolder) messageDetailView.getTag();
		} else {
			holder = new ViewHolder();
			int width = width_;
			int height;
			
			// Each height below is a design px value times a scale factor; portrait body height is
			// the content height minus 90 scaled px, for example 1000 - 90 * 1.0 = 910.
			int title_w = RelativeLayout.LayoutParams.FILL_PARENT;
			int title_h;
			int name_h;
			int date_h;
			int title_tw;
			int title_th;
			int pic_h;
			int title_p;
			int title_size;
			int name_size;
			int content_size;
			
			if(isLandscape) {
				height = (int) (598 *scale_h);
			} else {
				height = (int) (height_ - 90 * scale_h);
			}
			
			if(isLandscape) {
				title_h = (int)(110 * scale_h);
			} else {
				title_h = (int)(100 * scale_h);
			}
			
			if(isLandscape) {
				name_h = (int)(50 * scale_h);
			} else {
				name_h = (int) (50 * scale_h);
			}
			
			date_h = name_h;
			title_tw = title_w;
			// The title text gets what remains above the name and date row; in landscape with
			// scale_h 1.0 that is 110 - 50 = 60 px, and the row starts at top margin 60.
			title_th = title_h - name_h;
			
			if(isLandscape) {
				pic_h = (int) (340 * scale_h);
			} else {
				pic_h = (int) (340 * scale_w);
			}
			
			if(isLandscape) {
				title_p = (int) (25 * scale_w);
			} else {
				title_p = (int) (25 * scale_h);
			}
			
			if(isLandscape) {
				title_size = (int) (UIUtils.NEW_TEXT_SIZE_28 * scale_w);
			} else {
				title_size = (int) (UIUtils.NEW_TEXT_SIZE_28 * scale_h);
			}
			
			if(isLandscape) {
				name_size = (int) (UIUtils.NEW_TEXT_SIZE_22 * scale_w);
			} else {
				name_size = (int) (UIUtils.NEW_TEXT_SIZE_22 * scale_h);
			}
			
			if(isLandscape) {
				content_size = (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w);
			} else {
				content_size = (int)(UIUtils.NEW_TEXT_SIZE_24 * scale_h);
			}
			
			// The body's top margin equals the title bar height, 79 or 82 scaled px, so it sits
			// directly below the bar in frameBound.
			messageDetailView = new RelativeLayout(activity);
			messageDetailView.setBackgroundColor(Color.TRANSPARENT);
			messageDetailParams = new RelativeLayout.LayoutParams(width, height);
			messageDetailParams.leftMargin = 0;
			if(isLandscape) {
				messageDetailParams.topMargin = (int) (79*scale_h);
			} else {
				messageDetailParams.topMargin = (int) (82*scale_h);
			}
			
			RelativeLayout container = new RelativeLayout(activity);
			RelativeLayout.LayoutParams containerParams = new LayoutParams(LayoutParams.FILL_PARENT, height);
			container.setLayoutParams(containerParams);
			int bg_with;
			int bg_height;
			// Landscape uses a fixed 897 by 598 design px panel; portrait spans the full width and
			// the body height minus 15 scaled px.
			if(isLandscape) {
				bg_with = (int)(897*scale_w);
				bg_height = (int) (598 *scale_h);
			} else {
				bg_with = width_;
				bg_height = (int) (height - 15*scale_h);
			}
				
			RelativeLayout containerView = new RelativeLayout(activity);
			containerView.setBackgroundResource(isLandscape ?
				KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_system_msg_detail_bg") :
				KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_system_msg_detail_bg"));
			
			RelativeLayout.LayoutParams containerViewParams = new RelativeLayout.LayoutParams(bg_with, bg_height);
			containerViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			containerViewParams.leftMargin = isLandscape ? (int) (20*scale_w) : (int)(10*scale_w);
			containerViewParams.rightMargin = isLandscape ? (int) (21*scale_w) : (int)(10*scale_w);
			containerViewParams.bottomMargin = isLandscape ? 0 : (int)(10 * scale_h);
			containerViewParams.topMargin = isLandscape ? 0 : (int)(10 * scale_h);
			
			// The title block puts the text of up to two lines on top and the name and date side
			// by side beneath it, both starting at top margin title_th.
			RelativeLayout title = new RelativeLayout(activity);
			title.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(title_w, title_h);
			titleParams.leftMargin = 0;
			if(isLandscape) {
				titleParams.topMargin = (int)(25 * scale_h);
			} else {
				titleParams.topMargin = (int)(15*scale_w);
			}		
						
			TextView titleText = new TextView(activity);
		    titleText.setMaxLines(2);
		    titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_size);
			titleText.setTextColor(UIUtils.BG_WHITE);
			titleText.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(title_tw, title_th);
			titleTextParams.leftMargin = isLandscape ? (int)(25 * scale_w) : (int)(25 * scale_w);
			titleTextParams.rightMargin =  isLandscape ? (int)(25 * scale_w) : (int)(25 * scale_w);
			titleTextParams.topMargin = 0;
			title.addView(titleText, titleTextParams);
			holder.titleText = titleText;
			
			TextView nameText = new TextView(activity);
			nameText.setSingleLine();
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, name_size);
			nameText.setTextColor(UIUtils.BINNER_NOTE_TIME_COLOR);
			nameText.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
			nameText.setPadding(title_p, 0, title_p, 0);
			// The sender name is capped at 280 or 250 scaled px so a long name stays on one line
			// without pushing into the date.
			nameText.setMaxWidth(isLandscape ? (int) (280 * scale_w) : (int) (250*scale_w));
			RelativeLayout.LayoutParams nameTextParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, name_h);
			nameTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			nameTextParams.topMargin = title_th;
			nameTextParams.leftMargin = isLandscape ? (int)(25*scale_w) : (int)(350*scale_w);
			title.addView(nameText, nameTextParams);
			holder.nameText = nameText;
			
			TextView dateText = new TextView(activity);
			dateText.setSingleLine();
			dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, name_size);
			dateText.setTextColor(UIUtils.BINNER_NOTE_TIME_COLOR);
			dateText.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams dateTextParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, date_h);
			dateTextParams.topMargin = title_th;
			// The date starts at the same left offset as the text padding, title_p, so it lines up
			// with the title and body text.
			dateTextParams.leftMargin = title_p;
			title.addView(dateText, dateTextParams);
			holder.dateText = dateText;
			
			containerView.addView(title, titleParams);
			
			// The scroll area starts below the title block with a 20 px gap; in landscape at scale
			// 1.0, content_h is 598 - 110 - 20 = 468 and the top margin is 20 + 110 = 130.
			int content_h = bg_height - title_h - (int) ((isLandscape ? scale_h * 20 : scale_w * 20));
			ScrollView content = new ScrollView(activity);
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(bg_with, content_h);
			contentParams.topMargin = (int) (20 * scale_h) +title_h;
			// Type "1" gets a text body, with an image above it only when the model has an image
			// URL; type "2" gets a WebView; any other type leaves the scroll area empty.
			if(model.getType() != null && model.getType().equals("1")) {//pic type
				if(TextUtils.isEmpty(model.getImageUrl())) {
					TextView contentText = new TextView(activity);
					contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, content_size);
					contentText.setTextColor(UIUtils.TXT_COLOR_HINT_GREY);
					contentText.setGravity(Gravity.LEFT | Gravity.TOP);
					contentText.setPadding(title_p, 0, title_p, 0);
					contentText.setLineSpacing(0, 1.2f);
					contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
					RelativeLayout.LayoutParams contentTextParams = new RelativeLayout.LayoutParams(
							bg_with, LayoutParams.WRAP_CONTENT);
					contentTextParams.topMargin = (int)(20* scale_h);
					contentTextParams.leftMargin = 0;
					content.addView(contentText, contentTextParams);
					content.setLayoutParams(contentParams);
					//use text
					holder.text = contentText;
				} else {
					//use image
					LinearLayout contentContainer = new LinearLayout(activity);
					contentContainer.setOrientation(LinearLayout.VERTICAL);
					ViewGroup.LayoutParams contentCParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					contentContainer.setLayoutParams(contentCParams);
					ImageView image = new ImageView(activity);
					image.setScaleType(ScaleType.FIT_XY);
					LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
							bg_with, pic_h);
				    image.setLayoutParams(imageParams);
				    contentContainer.addView(image);
					holder.image = image;
					
					TextView contentText = new TextView(activity);
					contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, content_size);
					contentText.setTextColor(UIUtils.TEXT_COLOR);
					contentText.setGravity(Gravity.LEFT | Gravity.TOP);
					contentText.setPadding(title_p, 0, title_p, 0);
					contentText.setLineSpacing(0, 1.2f);
					LinearLayout.LayoutParams contentTextParams = new LinearLayout.LayoutParams(
							bg_with, LayoutParams.WRAP_CONTENT);
					contentText.setLayoutParams(contentTextParams);
					contentContainer.addView(contentText);
					content.setLayoutParams(contentParams);
					//use text
					holder.text = contentText;
					content.addView(contentContainer);
				}
			} else if (model.getType() != null && model.getType().equals("2")){//webview type
				// JavaScript is enabled and caching is off, and wide viewport with overview mode
				// makes the page fit the panel width, with pinch zoom available.
				WebView webView = new WebView(activity);
				webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				webView.setVerticalScrollbarOverlay(true);
				webView.setHorizontalScrollbarOverlay(false);
				webView.setVerticalScrollBarEnabled(true);
				webView.setHorizontalScrollBarEnabled(false);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setSaveFormData(false);
				WebSettings webSettings = webView.getSettings();
				webSettings.setSupportZoom(true);
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式  
				webSettings.setLoadWithOverviewMode(true);//和setUseWideViewPort(true)一起解决网页自适应问题
				// Setting a WebViewClient keeps link navigation inside this WebView instead of
				// passing URLs to another app; returning the super result lets the WebView load
				// each link itself.
				webView.setWebViewClient(new WebViewClient() {
					@Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
				});
				
				RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(bg_with, bg_height - title_h - (int)((20*scale_h)));
				webViewParams.leftMargin = 0;
				webViewParams.topMargin = 0;
				content.addView(webView, webViewParams);
				//use webview
				String url = model.getWebUrl();
				KLog.d(TAG, url);
				webView.loadUrl(url);
			}
			
			containerView.addView(content, contentParams);
			container.addView(containerView, containerViewParams);
			messageDetailView.addView(container, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height));
			messageDetailView.setTag(holder);
			// A retry screen shown before the first model took the whole frame: the title bar
			// comes back in its place.
			if(retryView != null && retryView.getParent() != null) {
				frameBound.removeView(retryView);
				frameBound.addView(createTitleView());
			}
			frameBound.addView(messageDetailView, messageDetailParams);
		}
		
		// Empty titles and names are set to "" so earlier text is replaced; an empty date leaves
		// the earlier date text as it was.
		holder.titleText.setText(TextUtils.isEmpty(model.getTitle()) ? "" : model.getTitle());
		holder.nameText.setText(TextUtils.isEmpty(model.getName()) ? "" : model.getName());
		if(!TextUtils.isEmpty(model.getDate())) {
			// publish_time holds seconds, so it is multiplied by 1000 for Date; for example
			// "1500000000" becomes 1500000000000 ms, formatted as month/day/year in the default
			// time zone.
			Long timestamp = Long.parseLong(model.getDate()) * 1000;
			String date = new SimpleDateFormat("MM/dd/yyyy").format(new Date(timestamp));
			holder.dateText.setText(date);
		}

		if(model.getType() != null && model.getType().equals("1")) {
			if(!TextUtils.isEmpty(model.getImageUrl())) {
				int pic_w;
				int pic_h;
				if(isLandscape) {
					pic_w = width_;
					pic_h = (int) (340 * scale_h);
				} else {
					pic_w = width_;
					pic_h = (int) (340 * scale_h);
				}
				
				// The same default drawable is used for both loading and error, picked by
				// orientation.
				ImageListener listener = null;
				if(isLandscape) {
					listener = ImageLoader.getImageListener(holder.image, 
							KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_gamelist_default_img_landscape"),
							KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_gamelist_default_img_landscape"));
				} else {
					listener = ImageLoader.getImageListener(holder.image, 
							KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_gamelist_default_img_portrait"),
							KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_gamelist_default_img_portrait"));
				}
				
				// The maximum width and height let Volley decode the bitmap scaled down to fit at
				// most width_ by 340 scaled px before it is cached and shown.
				loader.get(model.getImageUrl(), listener, pic_w, pic_h);
			}
			// Only type "1" refreshes the body text; holder.text exists for both of its layouts.
			holder.text.setText(TextUtils.isEmpty(model.getContent()) ? "" : model.getContent());
		}
	}
	
	/**
	 * Reached from the Volley error listener and from a response that fails to parse; the progress
	 * dialog is hidden before the retry choice is shown.
	 */
	public void dispatchMessageDetailRequestError() {
		handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);//dismiss dialog
		showRetryView();//show retry
	}
	
	private void showRetryView() {
		//default modal dialog
		if(model != null) {
			String cancelText = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_cancel_text");
			String retryButtonText = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
			String retry = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");

			try {
				new CommonDialog(activity, cancelText, retryButtonText, retry, true) {
					@Override
					public void onSecond() {
						getMessageDetail();
					}
				}.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			//show retry view
			if(retryView != null) {
				frameBound.removeAllViews();
				frameBound.addView(retryView, retryViewParams);
			} else {
				int width;
				int height;
				int retry_w;
				int retry_h;
				int text_w;
				int text_h;
				int word_s;
				int word_p;
				
				// The retry screen is 1136 by 540 design px in landscape or 640 by 936 in
				// portrait. The button top is half that height minus half the button size; at
				// scale 1.0 in landscape that is 270 - 100 / 2 = 220.
				if(isLandscape) {
					width = (int) (1136 * scale_w);
				} else {
					width = (int) (640 * scale_w);
				}
				
				if(isLandscape) {
					height = (int) (540 * scale_h);
				} else {
					height = (int) (936* scale_h);
				}
				
				if(isLandscape) {
					retry_w = (int) (100 * scale_h);
				} else {
					retry_w = (int) (100 * scale_w);
				}
				
				retry_h = retry_w;
				
				if(isLandscape) {
					text_w = (int) (1136 * scale_w);
				} else {
					text_w = (int) (640* scale_w);
				}
				
				if(isLandscape) {
					// The text box ends where the button begins and its text is bottom-aligned
					// with word_p padding, so the message sits just above the button.
					text_h = (int) (270 * scale_h - (retry_h / 2));	
				} else {
					text_h = (int) (468 * scale_h - (retry_h / 2));	
				}
				
				if(isLandscape) {
					word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
				} else {
					word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
				}
				
				if(isLandscape) {
					word_p = (int) (40 * scale_h);
				} else {
					word_p = (int) (40 * scale_w);
				}
				
				retryView = new RelativeLayout(activity);
				retryViewParams = new RelativeLayout.LayoutParams(width, height);
				retryViewParams.leftMargin = 0;
				retryViewParams.topMargin = 0;
				
				ImageView retryButton = new ImageView(activity);
				// The first two ids are the normal button image and the third the pressed one; the
				// drawable StatefulView.setbg builds from them becomes the button background at 62
				// scaled px square.
				Integer[] resIds = {
		                KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_retry_button"),
		                KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_retry_button"),
		                KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_retry_button_pressed")
		        };
				
				StatefulView btn = new StatefulView(activity);
				StateListDrawable drawable = btn.setbg(resIds, (int)(62 * scale_h),(int) (62 * scale_h));
				
				retryButton.setBackgroundDrawable(drawable);
				RelativeLayout.LayoutParams retryButtonParams = new RelativeLayout.LayoutParams(
						(int) (62 * scale_h), (int) (62 * scale_h));
				retryButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				retryButtonParams.topMargin = isLandscape ? (int) (270 * scale_h - (retry_h / 2)) : (int) (468 * scale_h - (retry_h / 2));
				retryView.addView(retryButton, retryButtonParams);
				
				retryText = new TextView(activity);
				retryText.setText(KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error"));
				retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_s);
				retryText.setTextColor(UIUtils.TEXT_COLOR);
				retryText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				retryText.setPadding(0, 0, 0, word_p);
				RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(text_w, text_h);
				retryTextParams.leftMargin = 0;
				retryTextParams.topMargin = 0;
				retryView.addView(retryText, retryTextParams);
				frameBound.removeAllViews();
				frameBound.addView(retryView, retryViewParams);
				
				// Tapping the button sends the request again, which also shows the progress dialog
				// again.
				retryButton.setOnClickListener(new OnClickListener(){
		            @Override
		            public void onClick(View v) {
		                getMessageDetail();
		            }
		        });
			}
		}
	}
	
	/**
	 * Builds the request from the basic parameters, the stored user id and login token, which are
	 * empty when absent, and this message id. The response then goes one of four ways: unchanged,
	 * session error, unparseable, or new model.
	 */
	public void getMessageDetail() {	//取消息
		MessageDetailRequestModel model = new MessageDetailRequestModel();
		model.setBasicParams();
		//get uid and token
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token","");
		model.setUserId(uid);
		model.setToken(token);
		model.setMsgId(msgId);
		handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);//show dialog
		
		KLog.d(TAG, model.toUrl());
		ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	dispatchMessageDetailRequestError();
                error.printStackTrace();
            }
        };
        
        Map<String, String> params = new HashMap<String, String>();
        CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	KLog.d(TAG, response.toString());
						// With an empty cache any response differs, so the first response is
						// always parsed; an identical response only hides the progress dialog and
						// keeps the current view.
						if(localMessageDetailResponse.equals(response.toString())) {
							//do not need to update
							
							handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
                    	} else {
                    		//parse error
                    		int error = response.optInt("error");
							// Error codes 1 to 19 show the server message with a callback that
							// logs the user out. A missing error reads as 0 and goes on to
							// parsing, and a code such as 20 fails parsing and leads to the retry
							// path.
							if(error > 0 && error < 20) {
								String msg = response.optString("msg");
								CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
									@Override
									public void callback() {
										LoginController.getInstance().logout(activity, handler);
									}
								}, false);
							} else {
								MessageDetailModel newModel = parseMessageDetailResponse(response);
								if(newModel == null) {
									dispatchMessageDetailRequestError();
								} else {
									// Saved under the same key that loadCache reads, so the next
									// instance for this message starts from this response.
									PreferenceUtils.saveString(activity, (new MessageDetailRequestModel()).getPath()+ "/" + msgId, response.toString());
									localMessageDetailResponse = response.toString();
									KLog.d(TAG, response.toString());
									handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
									// The qualified name is needed because the local request
									// variable named model hides the field here.
									MessageDetailView.this.model = newModel;
									showMessageDetailView();
								}
							}
                    	}
                    }
                }, errorListener);
        
        // The request goes on the same shared queue the image loader uses.
        RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        mQueue.add(request);
        mQueue.start();
		
	}
	
	/**
	 * Returns null unless error is present and 0 and msg is an object with type, title,
	 * publish_time and from. For example
	 * {"error":0,"msg":{"type":"2","title":"t","publish_time":"1","from":"x","url":"u"}} gives a
	 * web model with URL "u".
	 */
	private MessageDetailModel parseMessageDetailResponse(JSONObject response) {
		try {
			MessageDetailModel model = null;
			// has("error") is checked first because optInt gives 0 for a missing key, which would
			// otherwise pass as success.
			if(!response.has("error") || response.optInt("error") != 0) {
				return model;//error
			}
			if(!response.has("msg")) {
				return model;//error
			} else {
				JSONObject obj = response.getJSONObject("msg");
				if(!obj.has("type") || !obj.has("title") || 
				   !obj.has("publish_time") || !obj.has("from")) {
					return model;//error
				} else {
					model = new MessageDetailModel();
					model.setType(obj.getString("type"));
					model.setTitle(obj.getString("title"));
					model.setDate(obj.getString("publish_time"));
					if(model.getType().equals("1")) {
						// An empty pic leaves the image URL unset, so the layout is built as text
						// only; a missing content becomes "" through optString.
						String pic = obj.optString("pic");
						if(!TextUtils.isEmpty(pic)) {
							model.setImageUrl(pic);
						}
						model.setContent(obj.optString("content"));
					} else if(model.getType().equals("2")) {
						model.setWebUrl(obj.optString("url"));
					}
					
					model.setName(obj.getString("from"));
				}
			}
			return model;
		} catch(JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
