/*
 * Builds and refreshes one game's detail screen inside the dashboard activity: a search box, a
 * header row with icon, name, share and run buttons, and three tabbed panels for screenshots,
 * description and a Play Store rating link. Construction reads cached detail and game-list JSON
 * from preferences, fills the model and suggestion list from them, and at once queues a fresh
 * detail request on the shared Volley queue; createView then lays out whatever the model holds. A
 * response that differs from the cached body is parsed, saved and pushed through setViews, whose
 * builders create each part once and later only reset its contents. Failures hide the progress
 * indicator and offer a retry that repeats the request, with progress signalled through SHOW_ and
 * HIDE_PROGRESS_DIALOG messages on the shared handler.
 */
package com.ixnovio.platform.dashboard.gamelist.secondary;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.api.share.ThirdShareItem;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.BannerModel;
import com.ixnovio.platform.dashboard.gamelist.GameListModel;
import com.ixnovio.platform.dashboard.gamelist.GameListRequestModel;
import com.ixnovio.platform.dashboard.gamelist.IndicatorLinearLayout;
import com.ixnovio.platform.dashboard.gamelist.SearchListAdapter;
import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.AutoPlayImageView;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.RoundImageView;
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
 * Holds all state for a single game's screen; choosing another game in the search box builds a new
 * instance rather than reusing this one. Layout sizes multiply design pixel values by the
 * activity's width or height factor, and which factor applies usually depends on orientation.
 */
public class GameDetailView {

	private static final String TAG = "GameDetailView";
	/**
	 * Content size and scale factors are copied once in the constructor, so this instance keeps
	 * using them even if the activity's values change later.
	 */
	private int width_;
	private int height_;
	private float scale_w;
	private float scale_h;
	private RelativeLayout frameBound;
	private RelativeLayout gameDetailView;
	private KNPlatformDashboardActivity activity;
	/**
	 * Raw body of the last saved detail response, or the empty string when nothing is cached; each
	 * network response is compared with it so an unchanged body skips the rebuild.
	 */
	private String localGameDetailResponse;
	private TextView retryText;
	private RelativeLayout retryView;
	private RelativeLayout.LayoutParams scrollLayoutParams;
	private RelativeLayout scrollLayout;
	private ScrollView scroll;
	private RelativeLayout.LayoutParams retryViewParams;
	private RelativeLayout.LayoutParams gameDetailParams;
	private TextView desc;
	/**
	 * Read once from the activity; every size branch below keys on it, so the layout is fixed to
	 * the orientation at construction.
	 */
	private boolean isLandscape;
	private TextView runButton;
	/**
	 * Created in the first showGameDetailView call; parseGameDetailResponse hands it to each
	 * BannerModel, so a parse during construction, before that call, gives the banners a null
	 * loader.
	 */
	private ImageLoader loader;
	private RelativeLayout itemContainerLayout;
	private String appId;
	private Handler handler;
	private TextView appName;
	private RoundImageView gameIcon;
	private LinearLayout screenShotLayout;
	private TextView screenShotText;
	private LinearLayout descriptionLayout;
	private TextView descriptionText;
	private LinearLayout ratingLayout;
	private TextView ratingText;
	/**
	 * Starts as a model carrying only the app id and is replaced only by non-null parse results,
	 * so the builders dereference it without null checks.
	 */
	private GameDetailModel model;
	private RelativeLayout shareButton;
	private RelativeLayout textDesLayout;
	private RelativeLayout itemView;
	private RelativeLayout banner;
	private AutoPlayImageView imageScroller;
	private IndicatorLinearLayout indicator;
	private RelativeLayout googleRatingLayout;

	/**
	 * Games offered as search suggestions; stays an empty list unless the cached game-list body
	 * parses, so createSearchView can size its arrays from it directly.
	 */
	private List<GameListModel> gameListModels = new ArrayList<GameListModel>();
	
	/**
	 * Reads orientation and sizing from the activity, then runs initModels, so cached data is
	 * loaded and a request is queued before any view exists. A delivered response calls setViews,
	 * which adds to gameDetailView, so createView is called right after construction, as the
	 * search handler does.
	 */
	public GameDetailView(KNPlatformDashboardActivity activity,Handler handler,String appId) {
		this.activity = activity;
		this.handler = handler;
		this.isLandscape = activity.isLandscape();
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
		model = new GameDetailModel();
		model.setAppId(appId);
		this.appId = appId;
		initModels(); 
	}
	/**
	 * Null until createView runs, and set back to null when a search suggestion is picked.
	 */
	public RelativeLayout getFrameBound(){
		return frameBound;
	}
	/**
	 * Creates the outer container at the full content size and fills it; callers then pass
	 * getFrameBound() to the activity.
	 */
	public void createView() {

		frameBound = new RelativeLayout(activity);
		LayoutParams frameBoundParams = new LayoutParams(width_,height_);
		frameBound.setLayoutParams(frameBoundParams);
		showGameDetailView();
	}

	/**
	 * loadCache runs first so the cached model, suggestion list and comparison string are in place
	 * before the request is started.
	 */
	private void initModels() {

		loadCache();
		getGameDetail();
	}
	private void loadCache() {

		// The key is the request path of a new GameDetailRequestModel, the same key the success
		// handler saves under; an absent entry yields the empty string.
		localGameDetailResponse = PreferenceUtils
        		.loadString(activity, new GameDetailRequestModel().getPath(), "");
		KLog.d(TAG, "localGameDetailResponse:"
				+ localGameDetailResponse);

		
		String localGameListResponse = PreferenceUtils
				.loadString(activity, new GameListRequestModel().getPath(), "");
		// A missing, unparsable or error-carrying list body leaves gameListModels as the empty
		// list; a JSONException is only printed.
		if (!TextUtils.isEmpty(localGameListResponse)) {
			try {
				List<GameListModel> gameListModels = parseGameListResponse(new JSONObject(localGameListResponse));
				if (gameListModels != null) {
					this.gameListModels = gameListModels;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// If the cached detail body fails to parse, the constructor's model, which carries only
		// the app id, stays in place.
		if (!TextUtils.isEmpty(localGameDetailResponse)) {

			try {
				GameDetailModel model = parseGameDetailResponse(new JSONObject(
						localGameDetailResponse));
				if (model != null) {

					this.model = model;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first call builds gameDetailView, the image loader and every section, and points the
	 * back view at the games list; later calls only put gameDetailView back into frameBound, which
	 * also replaces a retry view if one is showing.
	 */
	public void showGameDetailView() {

		activity.getBackView().setVisibility(View.VISIBLE);
		if (gameDetailView != null) {

			frameBound.removeAllViews();
			frameBound.addView(gameDetailView, gameDetailParams);
		} else {

			int container_w = width_;
			// Leaves 10 scaled pixels above and below: with height_ 1000 and scale_h 1.5 the
			// container is 970 tall with a top margin of 15.
			int container_h = (int) (height_ - (20 * scale_h));
			gameDetailView = new RelativeLayout(activity);
			gameDetailParams = new RelativeLayout.LayoutParams(container_w,container_h);
			gameDetailParams.topMargin = (int) (10 * scale_h); 
			gameDetailParams.leftMargin = 0;

			// Uses the queue for the platform root activity's application context, the same queue
			// getGameDetail adds to, with the singleton LRU cache so images already held there are
			// served without a download.
			RequestQueue mQueue = VolleyQueue.get(
							KNPlatform.getInstance().getRootActivity()
									.getApplicationContext());
			loader = new ImageLoader(mQueue, LruImageCache.getInstance());

			setViews();
			activity.getBackView().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.setToGamesView();
				}
			});
			frameBound.addView(gameDetailView, gameDetailParams);
		}

	}

	/**
	 * Rebuilds or refreshes each section from model. The order is required: addDivider's first run
	 * shows banner and hides textDesLayout and googleRatingLayout, so the banner, description and
	 * rating sections must already exist when it runs.
	 */
	private void setViews() {

		// Every response builds the views again; the search field is added once.
		if (gameDetailView.findViewById(0xddb) == null) {
			createSearchView();
		}
		initOrResetItemView();
		if (isLandscape) {
			addBanner_landscape(model.getBanners());
		} else {
			addBanner_portrait(model.getBanners());
		}
		initOrResetDetailText();
		addGoogleRating();
		addDivider();
	}

	/**
	 * Builds the header row once, then on each call reloads the icon, sets the name and rebinds
	 * the run and share buttons to the current model.
	 */
	private void initOrResetItemView() {

		// Without both an icon URL and an app id nothing here is built or bound, so appName,
		// gameIcon, runButton and shareButton stay null until such a model arrives.
		if (!TextUtils.isEmpty(model.getIconUrl()) && !TextUtils.isEmpty(model.getAppId())) {

			if (itemContainerLayout == null) {

				// Heights scale by scale_h in landscape and scale_w in portrait, widths the other
				// way round; in landscape with scale_h 1.5 and scale_w 2 the row is 192 tall, the
				// icon 150 square and its holder 230 wide.
				int height = 0;
				if (isLandscape) {
					height = (int) (128 * scale_h);
				} else {
					height = (int) (128 * scale_w);
				}

				int icon_w = 0;
				if (isLandscape) {
					icon_w = (int) (75  * scale_w);
				} else {
					icon_w = (int) (75  * scale_h);
				}
				int icon_h = 0;
				if (isLandscape) {
					icon_h = (int) (75  * scale_w);
				} else {
					icon_h = (int) (75  * scale_h);
				}
				int ic_w = 0;
				if (isLandscape) {
					ic_w = (int) (40  * scale_w + icon_w);
				} else {
					ic_w = (int) (40  * scale_h + icon_w);
				}

				int ic_h = 0;
				if (isLandscape) {
					ic_h = (int) (128 * scale_h);
				} else {
					ic_h = (int) (128 * scale_w);
				}

				int run_cw = 0;
				if (isLandscape) {
					run_cw = (int) (162 * scale_w);
				} else {
					run_cw = (int) (162 * scale_h);
				}
				int run_ch = 0;
				if (isLandscape) {
					run_ch = (int) (60 * scale_h);
				} else {
					run_ch = (int) (60 * scale_w);
				}
				int run_w = 0;
				if (isLandscape) {
					run_w = (int) (162 * scale_w);
				} else {
					run_w = (int) (162 * scale_h);
				}
				int run_h = 0;
				if (isLandscape) {
					run_h = (int) (60 * scale_h);
				} else {
					run_h = (int) (60 * scale_w);
				}
				int text_w = LayoutParams.WRAP_CONTENT;
				int text_h = 0;
				if (isLandscape) {
					text_h = (int) (128 * scale_h);
				} else {
					text_h = (int) (128 * scale_w);
				}
				int app_name_h = 0;
				if (isLandscape) {
					app_name_h = (int) (24 * scale_h);
				} else {
					app_name_h = (int) (24 * scale_w);
				}
				int play_h = 0;
				if (isLandscape) {
					play_h = (int) (18 * scale_h);
				} else {
					play_h = (int) (18 * scale_w);
				}
				int share_w = 0;
				if (isLandscape) {
					share_w = (int) (31 * scale_w);
				} else {
					share_w = (int) (31 * scale_h);
				}
				int share_h = 0;
				if (isLandscape) {
					share_h = (int) (27 * scale_h);
				} else {
					share_h = (int) (27 * scale_w);
				}
				// container
				itemContainerLayout = new RelativeLayout(activity);
				RelativeLayout.LayoutParams itemContainerParams = new RelativeLayout.LayoutParams(width_,
						height);
				// Both branches give 70 * scale_h, so the row's offset does not depend on
				// orientation.
				itemContainerParams.topMargin = isLandscape ? (int) (70 * scale_h) : (int)(70 * scale_h);
				itemContainerLayout.setLayoutParams(itemContainerParams);

				// center_divider
				int divider_w = width_;
				LinearLayout divide_line = new LinearLayout(activity);
				divide_line.setId(0x0A1B);
				divide_line.setBackgroundColor(UIUtils.BG_LINE);
				RelativeLayout.LayoutParams divide_line_params = new RelativeLayout.LayoutParams(
						divider_w, 1);
				divide_line_params.topMargin = isLandscape ? (int) (74 * scale_h) : (int) (74 * scale_h);
				gameDetailView.addView(divide_line,
						divide_line_params);

				// items_container
				RelativeLayout.LayoutParams items_container_params = new RelativeLayout.LayoutParams(
						width_, height);
				items_container_params.addRule(RelativeLayout.CENTER_VERTICAL);
				RelativeLayout itemView = new RelativeLayout(activity);
				itemView.setGravity(Gravity.CENTER_VERTICAL);
				itemView.setBackgroundColor(Color.TRANSPARENT);

				// items: icon
				gameIcon = new RoundImageView(
						activity);

				// Radius grows with the chosen factor but halves its multiplier once the factor
				// passes 1: factor 2 gives 10 pixels, factor 0.8 gives 8.
				if (isLandscape) {
					if (scale_h > 1.0f) {
						gameIcon.setBorderRadius((int) (5 * scale_h));
					}else{
						gameIcon.setBorderRadius((int) (10 * scale_h));
					}
				} else {
					if (scale_w > 1.0f) {
						gameIcon.setBorderRadius((int) (5 * scale_w));
					}else{
						gameIcon.setBorderRadius((int) (10 * scale_w));
					}
				}
				gameIcon.setType(1);
				RelativeLayout items_icon_container = new RelativeLayout(
						activity);
				items_icon_container.setId(0x7e9);
				RelativeLayout.LayoutParams items_icon_container_params = new RelativeLayout.LayoutParams(
						ic_w, ic_h);
				items_icon_container_params.addRule(RelativeLayout.CENTER_VERTICAL);
				items_icon_container.setLayoutParams(items_icon_container_params);
				items_icon_container.setBackgroundColor(Color.TRANSPARENT);
				RelativeLayout.LayoutParams items_icon_params = new RelativeLayout.LayoutParams(icon_w,
						icon_h);
				items_icon_params.leftMargin = isLandscape ? (int) (20  * scale_w) : (int) (20  * scale_h);
				items_icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
				// height and ic_h are computed the same way, so this margin works out to 0 and
				// vertical centring comes from the CENTER_VERTICAL rule.
				items_icon_params.topMargin = (int) ((height - ic_h) / 2f);
				items_icon_container.addView(gameIcon, items_icon_params);

				// items_middle
				RelativeLayout relateMiddle = new RelativeLayout(activity);
				relateMiddle.setId(0x198F);
				RelativeLayout.LayoutParams relateMiddleParams = new RelativeLayout.LayoutParams(
						text_w, text_h);
				// The text block starts 120 scaled pixels in, past the icon holder; at factor 1
				// that is 120 against a holder 115 wide.
				relateMiddleParams.leftMargin = isLandscape ? (int) (120 * scale_w) : (int) (120 * scale_h);
				relateMiddle.setLayoutParams(relateMiddleParams);

				// items_middle: app infos
				// app_name
				LinearLayout items_middle = new LinearLayout(activity);
				LinearLayout.LayoutParams items_middle_params = new LinearLayout.LayoutParams(text_w,
						text_h);
				items_middle_params.gravity = Gravity.CENTER_VERTICAL;
				items_middle.setGravity(Gravity.CENTER_VERTICAL);
				items_middle.setLayoutParams(items_middle_params);
				items_middle.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams appNameParams = new LinearLayout.LayoutParams(
						text_w, LayoutParams.WRAP_CONTENT);
				appName = new TextView(activity);
				appName.setLayoutParams(appNameParams);
				appName.setGravity(Gravity.LEFT);
				appName.setSingleLine(true);
				// Long names end in an ellipsis, capped at 350 * scale_w wide in landscape and 250
				// * scale_w in portrait.
				appName.setMaxWidth(isLandscape ? (int) (350  * scale_w) : (int) (250  * scale_w));
				appName.setEllipsize(TruncateAt.END);
				appName.setTextColor(Color.WHITE);
				appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, app_name_h);
				appName.setBackgroundColor(Color.TRANSPARENT);
				
				items_middle.addView(appName);

				shareButton = new RelativeLayout(activity);
				// The share touch area is the icon plus 20 scaled pixels of width and 10 of
				// height, placed right of the text block through its id, so relateMiddle's id must
				// be set before this rule.
				RelativeLayout.LayoutParams items_container_share_params_Botton = new RelativeLayout.LayoutParams((int)(20 * scale_w + share_w), (int)(10 * scale_h + share_h));
				items_container_share_params_Botton.addRule(RelativeLayout.RIGHT_OF, relateMiddle.getId());
				items_container_share_params_Botton.addRule(RelativeLayout.CENTER_VERTICAL);
				shareButton.setLayoutParams(items_container_share_params_Botton);
				
				ImageView shareImage = new ImageView(activity);
				shareImage.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_gamedetail_share"));
				RelativeLayout.LayoutParams shareImageParams = new RelativeLayout.LayoutParams(share_w,share_h);
				shareImageParams.leftMargin = isLandscape ? (int) (20 * scale_w) : (int) (20 * scale_h);
				shareImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
				shareImage.setLayoutParams(shareImageParams);
				
				shareButton.addView(shareImage);
				
				relateMiddle.addView(items_middle);
				// The run button's holder is pinned to the right edge with a 20-pixel scaled
				// margin and centred vertically in the row.
				RelativeLayout runContainer = new RelativeLayout(activity);
				RelativeLayout.LayoutParams items_container_rating_params_Botton = 
						new RelativeLayout.LayoutParams(run_cw,run_ch);
				items_container_rating_params_Botton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				items_container_rating_params_Botton.addRule(RelativeLayout.CENTER_VERTICAL);
				items_container_rating_params_Botton.rightMargin = isLandscape ? (int) (20 * scale_w) : (int) (20 * scale_h);
				runContainer.setGravity(Gravity.CENTER_VERTICAL);
				runContainer.setLayoutParams(items_container_rating_params_Botton);
				
				RelativeLayout.LayoutParams button_params_Botton = 
						new RelativeLayout.LayoutParams(run_w,run_h);

				button_params_Botton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				button_params_Botton.addRule(RelativeLayout.CENTER_VERTICAL);
				
				runButton = new TextView(activity);
				runButton.setLayoutParams(button_params_Botton);
				// A factor above 1 selects the size-28 constant, otherwise size 24, each
				// multiplied by the factor; the same test below picks 2 or 1 as the last
				// getRoundCornerBackground argument.
				if (isLandscape) {
					if (scale_h>1.0f) {
						runButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_28 * scale_h);
					}else{
						runButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_24 * scale_h);
					}
				} else {
					if (scale_w>1.0f) {
						runButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_28 * scale_w);
					}else{
						runButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_24 * scale_w);
					}
				}
				TextPaint tp = runButton.getPaint(); 
				tp.setFakeBoldText(true);
				
				if (isLandscape) {
					if (scale_h > 1.0f) {
						runButton.setBackgroundDrawable(UIUtils
								.getRoundCornerBackground(true, true, true, true,
										10, Color.TRANSPARENT,
										UIUtils.EDIT_TXT_COLOR_GREEN, 2));
					}else{
						runButton.setBackgroundDrawable(UIUtils
								.getRoundCornerBackground(true, true, true, true,
										10, Color.TRANSPARENT,
										UIUtils.EDIT_TXT_COLOR_GREEN, 1));
					}
				} else {
					if (scale_w > 1.0f) {
						runButton.setBackgroundDrawable(UIUtils
								.getRoundCornerBackground(true, true, true, true,
										10, Color.TRANSPARENT,
										UIUtils.EDIT_TXT_COLOR_GREEN, 2));
					}else{
						runButton.setBackgroundDrawable(UIUtils
								.getRoundCornerBackground(true, true, true, true,
										10, Color.TRANSPARENT,
										UIUtils.EDIT_TXT_COLOR_GREEN, 1));
					}
				}
				runButton.setTextColor(Color.WHITE);
				runButton.setGravity(Gravity.CENTER);
				runButton.setText(KNPlatformResource.getInstance().getString(
						activity, "k9_gamelist_app_install"));
				// The install label set here is only a starting value; the bind step below sets
				// the label and click action again on every call.
				runContainer.addView(runButton, button_params_Botton);
				
				itemView.addView(items_icon_container);
				itemView.addView(relateMiddle);
				itemView.addView(shareButton);
				itemView.addView(runContainer);
				itemContainerLayout.addView(itemView, items_container_params);
				gameDetailView.addView(itemContainerLayout);

			}

			// Volley's ImageLoader may call onResponse at once with a null bitmap when the icon is
			// not cached, leaving the icon blank until the download completes; a failed load shows
			// the bundled default icon.
			loader.get(model.getIconUrl(), new ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					gameIcon.setImageBitmap(BitmapFactory.decodeResource(
							activity.getResources(),
							KNPlatformResource.getInstance()
									.getDrawableResourceId(activity, "k9_game_list_default_icon")));
				}

				@Override
				public void onResponse(ImageContainer container, boolean isImmediate) {
					gameIcon.setImageBitmap(container.getBitmap());
				}
			});

			// Refreshed on every call, so a new response updates the name in the header that
			// already exists.
			appName.setText(model.getAppName());

			final Intent intent = new Intent();
			// The run button shows "open" only if some activity answers the action "com.ixnovio.k"
			// plus the app id. For example, app id 123 checks the action "com.ixnovio.k123"; with no
			// match the button offers an install from the Play Store.
			intent.setAction("com.ixnovio.k" + model.getAppId());
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// Checked on each call, so a game installed while this screen is open shows the open
			// label after the next rebuild.
			if (activity.getPackageManager().queryIntentActivities(intent, 0)
					.size() == 0) {

				TextPaint tp = runButton.getPaint(); 
				tp.setFakeBoldText(true);
				runButton.setTextColor(Color.WHITE);
				runButton.setGravity(Gravity.CENTER);
				runButton.setText(KNPlatformResource.getInstance().getString(
						activity, "k9_gamelist_app_install"));
				runButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						FirebaseAnalytics.onEvent(activity, "new_gamelist_install_click", null);
						AppHelper.launchGooglePlayStore(activity,
								model.getAppId());
					}
				});
			} else {

				TextPaint tp = runButton.getPaint(); 
				tp.setFakeBoldText(true);
				runButton.setTextColor(Color.WHITE);
				runButton.setGravity(Gravity.CENTER);
				runButton.setText(KNPlatformResource.getInstance().getString(
						activity, "k9_gamelist_app_open"));
				runButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						FirebaseAnalytics.onEvent(activity, "new_gamelist_open_click", null);
						try {
							// The game can be removed between the check and the tap; the resulting
							// exception shows a long toast instead of ending the activity.
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {

							Toast.makeText(
									activity,
									KNPlatformResource.getInstance()
											.getString(
													activity,
													"k9_gamelist_failed_to_start_activity"),
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}

					}
				});
			}

			// The listener is replaced on every call and reads the model at tap time; each tap
			// builds a new ShareView.
			shareButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FirebaseAnalytics.onEvent(activity, "new_game_share_click", null);
					ThirdShareItem item = new ThirdShareItem();
					item.setShareContent(model.getShareContent());
					item.setShareImageUrl(model.getIconUrl());
					item.setShareTitle(model.getAppName());
					item.setShareUrl("market://details?id="
							+ KNPlatform.getInstance().getConfiguration()
									.getRegion().toString().toLowerCase()
							+ ".ixnovio.k"
							+ model.getAppId()
							+ ".c" 
							+ KNPlatform.getInstance().getChcode());
					ShareView shareView = new ShareView(activity, item);
					shareView.createView();
				}
			});
		}
	}

	/**
	 * Shows the screenshots stacked vertically in a ScrollView; at scale_h 1 each shot is 366 tall
	 * and the scroll area 720 tall in portrait.
	 */
	private void addBanner_portrait(final List<BannerModel> models) {

		int banner_w = (int) (640  * scale_w);
		int banner_h = 0;
		if (isLandscape) {
			banner_h = (int) (680  * scale_h);
		} else {
			banner_h = (int) (720  * scale_h);
		}
		int scroll_w = banner_w;
		int scroll_h = (int) (366  * scale_h);

		// Built once; later calls empty the scroll view and its screenshot layout before adding
		// screenshots again.
		if (banner == null) {

			banner = new RelativeLayout(activity);
			RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
					banner_w, banner_h);
			bannerParams.topMargin = isLandscape ? (int) (270 * scale_h) : (int) (260 * scale_w);
			bannerParams.rightMargin = isLandscape ? 0 : (int)(10 * scale_h);
			scroll = new ScrollView(activity);
			RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
					scroll_w, banner_h);
			scrollLayout = new RelativeLayout(activity);
			banner.addView(scroll, scrollParams);
			gameDetailView.addView(banner, bannerParams);
		} else {
			// The ScrollView is emptied before scrollLayout is added back below, since a
			// ScrollView takes one child and a view cannot be added while it still has a parent.
			scroll.removeAllViews();
			scrollLayout.removeAllViews();
		}

		// With no screenshots the method returns before scrollLayout is re-added, so the scroll
		// area stays empty.
		if (models == null || models.size() == 0) {
			return;
		}else{
			// Each screenshot gets its own LinearLayout holder and an image loaded at the scroll
			// size, with the default image shown when loading fails.
			for (int i = 0; i < models.size(); i++) {
				KLog.e("GameDetailView", ""+i);
				KLog.e("GameDetailView", ""+models.size());
				BannerModel model = models.get(i);

				LinearLayout imageContainer = new LinearLayout(activity);
				final ImageView image = new ImageView(activity);
				image.setScaleType(ScaleType.CENTER_CROP);
				loader.get(model.getThumb(), new ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						image.setImageBitmap(BitmapFactory.decodeResource(
								activity.getResources(),
								KNPlatformResource
										.getInstance()
										.getDrawableResourceId(activity,
												"new_k9_game_detail_default_img")));
					}

					@Override
					public void onResponse(ImageContainer container,
							boolean isImmediate) {

						image.setImageBitmap(container.getBitmap());
					}
				},scroll_w,scroll_h);
	
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
						scroll_w, scroll_h);
				imageParams.leftMargin = isLandscape ? (int) (30 * scale_w) : (int)(10 * scale_h);
				imageParams.rightMargin = isLandscape ? (int) (10 * scale_w) : (int)(40 * scale_h);
				// Stacks shots by top margin: at scale_h 1 the third image (i 2) starts (366 + 10)
				// * 2 = 752 pixels down.
				imageParams.topMargin = (scroll_h + 10) * i; 
				imageContainer.addView(image, imageParams);
				// Every holder spans the full stacked height and starts at the top of
				// scrollLayout, so holders overlap and only the image margins separate the shots;
				// five shots at scale_h 1 make each holder 1880 tall.
				scrollLayout.addView(imageContainer, new LinearLayout.LayoutParams(
						scroll_w, (((scroll_h + 10) * models.size()))));
				
			}
			KLog.e("qwe", "---------------");
			scroll.addView(scrollLayout, new RelativeLayout.LayoutParams(
					scroll_w, banner_h));
		}
	}

	/**
	 * Shows the screenshots as pages of an auto-playing horizontal scroller with a page indicator;
	 * each page is an image with a scaled shadow strip, and the page set is rebuilt from models on
	 * each call.
	 */
	private void addBanner_landscape(final List<BannerModel> models) {

		int banner_w = 0;
		if (isLandscape) {
			banner_w = (int) (898  * scale_w);
		} else {
			banner_w = (int) (width_ - (40  * scale_w));
		}
		int banner_h = (int) (400  * scale_h);
		
		int image_w = 0;
		if (isLandscape) {
			image_w = (int) (918 * scale_w);
		} else {
			image_w = (int) (width_ - (80  * scale_w));
		}
		int image_h = (int) (400  * scale_h);
		
		int indicator_w = 0;
		if (isLandscape) {
			indicator_w = (int) (898  * scale_w);
		} else {
			indicator_w = (int) (width_ - (80  * scale_w));
		}
		int indicator_h = (int) (380  * scale_h);

		// The banner, scroller and indicator are built once and reused; the banner field is shared
		// with the portrait builder.
		if (banner == null) {

			banner = new RelativeLayout(activity);
			RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
					banner_w, banner_h);
			bannerParams.leftMargin = isLandscape ? (int) (20  * scale_w) : 0;
			bannerParams.topMargin = isLandscape ? (int) (270  * scale_h) : (int) (270  * scale_w);
			banner.setId(0x8AE);
			imageScroller = new AutoPlayImageView(activity,"gamedetail", image_w, isLandscape ? (int) (220  * scale_w) : (int) (220  * scale_h));
			imageScroller.setId(0x457);
			RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
					indicator_w, indicator_h);
			indicatorParams.topMargin = isLandscape ? (int) (280  * scale_h) : (int)(280 * scale_w);
			indicator = new IndicatorLinearLayout(activity,scale_w);
			// The scroller reports its page changes to the indicator, so the indicator must exist
			// before this call.
			imageScroller.setObserver(indicator);
			banner.addView(imageScroller, new RelativeLayout.LayoutParams(
					banner_w, banner_h));
			banner.addView(indicator, indicatorParams);
			gameDetailView.addView(banner, bannerParams);
		} else {
			// Only the pages are removed on later calls; scroller and indicator stay attached.
			imageScroller.removeAllViews();
		}
		
		if (models == null || models.size() == 0) {
			return;
		}else{
			
			for (int i = 0; i < models.size(); i++) {

				BannerModel model = models.get(i);
				RelativeLayout layout = new RelativeLayout(activity);
				ImageView imageView = new ImageView(
						activity);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				CustomImageListener listener = new CustomImageListener(
						imageView,KNPlatformResource
						.getInstance()
						.getDrawableResourceId(activity,
								"new_k9_game_detail_default_img"), KNPlatformResource
						.getInstance()
						.getDrawableResourceId(activity,
								"new_k9_game_detail_default_img"), 0);
				// CustomImageListener gets the default image id twice and loads at the page size,
				// so Volley can scale the download to image_w by image_h.
				loader.get(model.getThumb(), listener,image_w,image_h);
	
				RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
						image_w, image_h);
				// Every page but the last gets a right margin: with five shots the first four are
				// followed by 20 scaled pixels.
				if (i != models.size() - 1) {
					imageParams.rightMargin = isLandscape ? (int) (20  * scale_w):(int) (20  * scale_h);
				}
				layout.addView(imageView, imageParams);
				ImageView shadow = new ImageView(activity);
				Bitmap src = null;
				if (isLandscape) {
					src = BitmapFactory.decodeResource(activity.getResources(), KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_banner_shadow_landscape"));
				}else{
					src =BitmapFactory.decodeResource(activity.getResources(), KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_banner_shadow"));
				}
				// The shadow bitmap is decoded from the orientation's resource and resized to the
				// image width by 20 scaled pixels before being wrapped as a drawable.
				Bitmap bitmap = UIUtils.zoomAndRotateImageBySize(src, image_w, isLandscape ? (int) (20  * scale_h) : (int) (20  * scale_w), 0);
				BitmapDrawable shadow_drawable = new BitmapDrawable(bitmap);
				shadow.setImageDrawable(shadow_drawable);
				RelativeLayout.LayoutParams shadow_params = new RelativeLayout.LayoutParams(image_w,isLandscape ? (int) (20  * scale_h) : (int) (20  * scale_w));
				shadow_params.leftMargin = isLandscape ? (int) (20  * scale_w) : (int) (20  * scale_h); 
				shadow_params.topMargin = isLandscape ? (int) (20  * scale_h + image_h) : (int)(20  * scale_w + image_h);	
				layout.addView(shadow, shadow_params);
				imageScroller.addView(layout, new LinearLayout.LayoutParams(
						image_w, image_h));
			}
			// Passes 0 and one less than the page count; the parser always supplies five shots,
			// which gives notifyDraw(0, 4).
			indicator.notifyDraw(0, imageScroller.getChildCount() - 1);
				
			// Auto-play starts only after all pages are added, and not at all when models is empty
			// because of the early return.
			imageScroller.startScroll();
		}
		
		
		
	}

	/**
	 * Builds the scrollable description panel once and refreshes its text on every call.
	 */
	@SuppressLint("NewApi")
	private void initOrResetDetailText() {

		if (desc == null) {

			int text_p = 0;
			if (isLandscape) {
				text_p = (int) (40  * scale_h);
			} else {
				text_p = (int) (15  * scale_w);
			}
			int text_w = 0;
			if (isLandscape) {
				text_w = (int) (930  * scale_w);
			} else {
				text_w = (int) (720  * scale_w);
			}
			int text_h = 0;
			if (isLandscape) {
				// Landscape height leaves 200 scaled pixels: height_ 1000 and scale_h 1.5 give
				// 700; portrait instead uses height_ minus 20 * scale_h plus 30 * scale_w.
				text_h = (int) (height_ - 200 * scale_h);
			} else {
				text_h = (int) (height_ - (20  * scale_h) + 30 * scale_w);
			}
			int text_s = 0;
			if (isLandscape) {
				text_s = (int) (UIUtils.NEW_TEXT_SIZE_19 * scale_w);
			} else {
				text_s = (int) (UIUtils.NEW_TEXT_SIZE_19 * scale_h);
			}

			textDesLayout = new RelativeLayout(
					activity);
			RelativeLayout.LayoutParams textDesParams = new RelativeLayout.LayoutParams(
					text_w, text_h);
			textDesParams.leftMargin = 0;
			textDesParams.topMargin = isLandscape ? (int) (260 * scale_h) : (int) (245 * scale_w);

			RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
					text_w, text_h);

			desc = new TextView(activity);
			desc.setBackgroundColor(Color.TRANSPARENT);
			desc.setTextColor(UIUtils.BG_LINE);
			desc.setGravity(Gravity.LEFT|Gravity.TOP);
			desc.setPadding(text_p, text_p, text_p, text_p);
			desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_s);
				// The movement method lets a long description scroll inside the fixed-height
				// TextView without a ScrollView.
				desc.setLineSpacing(0.0f, 1.2f);
				desc.setMovementMethod(ScrollingMovementMethod
						.getInstance());
			textDesLayout.addView(desc,descParams);
			gameDetailView.addView(textDesLayout, textDesParams);
		}
		// An empty description keeps whatever text the panel already shows.
		if (!TextUtils.isEmpty(model.getDesc())) {
			desc.setText(model.getDesc());
		}
	}

	/**
	 * Builds the tab row that switches between the screenshot, description and rating panels, with
	 * divider lines above and below it.
	 */
	private void addDivider() {
		
		// Built once, keyed on descriptionLayout; the three click listeners below are reattached
		// on every call.
		if (descriptionLayout == null) {

			int indicator_w = width_;
			int indicator_h = 0;
			if (isLandscape) {
				indicator_h = (int) (62  * scale_h);
			} else {
				indicator_h = (int) (62  * scale_w);
			}
			
			int divider_w_Botton = width_;
			int divider_h_botton = 1;
			
			LinearLayout divide_line_Botton = new LinearLayout(activity);
			divide_line_Botton.setId(0x0A1B);
			divide_line_Botton.setBackgroundColor(UIUtils.BG_LINE);
			RelativeLayout.LayoutParams divide_line_Botton_params = new RelativeLayout.LayoutParams(divider_w_Botton, divider_h_botton);
			divide_line_Botton_params.leftMargin = 0;
			divide_line_Botton_params.topMargin = isLandscape ? (int) (188 * scale_h) : (int)(188 * scale_w);
			gameDetailView.addView(divide_line_Botton, divide_line_Botton_params);
			
			RelativeLayout descriptionLayout_Botton_Outside = new RelativeLayout(activity);
			RelativeLayout.LayoutParams descriptionLayout_Botton_Outside_Params = new RelativeLayout.LayoutParams(indicator_w, indicator_h);
			descriptionLayout_Botton_Outside_Params.topMargin = isLandscape ? (int) (188 * scale_h) : (int)(188 * scale_w);
			descriptionLayout_Botton_Outside.setLayoutParams(descriptionLayout_Botton_Outside_Params);
			
			LinearLayout descriptionLayout_Botton = new LinearLayout(activity);
			LinearLayout.LayoutParams descriptionLayout_Botton_Params = new LinearLayout.LayoutParams(indicator_w, indicator_h);
			descriptionLayout_Botton_Params.topMargin = isLandscape ? (int) (188 * scale_h) : (int)(188 * scale_w);
			descriptionLayout_Botton.setOrientation(LinearLayout.HORIZONTAL);
			
			screenShotLayout = new LinearLayout(activity);
			LinearLayout.LayoutParams screenShotParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, indicator_h);
			// Each tab has weight 1 in the horizontal row, so the three tabs share the row width
			// equally.
			screenShotParams.weight = 1.0f;
			screenShotParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			screenShotLayout.setGravity(Gravity.CENTER);
			screenShotLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_gamedetail_indicator_shadow"));
			screenShotLayout.setLayoutParams(screenShotParams);
			screenShotText = new TextView(activity);
			screenShotText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((isLandscape ? scale_h : scale_w) * 24));
			// getStringResourceId returns an id, and setText(int) resolves it to the localized
			// string.
			screenShotText.setText(KNPlatformResource
					.getInstance().getStringResourceId(activity,
							"k9_gamedetail_screenshot"));
			screenShotText.setTextColor(Color.WHITE);
			screenShotText.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams screenShotTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			screenShotTextParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL; 
			screenShotText.setLayoutParams(screenShotTextParams);
			screenShotLayout.addView(screenShotText);
				
			descriptionLayout = new LinearLayout(activity);
			LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, indicator_h);
			descriptionParams.weight = 1.0f; 
			descriptionParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			descriptionLayout.setGravity(Gravity.CENTER);
			descriptionLayout.setLayoutParams(descriptionParams);
					
			descriptionText = new TextView(activity);
			descriptionText.setText(KNPlatformResource
					.getInstance().getStringResourceId(activity,
							"k9_gamedetail_description"));
			descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((isLandscape ? scale_h : scale_w) * 20));
			descriptionText.setTextColor(UIUtils.BG_LINE);
			descriptionText.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams descriptionTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			descriptionTextParams.gravity = Gravity.CENTER_VERTICAL; 
			descriptionText.setLayoutParams(descriptionTextParams);
			descriptionLayout.addView(descriptionText);
			
			ratingLayout = new LinearLayout(activity);
			LinearLayout.LayoutParams ratingLayout_Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, indicator_h);
			ratingLayout_Params.weight = 1.0f;
			ratingLayout_Params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			ratingLayout.setGravity(Gravity.CENTER);
			ratingLayout.setLayoutParams(ratingLayout_Params);
			ratingText = new TextView(activity);
			LinearLayout.LayoutParams ratingTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ratingTextParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL; 
			ratingText.setText(KNPlatformResource
					.getInstance().getStringResourceId(activity,
							"k9_gamedetail_rating"));
			ratingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((isLandscape ? scale_h : scale_w) * 20));
			ratingText.setTextColor(UIUtils.BG_LINE);
			ratingText.setGravity(Gravity.CENTER);
			ratingText.setLayoutParams(ratingTextParams);
			ratingLayout.addView(ratingText);
			
			descriptionLayout_Botton.addView(screenShotLayout);
			descriptionLayout_Botton.addView(descriptionLayout);
			descriptionLayout_Botton.addView(ratingLayout);
			descriptionLayout_Botton_Outside.addView(descriptionLayout_Botton, descriptionLayout_Botton_Params);
			gameDetailView.addView(descriptionLayout_Botton_Outside);
			
			// The second line at 250 scaled pixels sits where the tab row ends, since that row
			// starts at 188 and is 62 tall.
			divide_line_Botton = new LinearLayout(activity);
			divide_line_Botton.setBackgroundColor(UIUtils.BG_LINE);
			divide_line_Botton_params = new RelativeLayout.LayoutParams(
					divider_w_Botton, divider_h_botton);
			divide_line_Botton_params.leftMargin = 0;
			divide_line_Botton_params.topMargin = (int) ((isLandscape ? scale_h : scale_w) * 250);
			gameDetailView.addView(divide_line_Botton,
					divide_line_Botton_params);
			
			// The initial state matches the screenshot tab's styling above: its shadow background
			// and size 24 text, with only the banner panel visible.
			banner.setVisibility(View.VISIBLE);
			textDesLayout.setVisibility(View.GONE);
			googleRatingLayout.setVisibility(View.GONE);
		}
		
		// Each tab handler restyles all three tabs, giving the chosen one the shadow background,
		// size 24 and white text and the others a transparent background, size 20 and BG_LINE
		// text, then shows exactly one panel; this one shows the banner.
		screenShotLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenShotLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_gamedetail_indicator_shadow"));
				descriptionLayout.setBackgroundColor(Color.TRANSPARENT);
				ratingLayout.setBackgroundColor(Color.TRANSPARENT);

				screenShotText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((isLandscape ? scale_h : scale_w) * 24));
				descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((isLandscape ? scale_h : scale_w) * 20));
				ratingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((isLandscape ? scale_h : scale_w) * 20));
				screenShotText.setTextColor(Color.WHITE);
				descriptionText.setTextColor(UIUtils.BG_LINE);
				ratingText.setTextColor(UIUtils.BG_LINE);
				
				banner.setVisibility(View.VISIBLE);
				textDesLayout.setVisibility(View.GONE);
				googleRatingLayout.setVisibility(View.GONE);
			}
		});
		
		// Selects the description tab and shows only textDesLayout.
		descriptionLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenShotLayout.setBackgroundColor(Color.TRANSPARENT);
				descriptionLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_gamedetail_indicator_shadow"));
				ratingLayout.setBackgroundColor(Color.TRANSPARENT);
				
				screenShotText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((isLandscape ? scale_h : scale_w) * 20));
				descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((isLandscape ? scale_h : scale_w) * 24));
				ratingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((isLandscape ? scale_h : scale_w) * 20));
				screenShotText.setTextColor(UIUtils.BG_LINE);
				descriptionText.setTextColor(Color.WHITE);
				ratingText.setTextColor(UIUtils.BG_LINE);
				
				banner.setVisibility(View.GONE);
				textDesLayout.setVisibility(View.VISIBLE);
				googleRatingLayout.setVisibility(View.GONE);
			}
		});
		
		// Selects the rating tab and shows only googleRatingLayout.
		ratingLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenShotLayout.setBackgroundColor(Color.TRANSPARENT);
				descriptionLayout.setBackgroundColor(Color.TRANSPARENT);
				ratingLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_gamedetail_indicator_shadow"));
				
				screenShotText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((isLandscape ? scale_h : scale_w) * 20));
				descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((isLandscape ? scale_h : scale_w) * 20));
				ratingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((isLandscape ? scale_h : scale_w) * 24));
				screenShotText.setTextColor(UIUtils.BG_LINE);
				descriptionText.setTextColor(UIUtils.BG_LINE);
				ratingText.setTextColor(Color.WHITE);
				
				banner.setVisibility(View.GONE);
				textDesLayout.setVisibility(View.GONE);
				googleRatingLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Offers a retry after a failed request: a dialog whose second button repeats getGameDetail
	 * while a model exists, otherwise a full-screen retry layout that replaces frameBound's
	 * contents.
	 */
	private void showRetryView() {
		
		handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
		
			if (model != null) {
				
				String button1 = KNPlatformResource
						.getInstance()
						.getString(
								activity,
								"k9_common_dialog_cancel_text");
				String button2 = KNPlatformResource
						.getInstance()
						.getString(
								activity,
								"k9_common_dialog_retry_text");
				String button3 = KNPlatformResource
						.getInstance()
						.getString(
								activity,
								"k9_common_dialog_retry_text");
				String msg=KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
				
				try {
					// The second button reruns getGameDetail; an exception thrown while creating
					// or showing the dialog is printed rather than propagated.
					new CommonDialog(activity,button1,button2,msg,true){
					
						@Override
						public void onSecond() {
							getGameDetail();
						}}.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			// The retry layout is built once and reused; a later showGameDetailView swaps the
			// detail view back in.
			if (retryView != null) {

				frameBound.removeAllViews();
				frameBound.addView(retryView, retryViewParams);
			} else {

				int width = 0;
				width = width_;

				int height = 0;
				if (isLandscape) {
					height = (int) (540  * scale_h);
				} else {
					height = (int) (936  * scale_h);
				}

				int retry_w = 0;
				if (isLandscape) {
					retry_w = (int) (100  * scale_h);
				} else {
					retry_w = (int) (100  * scale_w);
				}
				int retry_h = retry_w;
				int text_w = width_;
				int text_h = 0;
				if (isLandscape) {
					// The text area ends where the retry button begins: landscape with scale_h 1
					// and a 100-pixel button gives 270 - 50 = 220.
					text_h = (int) (270  * scale_h - (retry_h / 2));
				} else {
					text_h = (int) (468  * scale_h - (retry_h / 2));
				}

				int word_s = 0;
				if (isLandscape) {
					word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h);
				} else {
					word_s = (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
				}

				int word_p = 0;
				if (isLandscape) {
					word_p = (int) (40  * scale_h);
				} else {
					word_p = (int) (40  * scale_w);
				}
				retryView = new RelativeLayout(activity);
				retryViewParams = new RelativeLayout.LayoutParams(width, height);
				retryViewParams.leftMargin = 0;
				retryViewParams.topMargin = 0;

				ImageView retryButton = new ImageView(activity);
				Integer[] resIds = new Integer[3];
				resIds[0] = KNPlatformResource.getInstance()
						.getDrawableResourceId(activity,
								"new_k9_dashboard_retry_button");
				resIds[1] = KNPlatformResource.getInstance()
						.getDrawableResourceId(activity,
								"new_k9_dashboard_retry_button_pressed");
				resIds[2] = KNPlatformResource.getInstance()
						.getDrawableResourceId(activity,
								"new_k9_dashboard_retry_button_pressed");
				StatefulView statefulView = new StatefulView(
						activity);
				Drawable drawable = statefulView.setbg(resIds, retry_w, retry_h);
				retryButton.setBackgroundDrawable(drawable);
				RelativeLayout.LayoutParams retryButtonParams = new RelativeLayout.LayoutParams(
						retry_w, retry_h);
				// Centres the button horizontally: width_ 1080 and a 100-pixel button give a left
				// margin of 490.
				retryButtonParams.leftMargin = (int) ((width_  - retry_w) / 2f);
				// Centres the button on 270 scaled pixels in landscape and 468 in portrait by
				// subtracting half its height.
				retryButtonParams.topMargin = isLandscape ? (int) (270  * scale_h
						- (retry_h / 2)) : (int) (468  * scale_h
						- (retry_h / 2));

				retryView.addView(retryButton, retryButtonParams);

				// create text view.
				retryText = new TextView(activity);
				String retryMessage = KNPlatformResource.getInstance().getString(
						activity, "k9_retry_by_network_error");

				retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_s);
				retryText.setTextColor(UIUtils.TEXT_COLOR);

				// Bottom gravity plus bottom padding keeps the message just above the button.
				retryText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				retryText.setPadding(0, 0, 0, word_p);
				RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(
						text_w, text_h);
				retryTextParams.leftMargin = 0;
				retryTextParams.topMargin = 0;
				retryView.addView(retryText, retryTextParams);

				frameBound.removeAllViews();
				frameBound.addView(retryView, retryViewParams);

				// Tapping the button reruns the request, which shows the progress indicator again.
				retryButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						getGameDetail();
					}
				});

			} 
		}

	/**
	 * Reached from network errors and from unparsable responses; showRetryView sends
	 * HIDE_PROGRESS_DIALOG as well, so the handler gets it twice on this path.
	 */
	public void dispatchGameDetailRequestError() {
		handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
		showRetryView();
	}

	/**
	 * Each call builds a fresh request from the stored user id and token, and adds it to the shared
	 * queue.
	 */
	public void getGameDetail() {

		GameDetailRequestModel requestModel = new GameDetailRequestModel();
		requestModel.setBasicParams();
		// User id and token fall back to empty strings when not stored.
		String uid = PreferenceUtils
				.loadString(activity, "user_id", "");
		String token = PreferenceUtils
				.loadString(activity, "login_token", "");
		requestModel.setGid(appId);
		requestModel.setUid(uid);
		requestModel.setToken(token);
		
		// SHOW_PROGRESS_DIALOG marks the start of a request; a later HIDE_PROGRESS_DIALOG follows
		// on each completion path.
		handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);

		KLog.d(TAG, requestModel.toUrl());

		// Any Volley error, including a timeout or a non-success status, goes to the retry path.
		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {


				dispatchGameDetailRequestError();
				KLog.w(TAG, error.toString());
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(
				requestModel.toUrl(),
				params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						KLog.d(TAG, response.toString());

						// An identical body to the cached one skips re-rendering entirely; only
						// the handler gets HIDE_PROGRESS_DIALOG, so every finished request still sends
						// it after the SHOW_PROGRESS_DIALOG sent at the start.
						if (localGameDetailResponse.equals(response.toString())) {

							handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
							// nothing changed
						} else {
							int error = response.optInt("error");
							// Codes 1 to 19 show the server message and log the user out when the
							// dialog's callback fires; for example error 5 does so, while 0 or 20
							// go on to parsing.
							if (error > 0 && error < 20) {
								String msg = response.optString("msg");
								handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
								CommonDialog.onErrorCodeWithCallback(
										activity,
										msg,
										new CommonDialog.CommonDialogCallback() {

											@Override
											public void callback() {

												LoginController.getInstance()
														.logout(activity, handler);
											}
										}, false);
							} else {
								// A body without a usable "game" object parses to null and is
								// treated like a network failure.
								GameDetailModel model = parseGameDetailResponse(response);
								if (model == null) {
									// error
									dispatchGameDetailRequestError();
								} else {
									// Saves the new body and updates the comparison string before
									// rebuilding, so an identical later response skips the
									// rebuild.
									PreferenceUtils
					        		.saveString(activity, new GameDetailRequestModel().getPath(), response.toString());
									localGameDetailResponse = response.toString();
									handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
									GameDetailView.this.model = model;
									// setViews refreshes sections from the new model, then
									// showGameDetailView puts the detail view back into frameBound
									// in place of a retry view.
									setViews();
									showGameDetailView();
								}
							}
						}
					}
				}, errorListener);
		// The tag lets the search handler cancel this screen's pending request with cancelAll.
		request.setTag(this);
		RequestQueue mQueue = VolleyQueue.get(
				KNPlatform.getInstance().getRootActivity()
						.getApplicationContext());
		mQueue.add(request);
		mQueue.start();

	}
	/**
	 * Returns a model built from the "game" object, or null when that object is missing or any
	 * required key is absent.
	 */
	private GameDetailModel parseGameDetailResponse(JSONObject response){
		
		try {
			if (response.has("game")) {
				
				JSONObject game = response.getJSONObject("game");
				// icon, des, name, app_id, user_num and pic1 to pic5 are read with getters that
				// throw on a missing key, so one absent key yields null.
				String icon = game.getString("icon");
				String desc = game.getString("des");
				String appName = game.getString("name");
				String appId = game.getString("app_id");
				// share_content is optional; optString gives the empty string when it is missing,
				// which is replaced by a fixed message.
				String shareContent = game.optString("share_content");
				if(shareContent.isEmpty()){
					shareContent = "so great game!";
				}
				GameDetailModel model = new GameDetailModel();
				model.setAppId(appId);
				model.setAppName(appName);
				model.setDesc(desc);
				model.setIconUrl(icon);
				model.setShareContent(shareContent);
				model.setPlayers(game.getLong("user_num"));
				// screenshots are sent as pic1 .. pic5
				List<BannerModel> list = new ArrayList<BannerModel>();
				for (int i = 1; i < 6; i++) {
					BannerModel banner = new BannerModel();
					// The banner keeps a reference to the loader, which is still null while the
					// constructor parses the cache.
					banner.setLoader(loader);
					banner.setThumb(game.getString("pic" + i));
					list.add(banner);
				}
				model.setBanners(list);
				return model;
			}else{
				return null;
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return null;
		
	}

	/**
	 * Builds the auto-complete search box offering the cached game names; picking a name replaces
	 * this screen with one for that game.
	 */
	private void createSearchView() {

		// search layout
		int field_h = 0;
		if (isLandscape) {
			field_h = (int) (60  * scale_h);
		} else {
			field_h = (int) (45  * scale_w);
		}

		int image_w = 0;
		if (isLandscape) {
			image_w = (int) (31  * scale_w);
		} else {
			image_w = (int) (31  * scale_h);
		}
		int image_h = 0;
		if (isLandscape) {
			image_h = (int) (31  * scale_h);
		} else {
			image_h = (int) (31  * scale_h);
		}

		
		// The field spans the width between the margins and is 60 scaled pixels tall in landscape,
		// 45 in portrait.
		LayoutParams textParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, field_h);
		int leftMargin;
		if (isLandscape) {
			leftMargin = (int) (150  * scale_w);
		} else {
			leftMargin = (int) (125  * scale_w);
		}
		int rightMargin;
		if (isLandscape) {
			rightMargin = (int) (30  * scale_w);
		}else{
			rightMargin = (int) (30  * scale_w);
		}
		
			textParams.leftMargin = leftMargin;
			textParams.rightMargin = rightMargin;
			textParams.topMargin = isLandscape ? (int) (4  * scale_h) : (int)(5 * scale_h);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		final AutoCompleteTextView textField = new AutoCompleteTextView(activity);
		textField.setId(0xddb);
		textField.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_cstool_message_box"));
		textField.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		textField.setSingleLine(false);
		textField.setHorizontallyScrolling(false);
		// The drop-down is inset by the offset on both sides: width_ 1280 at factor 1 in landscape
		// gives 1280 - 150 - 30 - 12 = 1088.
		int horizontalOffset = (int) ( 6 * (isLandscape ? scale_h : scale_w));
		textField.setDropDownHorizontalOffset(horizontalOffset);
		textField.setDropDownVerticalOffset(0);
		textField.setDropDownWidth(width_ - leftMargin - rightMargin - horizontalOffset * 2);
		textField.setDropDownVerticalOffset(0);
		textField.setDropDownBackgroundDrawable(new ColorDrawable(UIUtils.SEARCH_DROPDOWN_COLOR));
		// A threshold of 1 makes suggestions appear after the first typed character.
		textField.setThreshold(1);
		textField.setScrollContainer(true);
		textField.setEllipsize(TruncateAt.END);
		textField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textField.setTextColor(Color.WHITE);
		textField.setIncludeFontPadding(false);
		textField.setPadding((int)((isLandscape ? scale_h : scale_w) * 10), 0, (int)((isLandscape ? scale_h : scale_w) * 10), 0);
		Drawable clearTextDrawable = KNPlatformResource.getInstance()
				.getDrawable(activity, "new_k9_gamelist_search_icon");
		clearTextDrawable.setBounds(0, 0, image_w, image_h);
		textField.setCompoundDrawables(clearTextDrawable, null, null, null);
		textField.setCompoundDrawablePadding((int) ((isLandscape ? scale_h : scale_w) * 10));
		textField.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.MEDIUM_TEXT_SIZE * scale_h));
		textField.setThreshold(1);
	 
		// Suggestions come from the cached list loaded in the constructor; an empty list gives an
		// adapter with no names.
		String[] appNames = new String[gameListModels.size()];
		ArrayList<String> nameList = new ArrayList<String>();
		for (int i = 0; i < gameListModels.size(); i++) {
			appNames[i] = gameListModels.get(i).getAppName();
			nameList.add(gameListModels.get(i).getAppName());
		}
		SearchListAdapter searchAdapter = new SearchListAdapter(activity, nameList);
		textField.setAdapter(searchAdapter);
		textField.setOnItemClickListener(new OnItemClickListener() {

			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Picking a suggestion drops this screen's views and its running request, and pushes
				// a fresh detail screen built for the chosen game's app id.
				VolleyQueue.get(activity.getApplicationContext()).cancelAll(GameDetailView.this);
				gameDetailView.removeAllViews();
				frameBound.removeAllViews();
				gameDetailView = null;
				frameBound = null;
				String selected = (String) parent.getItemAtPosition(position);
				textField.setText("");
				int pos = 0;
				// The scan keeps the last matching index, so duplicate names resolve to the later
				// game and an unmatched name falls back to the first.
				for (int i = 0; i < gameListModels.size(); i++) {
					KLog.d(TAG, "appName:"+gameListModels.get(i).getAppName());
					if (gameListModels.get(i).getAppName().equals(selected)) {
						KLog.e(TAG, ""+pos);
						pos=i;
					}
				}
				GameListModel model = gameListModels.get(pos);
				KLog.d(TAG,"appid: "+ model.getAppId() + "====" + model.getAppName());
				FirebaseAnalytics.onEvent(activity, "new_gamelist_item_click", null);
				String appid = model.getAppId();
				// The new view is built and handed to the activity; this instance's views were
				// already detached above.
				GameDetailView detailView = new GameDetailView(activity, handler, appid);
				detailView.createView();
				activity.forward(detailView.getFrameBound());
			}
		});
		textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Next, Done and Search actions hide the keyboard and consume the event; other
		        // actions fall through to default handling.
		        if (actionId == EditorInfo.IME_ACTION_NEXT
		                || actionId == EditorInfo.IME_ACTION_DONE ||
		                actionId == EditorInfo.IME_ACTION_SEARCH) {
		            InputMethodManager imm = (InputMethodManager) v.getContext()
		                    .getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		            return true;
		        }
		        return false;
		    }
		});
		gameDetailView.addView(textField, textParams);
		
	}
	
	/**
	 * Builds a read-only five-star RatingBar whose layers are drawn from one star bitmap tiled
	 * across the bar.
	 */
	private RatingBar createRatingBar(int rate){

		RatingBar rating = new RatingBar(activity);
		// RatingBar looks its layers up by these three ids, so each layer of the LayerDrawable is
		// given one.
		int[] requiredIds = { android.R.id.background,
				android.R.id.secondaryProgress, android.R.id.progress };
		float[] roundedCorners = { 5, 5, 5, 5, 5, 5, 5, 5 };
		BitmapShader bitmapShader;
		LayerDrawable ld;
		Bitmap bitmap_select = null;
		bitmap_select = BitmapFactory
				.decodeResource(
						activity.getResources(),
						activity.getResources().getIdentifier(
								"k9_dashboard_gamelist_rate_select",
								"drawable",
								activity.getPackageName()));

		// Five star widths wide and one star tall, so the repeating shader fits exactly five
		// stars.
		LinearLayout.LayoutParams ratingBarParams = new LinearLayout.LayoutParams(
				bitmap_select.getWidth() * 5, bitmap_select.getHeight());
		rating.setEnabled(false);
		rating.setClickable(false);
		rating.setLayoutParams(ratingBarParams);

		Drawable[] pieces = new Drawable[3];
		for (int i = 0; i < 3; ++i) {
			ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(
					roundedCorners, null, null));
			// REPEAT tiles the star horizontally and CLAMP stops vertical tiling.
			bitmapShader = new BitmapShader(bitmap_select, Shader.TileMode.REPEAT,
					Shader.TileMode.CLAMP);
			sd.getPaint().setShader(bitmapShader);
			ClipDrawable cd = new ClipDrawable(sd, Gravity.LEFT,
					ClipDrawable.HORIZONTAL);
			// The background layer is the full shape; the two progress layers are clip drawables
			// revealed from the left as the level rises.
			if (i == 0) {
				pieces[i] = sd;
			} else {
				pieces[i] = cd;
			}
		}
		ld = new LayerDrawable(pieces);
		for (int i = 0; i < 3; ++i) {
			ld.setId(i, requiredIds[i]);
		}
		rating.setProgressDrawable(ld);
		return rating;
	}
	/**
	 * Returns the game entries from a list response, an empty list when count is 0, or null when
	 * the response carries an error or is malformed.
	 */
	public List<GameListModel> parseGameListResponse(JSONObject response){

		List<GameListModel> gameListModels = null;
		try {
			
			
			// A missing error key or any non-zero code rejects the whole response.
			if (!response.has("error")
					|| response.optInt("error") != 0) {
				// error
				return gameListModels;
			}
			
			
			if(!response.has("game")){
				return gameListModels;
			}
			JSONObject game = response.getJSONObject("game");
			// The list sits under "game" inside the outer "game" object; without the inner key the
			// result is null.
			if(!game.has("game")){
				return gameListModels;
			}
			gameListModels = new ArrayList<GameListModel>();
			// count is read as a string and parsed; "0" yields an empty list without reading the
			// array.
			int count = Integer
					.parseInt(game.optString("count"));
			if (count != 0) {

				JSONArray array = game
						.getJSONArray("game");
				for (int i = 0; i < array.length(); i++) {

					JSONObject obj = array
							.getJSONObject(i);

					GameListModel model = new GameListModel();
					
					// One entry missing icon, app_id or name rejects the whole list with null;
					// app_rate and des are optional, but a missing user_num throws and also yields
					// null.
					if (obj.has("icon")
							&& obj.has("app_id")
							&& obj.has("name")) {
						model.setAppRate(obj.optInt("app_rate"));
						model.setDes(obj.optString("des"));
						model.setUrl(obj.getString("icon"));
						model.setAppId(obj
								.getString("app_id"));
						model.setAppName(obj
								.getString("name"));
						model.setUser_num(obj
								.getLong("user_num"));
						
						gameListModels.add(model);
					}else {
						return null;
					}

				}
			}else{
				gameListModels.clear();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return gameListModels;
}
	/**
	 * Builds the rating panel once: a centred button holding the Google icon and a label, which
	 * opens the Play Store page for the current app id.
	 */
	private void addGoogleRating(){
		
		if (googleRatingLayout == null) {
			int google_icon_w = 0;
			int google_icon_h = 0;
			int google_text_w = 0;
			int google_text_h = 0;
			int google_button_w = 0;
			int google_button_h = 0;
			int google_layout_rating_w = 0;
			if (isLandscape) {
				google_button_w = (int) (622 * scale_w);
			} else {
				google_button_w = (int) (622 * scale_h);
			}
			if (isLandscape) {
				google_button_h = (int) (124 * scale_h);
			} else {
				google_button_h = (int) (124 * scale_w);
			}
			if (isLandscape) {
				google_text_w = (int) (930 * scale_w);
			} else {
				// In landscape the panel is 930 scaled pixels wide; in portrait it is width_ less
				// 40, with height_ less 200 scaled pixels in both.
				google_text_w = (int) (width_ - 40 * scale_w);
			}
			if (isLandscape) {
				google_text_h = (int) (height_ - (200 * scale_h));
			} else {
				google_text_h = (int) (height_ - (200 * scale_w));
			}
			if (isLandscape) {
				google_icon_w = (int) (66 * scale_w);
			} else {
				google_icon_w = (int) (66 * scale_h);
			}
			if (isLandscape) {
				google_icon_h = (int) (75 * scale_h);
			} else {
				google_icon_h = (int) (75 * scale_w);
			}
			if (isLandscape) {
				google_layout_rating_w = (int) (770 * scale_w);
			} else {
				google_layout_rating_w = (int) (770 * scale_h);
			}
			googleRatingLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams googleRatingLayoutParams = new RelativeLayout.LayoutParams(
					google_text_w, google_text_h);
			googleRatingLayoutParams.topMargin = isLandscape ? (int) (300 * scale_h)
					: (int) (300 * scale_w);
			googleRatingLayoutParams.leftMargin = isLandscape ? 0 : (int) (20 * scale_w);
			
			RelativeLayout.LayoutParams googleRatingLayout_Button_Params = new RelativeLayout.LayoutParams(
					google_button_w, google_button_h);
			// The button sits centred in the panel, with the icon 58 and the label area 160 scaled
			// pixels in from its left edge.
			googleRatingLayout_Button_Params.addRule(RelativeLayout.CENTER_IN_PARENT);
			RelativeLayout googleRatingLayout_Button = new RelativeLayout(activity);
			googleRatingLayout_Button.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_gamedetail_google_background"));
			googleRatingLayout_Button.setLayoutParams(googleRatingLayout_Button_Params);
			
			RelativeLayout googleRatingLayout_Icon = new RelativeLayout(activity);
			googleRatingLayout_Icon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_gamedetail_google"));
			RelativeLayout.LayoutParams googleRatingLayout_Icon_Params = new RelativeLayout.LayoutParams(
					google_icon_w, google_icon_h);
			googleRatingLayout_Icon_Params.addRule(RelativeLayout.CENTER_VERTICAL);
			googleRatingLayout_Icon_Params.leftMargin = isLandscape ? (int)(58 * scale_w) : (int)(58 * scale_h);
			googleRatingLayout_Icon.setLayoutParams(googleRatingLayout_Icon_Params);
			
			RelativeLayout googleRatingLayout_Rating = new RelativeLayout(activity);
			RelativeLayout.LayoutParams googleRatingLayout_Rating_Params = new RelativeLayout.LayoutParams(
					google_layout_rating_w, google_text_h);
			googleRatingLayout_Rating_Params.leftMargin = isLandscape ? (int)(160 * scale_w) : (int)(160 * scale_h);
			googleRatingLayout_Rating.setLayoutParams(googleRatingLayout_Rating_Params);
			
			TextView goto_google_button = new TextView(activity);
			goto_google_button.setText(KNPlatformResource.getInstance().getString(activity, "k9_gamedetail_gotogoogle"));
			goto_google_button.setTextColor(Color.WHITE);
			goto_google_button.getPaint().setFakeBoldText(true);
			goto_google_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * scale_h));
			RelativeLayout.LayoutParams goto_google_button_Params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			goto_google_button_Params.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			googleRatingLayout_Rating.addView(goto_google_button, goto_google_button_Params);
			googleRatingLayout_Button.addView(googleRatingLayout_Rating);
			// Reads the model at tap time, so the link follows the latest parsed app id.
			googleRatingLayout_Button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppHelper.launchGooglePlayStore(activity,
							model.getAppId());
					FirebaseAnalytics.onEvent(activity, "new_enter_game_rating", null);
				}
			});
			
			googleRatingLayout_Button.addView(googleRatingLayout_Icon);
			googleRatingLayout.addView(googleRatingLayout_Button);
			gameDetailView.addView(googleRatingLayout,googleRatingLayoutParams);
			
		}
	}
		
	
	
}
