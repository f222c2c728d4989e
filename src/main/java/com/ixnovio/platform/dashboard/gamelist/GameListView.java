/*
 * Builds the game center screen: a search field that suggests game names, above a list whose
 * header is an auto-scrolling banner strip. Construction first loads cached game and banner JSON
 * from preferences and parses it into the two model lists. It then requests the first page of
 * games (page 0, 10 items) and the banners. Each response updates the shared lists in place, saves
 * its raw JSON under the request's path and sets that request's STATUS, and initView combines both
 * statuses to choose between the list and a retry view. The response handlers use the adapter and
 * content frame that createView builds, so createView has to run before responses arrive.
 */
package com.ixnovio.platform.dashboard.gamelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.secondary.GameDetailView;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.AutoScrollImageView;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListView {
	private static final String TAG = "GameListView";

	/**
	 * Vertical root handed to the activity through getFrameBound; it holds the search panel on top
	 * and frameBound_ below.
	 */
	private LinearLayout frameBound;
	/**
	 * Content area whose single child is swapped between the list, the retry view and the
	 * unavailable view; every swap calls removeAllViews first.
	 */
	private RelativeLayout frameBound_;

	/**
	 * Built once by showRetryView and reused on later calls; showInavailableView also assigns this
	 * field and retryViewParams.
	 */
	private RelativeLayout retryView;
	private RelativeLayout.LayoutParams retryViewParams;
	private RelativeLayout.LayoutParams gameListParams;
	private TextView retryText;
	private ListView gameList;
	/**
	 * Raw cached game list JSON, or an empty string when nothing is cached; a response whose
	 * toString() equals it is treated as unchanged.
	 */
	private String localGameListResponse;
	private String localBannerListResponse;
	/**
	 * Created once in addAutoScrollImageView and later only refilled; the list's touch
	 * interception checks its bounds.
	 */
	private RelativeLayout banner;

	private KNPlatformDashboardActivity activity;
	private Handler handler;

	private IndicatorLinearLayout indicator;
	private AutoScrollImageView imageScroller;

	/**
	 * Both statuses start as ON_THE_FLY, become REQUESTING once a request is queued, and become
	 * COMPLETE or ERROR from the callbacks.
	 */
	private STATUS gameRequestStatus;
	private STATUS bannerRequestStatus;

	/**
	 * These lists are shared with the adapters and the banner click listener, so refreshes clear
	 * and refill them instead of assigning new lists; only loadCache replaces them, and it runs
	 * before any adapter exists.
	 */
	private List<GameListModel> gameListModels;
	private List<BannerModel> bannerListModels;
	private ImageLoader loader;
	private GameListAdapter gameListAdapter;

	private boolean isLandscape;
	private int width_;
	private int height_;
	private float scale_w;
	private float scale_h;
	private boolean isWeakAccount;
	/**
	 * Layout sizes in pixels, filled by createSearchView from the scale factors.
	 */
	int panel_w, panel_h;
	int button_w, button_h;
	int button_margin;
	int text_w, text_h;
	int text_tm, text_lm = (int) (10 * scale_w);

	/**
	 * The layout metrics and isLandscape are read before initModels because getBanner sends the
	 * orientation with its request, and loadCache must fill the models before createSearchView
	 * reads their names.
	 */
	public GameListView(KNPlatformDashboardActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		isLandscape = activity.isLandscape();
		width_ = activity.getContentWidth();
		height_ = activity.getContentHeight();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		isWeakAccount = VariableManager.getInstance().isWeakAccount();
		initModels();

		FirebaseAnalytics.onEvent(activity, "new_enter_game_center", null);
	}

	/**
	 * Null until createView has run.
	 */
	public LinearLayout getFrameBound() {
		return frameBound;
	}

	/**
	 * The search panel gets a fixed height; frameBound_ takes the remaining height and is filled
	 * at once from the cached data by showGameList.
	 */
	public void createView() {
		frameBound = new LinearLayout(activity);
		frameBound.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(
				width_, height_);
		frameBound.setLayoutParams(frameBoundParams);

		RelativeLayout searchPanel = createSearchView();
		frameBound.addView(searchPanel);
		frameBound_ = new RelativeLayout(activity);
		RelativeLayout.LayoutParams frameBoundParams_ = new RelativeLayout.LayoutParams(
				width_, LayoutParams.MATCH_PARENT);
		frameBound.addView(frameBound_, frameBoundParams_);
		showGameList();
	}

	@SuppressLint("NewApi")
	private RelativeLayout createSearchView() {
		// Most sizes scale by scale_w in landscape and scale_h in portrait. Example with width_
		// 1080 and a scale of 1: text_lm is 10, button_w 80, so text_w = 1080 - 50 - 80 = 950.
		KLog.e(TAG,"178");
		panel_w = width_;
		panel_h = isLandscape ? (int) (94 * scale_h) : (int) (82 * scale_h);
		button_margin = (isLandscape ? (int) (10 * scale_w) : (int) (10 * scale_h));

		button_w = isLandscape ? (int) (80 * scale_w) : (int) (80 * scale_h);
		button_h = isLandscape ? (int) (18 * scale_w) : (int) (18 * scale_h);

		text_tm = isLandscape ? (int) (10 * scale_w) : (int) (10 * scale_h);
		text_lm = isLandscape ? (int) (10 * scale_w) : (int) (10 * scale_h);
		text_w = panel_w - text_lm * 5 - button_w;
		text_h = panel_h;
		int textInnerWidth = (int) (text_w - 20 * scale_w);
		int field_h;
		if (isLandscape) {
			field_h = (int) (60 * scale_w);
		} else {
			field_h = (int) (50 * scale_h);
		}
		LinearLayout.LayoutParams sendPanelParams = new LinearLayout.LayoutParams(
				panel_w, panel_h);
		sendPanelParams.leftMargin = 0;

		// search panel
		RelativeLayout searchPanel = new RelativeLayout(activity);
		searchPanel.setId(1341);
		searchPanel.setLayoutParams(sendPanelParams);

		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, field_h);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		textParams.leftMargin = text_lm * 2;
		textParams.rightMargin = text_lm * 2;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		final AutoCompleteTextView textField = new AutoCompleteTextView(activity);

		textField.setId(3541);
		int image_w;
		if (isLandscape) {
			image_w = (int) (31 * scale_h);
		} else {
			image_w = (int) (31 * scale_w);
		}
		int image_h;
		if (isLandscape) {
			image_h = (int) (31 * scale_h);
		} else {
			image_h = (int) (31 * scale_w);
		}

		textField
				.setBackgroundResource(KNPlatformResource
						.getInstance()
						.getDrawableResourceId(activity,
								"new_k9_dashboard_cstool_message_box"));
		// Suggestions appear after the first typed character because the threshold is 1.
		textField.setInputType(EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
		textField.setSingleLine(false);
		textField.setThreshold(1);

		int horizontalOffset = (int) (8 * (isLandscape ? scale_h : scale_w));

		// The dropdown is shifted inward by this offset and its width takes off the field's two
		// side margins (2 * text_lm each) and the offset on both sides: with panel_w 1080, text_lm
		// 10 and offset 8 it is 1080 - 40 - 16 = 1024.
		textField.setDropDownHorizontalOffset(horizontalOffset);
		textField.setDropDownVerticalOffset(0);
		
		// width of the search suggestion dropdown
		textField.setDropDownWidth(panel_w -text_lm*4-horizontalOffset*2);

		textField
				.setDropDownBackgroundDrawable(new ColorDrawable(
						UIUtils.SEARCH_DROPDOWN_COLOR));
		textField.setHorizontallyScrolling(false);
		textField.setScrollContainer(true);

		textField.setEllipsize(TruncateAt.END);
		textField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textField.setTextColor(Color.WHITE);
		textField.setIncludeFontPadding(false);
		textField.setPadding((int) (10 * (isLandscape ? scale_h : scale_w)), 0, (int) (10 * (isLandscape ? scale_h : scale_w)), 0);
		textField.setThreshold(1);

		// The size is given in raw pixels, already scaled, so the system does not scale it again.
		textField.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				(int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h));

		// setCompoundDrawables uses the drawable's current bounds rather than its intrinsic size,
		// so the setBounds call below decides how large the icon is drawn.
		Drawable clearTextDrawable = KNPlatformResource.getInstance()
				.getDrawable(activity, "new_k9_gamelist_search_icon");
		// size of the search icon
		clearTextDrawable.setBounds(0, 0, image_w, image_h);
		textField.setCompoundDrawables(clearTextDrawable, null, null, null);
		textField.setCompoundDrawablePadding((int) (10 * (isLandscape ? scale_h : scale_w)));

		// The suggestion names are copied from gameListModels at the moment this runs, which is
		// the cached list; refreshes of gameListModels later do not change nameList, and an empty
		// cache gives no suggestions.
		String[] appNames = new String[gameListModels.size()];
		ArrayList<String> nameList = new ArrayList<String>();
		for (int i = 0; i < gameListModels.size(); i++) {
			appNames[i] = gameListModels.get(i).getAppName();

			nameList.add(gameListModels.get(i).getAppName());
		}

		SearchListAdapter adapter = new SearchListAdapter(activity, nameList);

		textField.setAdapter(adapter);
		
		// Search, done and next actions hide the keyboard and are consumed; any other action
		// returns false so the default handling still runs.
		textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||
						actionId == EditorInfo.IME_ACTION_DONE ||
						actionId == EditorInfo.IME_ACTION_NEXT) {
                    
                    // hide the soft keyboard
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken() , 0);
                    return true;
                }
                return false;
			}
		});

		textField.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The field is cleared after a pick so the next search starts empty.
				String selected = (String) parent.getItemAtPosition(position);
				textField.setText("");
				KLog.d(TAG, "selected:"+selected);
				int pos=-1;
				KLog.e(TAG, ""+gameListModels.size());
				// Matches by name: if names repeat, the last match wins. If nothing matches, for
				// example a cached name that the refreshed list lacks, nothing opens.
				for(int i=0;i<gameListModels.size();i++){
					KLog.d(TAG, "appName:"+gameListModels.get(i).getAppName());
					if(gameListModels.get(i).getAppName().equals(selected)){
						KLog.e(TAG, ""+pos);
						pos=i;
					}
				}
				KLog.d(TAG, "pos:"+pos);
				if (pos < 0) {
					return;
				}
				 GameListModel model ;
				 
				 // The matched game's id opens a GameDetailView, which the activity shows in place
				 // of this screen.
				 model = gameListModels.get(pos);
					KLog.d(TAG, "appid: " + model.getAppId() + "====" + model.getAppName());
					FirebaseAnalytics.onEvent(activity, "new_gamelist_item_click", null);
					String appid = model.getAppId();
					GameDetailView detailView = new GameDetailView(activity, handler, appid);
					detailView.createView();
					activity.forward(detailView.getFrameBound());
			}
		});

		searchPanel.addView(textField, textParams);

		View title_line = new View(activity);
		title_line.setBackgroundResource(KNPlatformResource.getInstance()
				.getDrawableResourceId(activity,
						"new_k9_dashboard_home_title_line"));

		RelativeLayout.LayoutParams title_lineParams = new RelativeLayout.LayoutParams(
				panel_w, 1);
		title_lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		searchPanel.addView(title_line, title_lineParams);

		return searchPanel;
	}

	/**
	 * Order matters: the lists and statuses are set up first, loadCache may then replace the lists
	 * with cached ones, and only then are both requests started, each of which sets its status to
	 * REQUESTING after queueing.
	 */
	private void initModels() {
		gameListModels = new ArrayList<GameListModel>();
		bannerListModels = new ArrayList<BannerModel>();
		bannerRequestStatus = STATUS.ON_THE_FLY;
		gameRequestStatus = STATUS.ON_THE_FLY;
		loadCache();
		getGameList(0, 10, false);
		getBanner();
	}

	/**
	 * Both caches are keyed by the request model's path. A JSON error or a null parse result
	 * leaves the empty lists from initModels in place.
	 */
	private void loadCache() {
		GameListRequestModel gameListRequestModel = new GameListRequestModel();
		localGameListResponse = PreferenceUtils.loadString(activity,
				gameListRequestModel.getPath(), "");
		BannerRequestModel bannerRequestModel = new BannerRequestModel();
		localBannerListResponse = PreferenceUtils.loadString(activity,
				bannerRequestModel.getPath(), "");
		if (!TextUtils.isEmpty(localGameListResponse)) {
			JSONObject localGameListJson;
			try {
				localGameListJson = new JSONObject(localGameListResponse);
				List<GameListModel> gameListModels = parseGameListResponse(localGameListJson);
				if (gameListModels != null) {
					this.gameListModels = gameListModels;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(localBannerListResponse)) {
			JSONObject localBannerListJson;
			try {
				localBannerListJson = new JSONObject(localBannerListResponse);
				List<BannerModel> bannerListModels = parseBannerListResponse(localBannerListJson);
				if (bannerListModels != null) {
					this.bannerListModels = bannerListModels;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// show the view if game list is complete
	private void showGameList() {
		// On a second call the old list is still attached, so the frame is cleared first; on the
		// first call gameList is still null.
		if (null != gameList) {
			frameBound_.removeAllViews();
		}
		// A new ImageLoader is built on each call from the root activity's application queue and
		// the shared LruImageCache; addAutoScrollImageView needs it, so it is assigned before that
		// call.
		Activity mActivity = KNPlatform.getInstance().getRootActivity();

		RequestQueue mQueue = VolleyQueue.get(mActivity.getApplicationContext());
		loader = new ImageLoader(mQueue, LruImageCache.getInstance());
		addAutoScrollImageView(bannerListModels);
		gameListParams = new RelativeLayout.LayoutParams(width_,
				LayoutParams.WRAP_CONTENT);
		gameListParams.topMargin = isLandscape ? (int) (5 * scale_h) : (int) (5 * scale_w);
		gameListParams.leftMargin = 0;
		gameListParams.topMargin = 0;

		// While the list is scrolled to the top and a touch falls inside the banner's bounds, the
		// list does not intercept it, so the horizontal banner scroller keeps the gesture; every
		// other touch gets normal ListView interception.
		gameList = new ListView(activity) {

			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				if (getFirstVisiblePosition() == 0 && banner != null) {
					Rect rect = new Rect(banner.getLeft(), banner.getTop(),
							banner.getRight(), banner.getBottom());
					if (rect.contains((int) ev.getX(), (int) ev.getY())) {
						return false;
					}
				}
				return super.onInterceptTouchEvent(ev);

			}

		};


		// The header is added before setAdapter, which older Android versions require for header
		// views.
		gameList.addHeaderView(banner);

		// The adapter gets the same list object that getGameList clears and refills, so its notify
		// calls show the new data.
		gameListAdapter = new GameListAdapter(activity, handler, gameListModels,
				isLandscape, scale_w, scale_h);
		gameList.setAdapter(gameListAdapter);

		gameList.setCacheColorHint(Color.TRANSPARENT);
		gameList.setVerticalScrollBarEnabled(false);
		gameList.setHorizontalScrollBarEnabled(false);
		gameList.setDivider(new ColorDrawable(UIUtils.BG_LINE));
		// Divider thickness is 2 scaled units, using the height scale in landscape and the width
		// scale in portrait.
		gameList.setDividerHeight((int) (isLandscape ? activity.getHeightScale()
				* 2 : activity.getWidthScale() * 2));
		gameListAdapter.notifyDataSetChanged();

		frameBound_.addView(gameList, gameListParams);

	}

	// synchronized because both the game request and the banner request
	// report their status here
	private synchronized void initView() {

		// Effective outcomes: an ERROR in either request shows the retry view, both COMPLETE shows
		// the list and hides the progress dialog, and any other mix (for example games COMPLETE
		// while banners are still REQUESTING) does nothing until the other request reports.
		if (gameRequestStatus == STATUS.ERROR
				|| bannerRequestStatus == STATUS.ERROR) {
			showRetryView();
		} else if (gameRequestStatus == STATUS.COMPLETE) {
			if (bannerRequestStatus == STATUS.COMPLETE) {
				showGameList();
				// HIDE_PROGRESS_DIALOG is sent on every finished banner outcome. getBanner sends
				// SHOW_PROGRESS_DIALOG when the banner request starts.
				handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);

			} else if (bannerRequestStatus == STATUS.ERROR) {
				showRetryView();
			}
		} else if (gameRequestStatus == STATUS.ERROR) {
			if (bannerRequestStatus == STATUS.COMPLETE) {
				showRetryView();
			}
		}
	}

	/**
	 * The banner is 410 height-scaled units tall in both orientations. The first call builds the
	 * container, scroller and indicator; later calls only empty the scroller and refill it from
	 * the given models.
	 */
	private void addAutoScrollImageView(List<BannerModel> bannerListModels_) {
		int height;
		if (isLandscape) {
			height = (int) (410 * scale_h);
		} else {
			height = (int) (410 * scale_h);
		}
		int image_w = width_;
		int image_h = (int) (410 * (isLandscape ? scale_h : scale_h));
		int indicator_w = width_;
		int indicator_h = (int) (80 * (isLandscape ? scale_h : scale_w));

		// init banner
		final List<BannerModel> models = bannerListModels_;

		if (null == banner) {
			// Touches inside the scroller's bounds are forwarded to it and consumed, so the
			// banner's own handling does not take them.
			banner = new RelativeLayout(activity) {
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					if (null != imageScroller) {
						Rect rect = new Rect(imageScroller.getLeft(),
								imageScroller.getTop(), imageScroller.getRight(),
								imageScroller.getBottom());
						if (rect.contains((int) event.getX(),
								(int) event.getY())) {
							imageScroller.dispatchTouchEvent(event);
							return true;
						}
					}
					return super.onTouchEvent(event);

				}
			};
			banner.setLayoutParams(new AbsListView.LayoutParams(width_, height));
			banner.setId(2222);

			imageScroller = new AutoScrollImageView(activity, "gamelist");
			imageScroller.setId(1111);
			RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
					indicator_w, indicator_h);
			indicatorParams.leftMargin = (int) (20 * (isLandscape ? scale_w: scale_h));
			// The indicator sits along the banner's bottom edge: with a scale of 1 in landscape
			// its top is 410 - 80 = 330.
			indicatorParams.topMargin = (int) (height - indicator_h);
			indicator = new IndicatorLinearLayout(activity, scale_w);
			// add indicator to the observer list of imageScroller
			imageScroller.setObserver(indicator);
			banner.addView(imageScroller, new RelativeLayout.LayoutParams(
					width_, height));
			banner.addView(indicator, indicatorParams);
		} else {
			imageScroller.removeAllViews();
		}

		for (int i = 0; i < models.size(); i++) {
			BannerModel item = models.get(i);
			RelativeLayout imageContainer = new RelativeLayout(activity);
			ImageView image = new ImageView(activity);
			image.setScaleType(ScaleType.CENTER_CROP);
			CustomImageListener listener = new CustomImageListener(
					image,
					isLandscape ? KNPlatformResource
							.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_gamelist_default_img_landscape")
							: KNPlatformResource
									.getInstance()
									.getDrawableResourceId(activity,
											"new_k9_gamelist_default_img_portrait"),
					isLandscape ? KNPlatformResource
							.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_gamelist_default_img_landscape")
							: KNPlatformResource
									.getInstance()
									.getDrawableResourceId(activity,
											"new_k9_gamelist_default_img_portrait"), 2);
			// Each image is requested at the banner size, with CENTER_CROP filling the slot.
			loader.get(item.getThumb(), listener, image_w, image_h);
			RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
					image_w, image_h);

			imageContainer.addView(image, imageViewParams);
			imageScroller
					.addView(
							imageContainer,
							new LinearLayout.LayoutParams(
									width_,
									height));
			// The listener is set again on every loop pass; the last one is kept, and it maps the
			// clicked index into models. Type "1" opens the game detail for the banner's app id,
			// type "2" opens its URL, and any other type only logs the click.
			imageScroller
					.setOnItemClickListener(new AutoScrollImageView.OnItemClickListener() {

						@Override
						public void onClick(int index, View childview) {
							String type = models.get(index).getType();

							Map<String, String> map = new HashMap<String, String>();
							map.put("id", "" + index);
							FirebaseAnalytics.onEvent(activity,
									"new_gamelist_banner_click", map);
							// Types were normalized by the parser through Integer.valueOf, so a
							// value such as "01" from the server arrives here as "1".
							if (type.equals("1")) {
								if (!TextUtils.isEmpty(models.get(index).getAppId())) {
									String appid = models.get(index).getAppId();
									GameDetailView detailView = new GameDetailView(activity, handler, appid);
									detailView.createView();
									activity.forward(detailView.getFrameBound());
								}
							} else if (type.equals("2")) {
								if (!TextUtils.isEmpty(models.get(index).getUrl())) {
									// open an Activity for watching url
									String outUrl = URLDecoder.decode(models.get(
											index).getUrl());
									Uri uri = Uri.parse(outUrl);
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									activity.startActivity(intent);
								}
							}

						}
					});
		}

		// The indicator receives the first and last page index: three banners give notifyDraw(0,
		// 2), and no banners give notifyDraw(0, -1).
		indicator.notifyDraw(0, imageScroller.getChildCount() - 1);
		imageScroller.startScroll();// notify Auto Scroll Image View items are
									// added
	}

	/**
	 * When either list already has content from the cache or an earlier load, a dialog is shown
	 * over that content and its second button retries; if showing the dialog throws, the method
	 * ends without showing anything else. With both lists empty the full retry view replaces the
	 * content.
	 */
	private void showRetryView() {
		if ((null != gameListModels && gameListModels.size() != 0)
				|| (null != bannerListModels && bannerListModels.size() != 0)) {
			final String button1 = KNPlatformResource.getInstance().getString(
					activity, "k9_common_dialog_cancel_text");
			final String button2 = KNPlatformResource.getInstance().getString(
					activity, "k9_common_dialog_retry_text");
			final String retry = KNPlatformResource.getInstance().getString(
					activity, "k9_retry_by_network_error");
			try {
				new CommonDialog(activity, button1, button2, retry, true) {
					@Override
					public void onSecond() {
						retry();
					}
				}.show();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			if (null != retryView) {
				frameBound_.removeAllViews();
				frameBound_.addView(retryView, retryViewParams);
				return;
			}
			int width = width_;
			int height;
			if (isLandscape) {
				// The button is centered: horizontally at (width - retry_w) / 2, vertically at
				// half the view height minus half the button, so in landscape with a scale of 1
				// its top is 270 - 50 = 220. The text block's height equals that top, so the
				// bottom-aligned message ends just above the button.
				height = (int) (540 * scale_h);
			} else {
				height = (int) (936 * scale_h);
			}

			int retry_w;
			if (isLandscape) {
				retry_w = (int) (100 * scale_h);
			} else {
				retry_w = (int) (100 * scale_w);
			}
			int retry_h = retry_w;

			int text_w = width_;
			int text_h;
			if (isLandscape) {
				text_h = (int) (270 * scale_h - retry_h / 2);
			} else {
				text_h = (int) (468 * scale_h - retry_h / 2);
			}

			int word_s;
			if (isLandscape) {
				word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
			} else {
				word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
			}

			int word_p;
			if (isLandscape) {
				word_p = (int) (40 * scale_h);
			} else {
				word_p = (int) (40 * scale_w);
			}

			retryView = new RelativeLayout(activity);
			retryViewParams = new RelativeLayout.LayoutParams(width, height);
			retryViewParams.leftMargin = 0;
			retryViewParams.topMargin = 0;

			// show retry button
			final ImageView retryButton = new ImageView(activity);

			// The normal button image comes first, followed by the pressed image twice.
			Integer[] resIds = {
					KNPlatformResource
							.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_retry_button"),
					KNPlatformResource
							.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_retry_button_pressed"),
					KNPlatformResource
							.getInstance()
							.getDrawableResourceId(activity,
									"new_k9_dashboard_retry_button_pressed") };
			StatefulView sv = new StatefulView(activity);
			StateListDrawable drawable = sv.setbg(resIds, retry_w, retry_h);

			retryButton.setBackgroundDrawable(drawable);

			RelativeLayout.LayoutParams retryButtonParams = new RelativeLayout.LayoutParams(
					retry_w, retry_h);
			retryButtonParams.leftMargin = (int) ((width - retry_w) / 2.0f);
			retryButtonParams.topMargin = (int) (isLandscape ? 270 * scale_h
					- retry_h / 2 : 468 * scale_h - retry_h / 2);
			retryView.addView(retryButton, retryButtonParams);

			// show load error text
			retryText = new TextView(activity);
			retryText.setText(KNPlatformResource.getInstance().getString(activity,
					"k9_retry_by_network_error"));
			retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,word_s);
			retryText.setTextColor(UIUtils.TEXT_COLOR);
			retryText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			retryText.setPadding(word_p, 0, word_p, word_p);
			RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(
					text_w, text_h);
			retryTextParams.leftMargin = 0;
			retryTextParams.topMargin = 0;
			retryView.addView(retryText, retryTextParams);

			frameBound_.removeAllViews();
			frameBound_.addView(retryView, retryViewParams);

			// The button retries only the requests that are in ERROR.
			retryButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					retry();
				}
			});
		}
	}

	/**
	 * Builds a message-only view with no retry button, using the same frame size as the retry
	 * view, and assigns it to retryView and retryViewParams.
	 */
	private void showInavailableView() {
		int width = width_;
		int height;
		if (isLandscape) {
			height = (int) (540 * scale_h);
		} else {
			height = (int) (936 * scale_h);
		}
		int text_w = width_;
		int text_h;
		if (isLandscape) {
			text_h = (int) (220 * scale_h);
		} else {
			text_h = (int) (418 * scale_h);
		}

		int word_s;
		if (isLandscape) {
			word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
		} else {
			word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
		}

		int word_p;
		if (isLandscape) {
			word_p = (int) (40 * scale_h);
		} else {
			word_p = (int) (40 * scale_w);
		}

		retryView = new RelativeLayout(activity);
		retryViewParams = new RelativeLayout.LayoutParams(width, height);
		retryViewParams.leftMargin = 0;
		retryViewParams.topMargin = 0;

		// show load error text
		retryText = new TextView(activity);
		retryText.setText(KNPlatformResource.getInstance().getString(activity,
				"k9_service_not_available_mode"));
		retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,word_s);
		retryText.setTextColor(UIUtils.TEXT_COLOR);
		retryText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		retryText.setPadding(word_p, 0, word_p, word_p);
		RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(
				text_w, text_h);
		retryTextParams.leftMargin = 0;
		retryTextParams.topMargin = 0;
		retryView.addView(retryText, retryTextParams);

		frameBound_.removeAllViews();
		frameBound_.addView(retryView, retryViewParams);

	}

	/**
	 * Only requests in ERROR are sent again, and the game list is reloaded from page 0 as on first
	 * entry, so it is cached again and reported to initView.
	 */
	private void retry() {
		if (gameRequestStatus == STATUS.ERROR) {
			getGameList(0, 10, false);
		}
		if (bannerRequestStatus == STATUS.ERROR) {
			getBanner();
		}
	}

	/**
	 * Marks the game request failed and lets initView choose what to show.
	 */
	public void dispatchGameListError() {
		gameRequestStatus = STATUS.ERROR;
		initView();
	}

	public void dispatchBannerListError() {
		bannerRequestStatus = STATUS.ERROR;
		initView();
	}

	/**
	 * The user id and token come from preferences and are empty strings when absent.
	 */
	public void getBanner() {
		BannerRequestModel requestModel = new BannerRequestModel();
		requestModel.setBasicParams();
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		requestModel.setUid(uid);
		requestModel.setToken(token);
		// orientation: 0 for portrait, 1 for landscape
		if (isLandscape) {
			requestModel.setOrientation(1);
		} else {
			requestModel.setOrientation(0);
		}
		// SHOW_PROGRESS_DIALOG is sent before the banner request is queued. Every banner outcome
		// sends HIDE_PROGRESS_DIALOG.
		handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);

		KLog.d(TAG, requestModel.toUrl());
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dispatchBannerListError();
				handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
				KLog.w(TAG, error.toString());
			}
		};
		Map<String, String> postParams = new HashMap<String, String>();

		CustomVolleyRequest request = new CustomVolleyRequest(
				requestModel.toUrl(), postParams,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						KLog.d(TAG, response.toString());
						// A response identical to the cached JSON only hides the dialog and
						// changes no status, since the same banners were already loaded from the
						// cache.
						if (localBannerListResponse.equals(response.toString())) {
							handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
						} else {
							int error = response.optInt("error");
							// Error codes 1 to 19 are treated as session errors: a dialog shows
							// the server message and its callback logs the user out. For example
							// error 5 shows the dialog, while error 0 or 20 goes to the parser,
							// which returns null for 20 and so marks the banner request failed.
							if (error > 0 && error < 20){
								String msg = response.optString("msg");
								handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
								CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {

									@Override
									public void callback() {
										LoginController.getInstance().logout(activity, handler);
									}
								}, false);
							} else {
								List<BannerModel> models = parseBannerListResponse(response);

								if (null == models) {
									dispatchBannerListError();
									handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
								} else {
									BannerRequestModel bannerRequestModel = new BannerRequestModel();
									PreferenceUtils.saveString(activity,
											bannerRequestModel.getPath(),
											response.toString());
									// replace the cached banners instead of appending to them, and
									// show them even when the game list equals its cache
									bannerListModels.clear();
									bannerListModels.addAll(models);
									addAutoScrollImageView(bannerListModels);
									bannerRequestStatus = STATUS.COMPLETE;
									initView();
									handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
								}
							}
						}

					}
				}, errorListener);

		Activity mActivity = KNPlatform.getInstance().getRootActivity();

		RequestQueue mQueue = VolleyQueue.get(mActivity.getApplicationContext());
		mQueue.add(request);
		mQueue.start();
		// The status is set after queueing; the callbacks later overwrite it with COMPLETE or
		// ERROR.
		bannerRequestStatus = STATUS.REQUESTING;
	}

	/**
	 * Expects error 0 and a "banners" object holding a "count" string and a "banner" array whose
	 * entries have thumb, type and val. Returns null when error is missing or non-zero, when a key
	 * is missing, when any entry lacks one of those fields, or on a JSON error. A count of "0"
	 * returns an empty list without reading the array.
	 */
	public List<BannerModel> parseBannerListResponse(JSONObject response) {
		try {
			if (response.has("error") && response.optInt("error") == 0) {
				if (response.has("banners")) {
					JSONObject banners = response.getJSONObject("banners");

					if (banners.has("banner")) {
						List<BannerModel> bannerListModels = new ArrayList<BannerModel>();
						int count = Integer.parseInt(banners.optString("count"));
						if (count != 0) {
							JSONArray array = banners.getJSONArray("banner");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								BannerModel model = new BannerModel();
								if (obj.has("thumb") && obj.has("type") && obj.has("val")) {
									model.setThumb(obj.getString("thumb"));
									int type = Integer.valueOf(obj.getString("type"));
									model.setType(String.valueOf(type));
									// Type 1 stores val as an app id and type 2 as a URL; other
									// types are kept with neither set.
									switch (type) {
									case 1:
										model.setAppId(obj.getString("val"));
										break;
									case 2:
										model.setUrl(obj.getString("val"));
										break;
									}
									bannerListModels.add(model);
								} else {
									return null;
								}
							}
						} else {
							bannerListModels.clear();
						}
						return bannerListModels;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * With isLoadMore false the result replaces the list, is cached, marks the request COMPLETE
	 * and calls initView; with true the list is still replaced, but nothing is cached and the
	 * status is left as it was.
	 */
	public void getGameList(int page, int pageNum, boolean isLoadMore) {
		GameListRequestModel requestModel = new GameListRequestModel();
		requestModel.setBasicParams();
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		requestModel.setUid(uid);
		requestModel.setToken(token);
		requestModel.setPage(page);
		requestModel.setNum(pageNum);
		KLog.d(TAG, requestModel.toUrl());
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dispatchGameListError();
				KLog.d(TAG, error.toString());
			}
		};
		CustomVolleyRequest request = new CustomVolleyRequest(
				requestModel.toUrl(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						KLog.d(TAG, response.toString());
						// A response equal to the cached JSON is ignored, since the same list was
						// already loaded from the cache.
						if (!localGameListResponse.equals(response.toString())) {
							int error = response.optInt("error");
							// Error codes 1 to 19 log the user out at once, without the dialog the
							// banner request shows.
							if (error > 0 && error < 20) {
								LoginController.getInstance().logout(activity, handler);
							} else {
								List<GameListModel> mGameListModels = parseGameListResponse(response);
								if (null == mGameListModels) {
									dispatchGameListError();
								} else {
									gameListModels.clear();
									// The adapter shares this list, so it is told after the clear
									// and again after the refill.
									gameListAdapter.notifyDataSetInvalidated();
									gameListModels.addAll(mGameListModels);
									gameListAdapter.notifyDataSetChanged();
									if (!isLoadMore){
										GameListRequestModel gameListRequestModel = new GameListRequestModel();
										PreferenceUtils.saveString(activity, gameListRequestModel.getPath(), response.toString());
										localGameListResponse = response.toString();
										gameRequestStatus = STATUS.COMPLETE;
										initView();
									}
								}
							}
						}
					}
				}, errorListener);
		Activity mActivity = KNPlatform.getInstance().getRootActivity();

		RequestQueue mQueue = VolleyQueue.get(mActivity.getApplicationContext());
		mQueue.add(request);
		mQueue.start();
		gameRequestStatus = STATUS.REQUESTING;
	}

	/**
	 * Expects error 0 and a "game" object holding a "count" string and a "game" array. Each entry
	 * needs icon, app_id and name, or the whole parse returns null; app_rate and des default to 0
	 * and an empty string, while a missing user_num makes getLong throw a JSONException, which
	 * also returns null. A count of "0" returns an empty list.
	 */
	public List<GameListModel> parseGameListResponse(JSONObject response) {
		try {
			if (response.has("error") && response.optInt("error") == 0) {
				if (response.has("game")) {
					JSONObject game = response.getJSONObject("game");

					if (game.has("game")) {
						List<GameListModel> gameListModels = new ArrayList<GameListModel>();
						int count = Integer.parseInt(game.optString("count"));
						if (count != 0) {
							JSONArray array = game.getJSONArray("game");

							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								GameListModel model = new GameListModel();
								if (obj.has("icon") && obj.has("app_id")
										&& obj.has("name")) {
									model.setAppRate(obj.optInt("app_rate"));
									model.setDes(obj.optString("des"));
									model.setUrl(obj.getString("icon"));
									model.setAppId(obj.getString("app_id"));
									model.setAppName(obj.getString("name"));
									model.setUser_num(obj.getLong("user_num"));
									gameListModels.add(model);
								} else {
									return null;
								}
							}
						} else {
							gameListModels.clear();
						}
						return gameListModels;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * ON_THE_FLY covers the time before a request is queued. initView acts only on COMPLETE and
	 * ERROR.
	 */
	private enum STATUS {
		ON_THE_FLY, REQUESTING, COMPLETE, ERROR;
	}

}
