/*
 * Builds and runs the dashboard's profile screen: it loads a cached profile JSON from preferences,
 * shows it as a list of rows, then replaces it with a fresh server response. The constructor calls
 * initModels, which parses the cache into the shared template model and starts the Volley profile
 * request; createView then builds a title bar over a content area that switches between the
 * profile ListView and a retry view. parseProfileResponse fills the template, and getProfileModels
 * clones it into eight rows in a fixed order that updateView reads by index. createView must run
 * before updateView, updateBalance or mHandler messages, because they use the list and adapter it
 * creates.
 */
package com.ixnovio.platform.dashboard.profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNInitConfiguration.KNPlatformServerMode;
import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.GameListModel;
import com.ixnovio.platform.dashboard.profile.ProfileModel.PROFILE_ITEM;
import com.ixnovio.platform.dashboard.profile.secondary.EffectEditModel;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.EffectInfoModel;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.dashboard.profile.secondary.EditDialogView;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CommonDialog.CommonDialogCallback;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.login.infoupload.InfoUploadModel.GENDER;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile view respresent profile of the current account
 * 
 */
public class ProfileView {

	private static final String TAG = "ProfileView";

	/**
	 * getProfileModels picks one of these from three inputs: the server mode (PRODUCTION or not),
	 * whether chargeMode is 1, and whether the account is weak.
	 */
	public static enum TYPE {
		SANDBOX_WEAKACCOUNT_DIRECTCHARGE,
		SANDBOX_WEAKACCOUNT,
		SANDBOX_DIRECTCHARGE,
		SANDBOX,
		PRODUCTION_WEAKACCOUNT_DIRECTCHARGE,
		PRODUCTION_WEAKACCOUNT,
		PRODUCTION_DIRECTCHARGE,
		PRODUCTION,
	}
	
	/**
	 * The outer vertical column that createView builds and getFrameBound hands to the activity.
	 */
	private KNPlatformDashboardActivity activity;
	private LinearLayout frameBound;
	/**
	 * The displayed rows. This one list instance is passed to the adapter and refilled in place
	 * after each successful response, and updateView reads its entries by fixed index.
	 */
	private List<ProfileModel> models;
	/**
	 * The single parsed profile. parseProfileResponse writes into it, and getModel clones it once
	 * per row, so later changes to it only reach the screen after the rows are rebuilt.
	 */
	private ProfileModel model;
	private ProfileItemAdapter profileItemAdapter;
	private ListView profileItemList;
	/**
	 * Kept so that showProfileView can put the same list back into the content area after the
	 * retry view has replaced it.
	 */
	private RelativeLayout.LayoutParams prifileListParams;

	private RelativeLayout retryView;
	private TextView retryText;
	private RelativeLayout.LayoutParams retryViewParams;
	/**
	 * The content area under the title. It holds either the profile list or the retry view, and
	 * each switch removes all of its children first.
	 */
	private RelativeLayout frameBound_;
	private Handler handler;

	private boolean isLandscape;
	/**
	 * Content size and design-to-pixel scale factors, read once from the activity. Sizes below are
	 * design units times a scale, e.g. 79 * 1.5 = 118 px.
	 */
	private int width_, height_;
	private float scale_w, scale_h;
	private boolean isWeakAccount;

	/**
	 * localProfileResponse holds the last accepted raw response text, which getProfile compares
	 * with each new response. localEffect holds the effect name as stored in preferences.
	 */
	private String localProfileResponse, localEffect;

	private TYPE type;
	
	/**
	 * Stays -1 until a response with charge_mode is parsed, so rows built before that use the
	 * non-direct-charge types.
	 */
	private int chargeMode = -1;
	/**
	 * Stays null until a parsed user object contains an effect, or until mHandler receives one.
	 */
	private EffectInfoModel effectInfoModel = null;

	/**
	 * Reads layout metrics and the weak-account flag once, so later changes to these in the
	 * activity or VariableManager do not reach this view.
	 */
	public ProfileView(KNPlatformDashboardActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		this.isLandscape = activity.isLandscape();
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
		this.isWeakAccount = VariableManager.getInstance().isWeakAccount();

		// Loads the cache and starts the network request right away, so the response may arrive
		// before or after createView.
		initModels();
		FirebaseAnalytics.onEvent(activity, "new_enter_profile", null);
	}

	public LinearLayout getFrameBound(){
		return this.frameBound;
	}


	@SuppressWarnings("deprecation")
	public void setFrameVisible(int visiblity){
		frameBound.setVisibility(visiblity);
	}

	@SuppressWarnings("deprecation")
	public void createView(boolean isEdit) {

		frameBound = new LinearLayout(activity);
		frameBound.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout.LayoutParams frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setLayoutParams(frameBoundParams);

		RelativeLayout titleView = createTitleView();
		frameBound.addView(titleView);

		frameBound_ = new RelativeLayout(activity);
		// The content area spans the full width and takes the height left under the title.
		RelativeLayout.LayoutParams frameBoundParams_ = new RelativeLayout.LayoutParams(width_, LayoutParams.MATCH_PARENT);
		frameBound.addView(frameBound_, frameBoundParams_);

		// On a fresh view the rows come from the cached model if loadCache parsed one; otherwise
		// they come from the empty template.
		showProfileView();

		if(isEdit){
			profileItemAdapter.showAccount();
		}

	}

	private RelativeLayout createTitleView(){
		// The title height is 79 design units in landscape and 82 in portrait, both scaled by
		// scale_h.
		int width = width_, height;

		if(isLandscape){
			height = (int) (79 * scale_h);
		}
		else{
			height = (int) (82 * scale_h);
		}

		RelativeLayout convertView = new RelativeLayout(activity);
		LayoutParams convertParams = new LayoutParams(width, height);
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
		
		ImageView profile_img = new ImageView(activity);
		profile_img.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_home_profile"));
		// In landscape the icon is scaled by scale_h on both axes, and in portrait by scale_w, so
		// it keeps its 25:28 shape.
		RelativeLayout.LayoutParams titleImageParams = new RelativeLayout.LayoutParams(isLandscape ? (int) (25 * scale_h) : (int) (25 * scale_w),
																						isLandscape ? (int) (28 * scale_h) : (int) (28 * scale_w));
		titleImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		TextView profile_text = new TextView(activity);
		profile_text.setSingleLine(true);
		profile_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_w) : (int) (UIUtils.NEW_TEXT_SIZE_24 * scale_h));
		profile_text.setGravity(Gravity.NO_GRAVITY);
		profile_text.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_title"));
		profile_text.setTextColor(UIUtils.BG_WHITE);
		LinearLayout.LayoutParams profile_textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		profile_textParams.leftMargin = isLandscape ? (int) (10 * scale_h) : (int) (10 * scale_w);
		
		container.addView(profile_img, titleImageParams);
		container.addView(profile_text, profile_textParams);
		
		convertView.addView(container, containerParams);
		
		// The 1 px divider under the title is only added in portrait.
		if(!isLandscape){
			
			View title_line = new View(activity);
			title_line.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_home_title_line"));
			LayoutParams title_lineParams = new LayoutParams(width, 1);
			title_lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			convertView.addView(title_line, title_lineParams);
		}
		return convertView;
	}

	private void initModels() {
		// loadCache runs before getProfile so that localProfileResponse already holds a string
		// when the response handler compares against it.
		models = new ArrayList<ProfileModel>();
		model = new ProfileModel();
		loadCache();
		getProfile();
	}

	private void loadCache() {
		// Both cache entries are keyed by the request models' paths, and the same keys are written
		// again after a successful fetch.
		localProfileResponse = PreferenceUtils.loadString(activity, new ProfileRequestModel().getPath(), "");
		localEffect = PreferenceUtils.loadString(activity, new EffectEditModel().getPath(), "");

		if (!TextUtils.isEmpty(localProfileResponse)) {
			try {
				JSONObject object = new JSONObject(localProfileResponse);
				// isFirst=true makes the parser take the effect from the stored preference rather
				// than from the cached JSON. If parsing fails, the view keeps its empty template.
				ProfileModel model = parseProfileResponse(object, true);
				if (model != null) {
					this.model = model;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * When the list already exists, it is only put back and refreshed with the current effect.
	 * Otherwise the list, its adapter and the back-button handler are built once.
	 */
	private void showProfileView() {

		activity.getBackView().setVisibility(View.VISIBLE);
		if (profileItemList != null) {
			frameBound_.removeAllViews();
			frameBound_.addView(profileItemList, prifileListParams);
			if (models != null && models.size() != 0) {
				profileItemAdapter.setEffectModel(effectInfoModel);
				profileItemAdapter.notifyDataSetChanged();
			}
		}
		else {
			// In landscape the list is 613 design units tall; in portrait it fills the content
			// area.
			prifileListParams = new RelativeLayout.LayoutParams(width_, isLandscape ? (int) (613 * scale_h) : LayoutParams.MATCH_PARENT);
			prifileListParams.topMargin = 0;
			prifileListParams.leftMargin = 0;
			models = getProfileModels();
			profileItemList = new ListView(activity);
			profileItemList.setBackgroundColor(Color.TRANSPARENT);
			
			RelativeLayout footerView = new RelativeLayout(activity);
			// An empty footer 20 design units tall leaves a gap under the last row.
			footerView.setLayoutParams(new AbsListView.LayoutParams(isLandscape ? (int) (1070 * scale_w) : (int) (640 * scale_w), (int) (20 * scale_h)));
			profileItemList.addFooterView(footerView);

			profileItemAdapter = new ProfileItemAdapter(activity, handler, mHandler, models, effectInfoModel, isLandscape, chargeMode);
			profileItemList.setAdapter(profileItemAdapter);

			profileItemList.setDivider(new ColorDrawable(Color.TRANSPARENT));
			profileItemList.setDividerHeight(isLandscape ? (int) (8 * scale_w) : (int) (12 * scale_h));
			profileItemList.setCacheColorHint(Color.TRANSPARENT);
			profileItemList.setSelector(new ColorDrawable(Color.TRANSPARENT));
			profileItemList.setVerticalScrollBarEnabled(false);
			profileItemList.setHorizontalScrollBarEnabled(false);
			frameBound_.addView(profileItemList, prifileListParams);
			
			// The back button is wired only on the first build. It returns the activity to its
			// home view.
			activity.getBackView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.setToHomeView();
				}
			}) ;
		}
	}



	/**
	 * itemName picks the row to patch, and the indices follow the order in getProfileModels: 1
	 * account, 2 nickname, 3 gender, 4 birthday. Only the matching row is changed.
	 */
	public void updateView(String itemName, Intent data) {
		if (itemName.equals("Nickname")) {
			ProfileModel model = models.get(2);
			String nickname = data.getStringExtra("nickname");
			model.setUserName(nickname);
			profileItemAdapter.notifyDataSetChanged();
			profileItemList.invalidate();
			// The nickname is saved under the same preference key that parseProfileResponse
			// writes.
			PreferenceUtils.saveString(KNPlatform.getInstance().getRootActivity(), "nickname", nickname);
		}

		else if (itemName.equals("Account")) {
			ProfileModel model = models.get(1);
			String account = data.getStringExtra("account");
			model.setAccount(Uri.decode(account));
			profileItemAdapter.notifyDataSetChanged();
			profileItemList.invalidate();
		}

		else if (itemName.equals("Gender")) {
			ProfileModel model = models.get(3);
			// A missing extra defaults to 0, and both 0 and any unknown value show as other.
			int gender = data.getIntExtra("gender", 0);
			String sex = "";
			switch (gender) {
			case 0:
				sex = KNPlatformResource.getInstance().getString(activity,"k9_info_upload_profile_other");
				break;
			case 1:
				sex = KNPlatformResource.getInstance().getString(activity,	"k9_info_upload_profile_male");
				break;
			case 2:
				sex = KNPlatformResource.getInstance().getString(activity,	"k9_info_upload_profile_female");
				break;
			default:
				sex = KNPlatformResource.getInstance().getString(activity,"k9_info_upload_profile_other");
			}
			model.setGender(sex);
			model.setSex(gender);
			models.get(3).setGender(sex);
			profileItemAdapter.notifyDataSetChanged();
			profileItemList.invalidate();
		}

		else if (itemName.equals("Birthday")) {
			ProfileModel model = models.get(4);
			String month;
			// Pads one-digit values to two digits. For example, month 3, day 7 and year 1990 give
			// "03/07/1990", the same MM/DD/YYYY form the parser produces.
			if (String.valueOf(data.getIntExtra("month", 0)).length() == 1) {
				month = "0" + data.getIntExtra("month", 0);
			}
			else {
				month = "" + data.getIntExtra("month", 0);
			}

			String day;
			if (String.valueOf(data.getIntExtra("day", 0)).length() == 1) {
				day = "0" + data.getIntExtra("day", 0);
			}
			else {
				day = "" + data.getIntExtra("day", 0);
			}

			String birthday = "" + month + "/" + day + "/"
					+ data.getIntExtra("year", 0);
			model.setBirth(birthday);
			profileItemAdapter.notifyDataSetChanged();
			profileItemList.invalidate();
		}
	}

	/**
	 * Always hides the progress dialog. If rows are already shown, a dialog offers retry over
	 * them; otherwise the retry view replaces the content.
	 */
	private void dispatchProfileRequestError() {
		handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
		if (models != null && models.size() != 0) {
			String cancelText = KNPlatformResource.getInstance().getString(activity,"k9_common_dialog_cancel_text");
			String retryButtonText = KNPlatformResource.getInstance().getString(activity,"k9_common_dialog_retry_text");
			String retry = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
			try {
				// Choosing the second button calls getProfile again, which shows progress and
				// sends a new request.
				CommonDialog cdia = new CommonDialog(activity, cancelText, retryButtonText, retry, true) {

					@Override
					public void onSecond() {
						getProfile();
					}

				};
				cdia.show();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
		else {			
			showRetryView();
		}

	}

	/**
	 * The retry view is built once and reused. Its button calls getProfile.
	 */
	private void showRetryView() {
		if (retryView != null) {
			frameBound_.removeAllViews();
			frameBound_.addView(retryView, retryViewParams);
		}
		else {

			int retry_w = isLandscape ? (int) (100 * scale_h) : (int) (100 * scale_w);
			int retry_h = retry_w;
			int text_w = width_;
			// The message box ends where the button starts, and its bottom gravity puts the text
			// right above the button. For example, in landscape with scale_h 1 and retry_h 100,
			// this gives 270 - 50 = 220 px.
			int text_h = isLandscape ? (int) (270 * scale_h - retry_h / 2)
					: (int) (468 * scale_h - retry_h / 2);
			int word_s = isLandscape ? (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_h) : (int) (UIUtils.MEDIUM_TEXT_SIZE * scale_w);
			int word_p = isLandscape ? (int) (40 * scale_h) : (int) (40 * scale_w);

			retryView = new RelativeLayout(activity);
			retryViewParams = new RelativeLayout.LayoutParams((int) (938 * scale_w), height_);
			retryViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			ImageView retryButton = new ImageView(activity);

			// The first image is the normal button and the next two use the pressed artwork.
			// StatefulView.setbg builds the state drawable from these images at retry_w by
			// retry_h.
			Integer[] resIds = {
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_retry_button"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_retry_button_pressed"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "new_k9_dashboard_retry_button_pressed") };

			@SuppressWarnings("deprecation")
			StateListDrawable drawable = new StatefulView(activity).setbg(resIds, retry_w, retry_h);
			retryButton.setBackgroundDrawable(drawable);

			RelativeLayout.LayoutParams retryButtonParams = new RelativeLayout.LayoutParams((int) (62 * scale_w), (int) (62 * scale_h));
			retryButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			retryButtonParams.topMargin = isLandscape ? (int) (270 * scale_h - retry_h / 2)
					: (int) (468 * scale_h - retry_h / 2);

			retryView.addView(retryButton, retryButtonParams);

			retryText = new TextView(activity);

			retryText.setText(KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error"));
			retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, word_s);
			retryText.setTextColor(UIUtils.TEXT_COLOR);
			retryText.setGravity(Gravity.CENTER | Gravity.BOTTOM);
			retryText.setPadding(word_p, 0, word_p, word_p);

			RelativeLayout.LayoutParams retryTextParams = new RelativeLayout.LayoutParams(text_w, text_h);
			retryTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			retryView.addView(retryText, retryTextParams);
			frameBound_.removeAllViews();
			frameBound_.addView(retryView, retryViewParams);

			retryButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getProfile();

				}
			});
		}
	}

	/**
	 * Sends the profile request with the stored user_id and login_token, shows progress, and fires
	 * the separate platform-time request alongside. The progress dialog is hidden on every path
	 * except the logout dialog.
	 */
	public void getProfile() {
		ProfileRequestModel model = new ProfileRequestModel();
		model.setBasicParams();
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		model.setUserid(uid);
		model.setToken(token);
		handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
		getPlatformTime();
		KLog.d(TAG, model.toUrl());
		ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dispatchProfileRequestError();
				KLog.w(TAG, error.toString());
				error.printStackTrace();
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, response.toString());
				// If the text is identical to the cached one, nothing is re-parsed, because the
				// cache parse already set the model, chargeMode and the shared counters.
				if (localProfileResponse.equals(response.toString())) {
					KLog.e("ltp-msg", "response is indifferent");
					handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
					return;
				}  else {
					int error = response.optInt("error");
					// Error codes 1 to 19 lead to the server message dialog and then a logout. For
					// example, error 5 shows msg and logs out on confirm. Error 0 goes on to
					// parsing, and 20 or more makes the parser return null, which leads to the
					// retry flow.
					if (error > 0 && error < 20) {
						String msg = response.optString("msg");
						CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialogCallback() {
							@Override
							public void callback() {
								LoginController.getInstance().logout(activity, handler);
							}
						}, false);
						return;
					}
					ProfileModel model = parseProfileResponse(response, false);
					if (model == null) {
						dispatchProfileRequestError();
					}
					else {
						// The raw text is cached only after it parses, so the cache never holds a
						// response the parser rejected.
						PreferenceUtils.saveString(activity, new ProfileRequestModel().getPath(), response.toString());
						localProfileResponse = response.toString();
						handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
						ProfileView.this.model = model;
						// Rebuilds the rows from the new template and copies them into the
						// existing list instance, which is the one given to the adapter and
						// indexed by updateView.
						List<ProfileModel> models = getProfileModels();
						ProfileView.this.models.clear();
						ProfileView.this.models.addAll(models);
						showProfileView();
					}

				}
			}
		}, errorListener);

		// Uses the root activity's application context for the shared queue.
		RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		
		mQueue.add(request);
		mQueue.start();
	}
	
	/**
	 * Keeps the user's active time in minutes as "platform_time", which the header row shows.
	 */
	private void getPlatformTime() {
		// Builds a signed platform-time URL with an empty third argument.
		String url = EditDialogView.signedUrl(activity, Constants.PF_DOMAIN + Constants.GET_PLANTFORM_TIME, "");
		VolleyQueue.get(activity.getApplicationContext()).add(new CustomVolleyRequest<JSONObject>(url,
				new HashMap<String, String>(), new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The value is stored only once the adapter exists, and the refresh lets
						// the rows read it from preferences.
						if (response.has("platform_time") && profileItemAdapter != null) {
							PreferenceUtils.saveLong(activity, "platform_time", response.optLong("platform_time"));
							profileItemAdapter.notifyDataSetChanged();
						}
					}
				}, null));
	}

	/**
	 * Each row is a separate clone with its own thumb, so every row must be updated.
	 */
	private void updateThumb(String url){
		
		for(int i = 0; i < models.size(); i++){
			ProfileModel p = models.get(i);
			p.setThumb(url);
		}
		
		profileItemAdapter.setModels(models);
		profileItemAdapter.notifyDataSetChanged();
		profileItemList.invalidate();		
	}

	/**
	 * Returns null unless error is 0 and charge_mode, user and user.user_id are present; a missing
	 * required key throws and is also turned into null. Fields are written into this.model as
	 * parsing goes on. The shared counters, connect flags and preferences written before a later
	 * failure stay set.
	 */
	private ProfileModel parseProfileResponse(JSONObject response, boolean isFirst) {
		try {
			if (!response.has("error")
					|| response.optInt("error") != 0) {
				return null;
			}
			if(!response.has("charge_mode")){
				return null;
			}
			// getProfileModels reads this value to pick the row type.
			chargeMode = response.getInt("charge_mode");
			
			if (!response.has("msg_num")) {
				model.setMsgNum(0);
				VariableManager.getInstance().setMsgNum(0);
			}
			else {
				int msg_num = response.getInt("msg_num");
				model.setMsgNum(msg_num);
				VariableManager.getInstance().setMsgNum(msg_num);
			}

			if (!response.has("cs_num")) {
				model.setCsNum(0);
				VariableManager.getInstance().setCsNum(0);
			} else {
				int cs_num = response.getInt("cs_num");
				model.setCsNum(cs_num);
				VariableManager.getInstance().setCsNum(cs_num);
			}

			if (response.has("push_status")) {
				int status = response.getInt("push_status");
				model.setPushStatus(status);
			} else {
				model.setPushStatus(0);
			}

			if (!response.has("balance")) {
				model.setBalance(0);
			} else {
				model.setBalance(response.optLong("balance"));
			}

			// user info
			if (!response.has("user")) {
				return null;
			}

			JSONObject user = response.getJSONObject("user");

			if (!user.has("user_id")) {
				return null;
			}

			// Party ids matching the configured Facebook, Twitter or Google Plus ids only ever set
			// the connect flags to true; a missing id does not clear a flag.
			if(user.has("partys")){
				JSONArray parties = user.getJSONArray("partys");
				for(int i = 0; i < parties.length(); i++){
					if(parties.get(i).equals(KNInitConfiguration.facebookPid)){
						VariableManager.getInstance().setConnectFacebook(true);
					}
					if(parties.get(i).equals(KNInitConfiguration.twitterPid)){
						VariableManager.getInstance().setConnectTwitter(true);
					}
					if(parties.get(i).equals(KNInitConfiguration.googlePlusPid)){
						VariableManager.getInstance().setConnectGooglePlus(true);
					}
				}
			}
			
			String user_id = user.getString("user_id");
			model.setUserId(TextChecker.isNull(user_id) ? "" : user_id);
			String birthday = user.getString("birthday");
			if (!TextChecker.isNull(birthday)) {
				// For example, "1990-03-07" becomes "03/07/1990". Any value that does not split
				// into exactly three parts is shown as empty.
				String[] dateArray = birthday.split("-");
				if (dateArray != null && dateArray.length == 3) {
					model.setBirth(dateArray[1] + "/" + dateArray[2] + "/" + dateArray[0]);
				}
				else {
					model.setBirth("");
				}
			}
			else {
				model.setBirth("");
			}
			String thumb = user.getString("thumb");
			
			model.setThumb(thumb);
			PreferenceUtils.saveString(activity, "thumb", thumb);
			
			String nickname = user.getString("nickname");
			
			model.setUserName(TextChecker.isNull(nickname) ? "" : Uri.decode(nickname));
			
			// The raw nickname text is stored in preferences, while the model holds the
			// Uri-decoded form.
			PreferenceUtils.saveString(activity, "nickname", nickname);

			if(user.toString().contains("effect")) {
				
				String effect = user.getString("effect");
				
				effectInfoModel = new EffectInfoModel();	
				// A cache parse trusts the stored effect. A live parse stores known effect names
				// and stores anything else as "0".
				if (isFirst) {
					localEffect = PreferenceUtils.loadString(activity, new EffectEditModel().getPath(), "");
				} else {
					if ("electric".equals(effect)
							|| "bluelight".equals(effect)
							|| "natural".equals(effect)
							|| "fireball".equals(effect)) {
						PreferenceUtils.saveString(activity, new EffectEditModel().getPath(), effect);
					} else {
						effect = "0";
						PreferenceUtils.saveString(activity, new EffectEditModel().getPath(), effect);
					}
					if (!localEffect.equals(effect)) {
						localEffect = effect;
					}
				}
				
				effectInfoModel.setName(TextChecker.isNull(localEffect) ? "" : localEffect);
				String circleName = "";
				// Maps the effect to its circle resource; for example "fireball" gives
				// "new_k9_effect_fire". "0" or any unknown name gives an empty circle name.
				if (localEffect.equals("electric")) {
					circleName = "new_k9_effect_electric";
				} else if (localEffect.equals("bluelight")) {
					circleName = "new_k9_effect_bluelight";
				} else if (localEffect.equals("natural")) {
					circleName = "new_k9_effect_natural";
				} else if (localEffect.equals("fireball")) {
					circleName = "new_k9_effect_fire";
				}
				effectInfoModel.setCircle(circleName);
			}

			String account;
			// Weak accounts show the user's account field. Others show the email, which is also
			// stored in VariableManager and preferences.
			if (VariableManager.getInstance().isWeakAccount()) {
				account = user.getString("account");
			}
			else {
				account = user.getString("email");
				VariableManager.getInstance().setEmail(account);
				PreferenceUtils.saveString(activity, "email", account);
			}
			
			String party_id = user.optString("party_id");
			if(!TextUtils.isEmpty(party_id)) {
				VariableManager.getInstance().setPid(party_id);
			}
			
			if (user.has("user_state")) {
				// An empty or non-numeric state keeps the one already known.
				int user_stat = user.optInt("user_state", VariableManager.getInstance().getUserStat());
				VariableManager.getInstance().setUserStat(user_stat);
			}
			model.setAccount(TextChecker.isNull(account) ? "" : Uri.decode(account));

			String sexString = user.getString("sex");
			// A sex never set may come empty or non-numeric: it shows as other.
			int sex = sexString.matches("\\d+") ? Integer.valueOf(sexString) : 0;
			InfoUploadModel infoUploadModel = new InfoUploadModel();

			model.setSex(sex);
			// 1 is male, 2 is female and any other value is other. InfoUploadController receives
			// the same gender along with the thumb and decoded nickname.
			switch (sex) {

			case 1:// man
				model.setGender(KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_male"));
				infoUploadModel.setGender(GENDER.MALE);
				break;
			case 2:// women
				model.setGender(KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_female"));
				infoUploadModel.setGender(GENDER.FEMALE);
				break;
			default:// other
				model.setGender(KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_other"));
				infoUploadModel.setGender(GENDER.OTHER);
				break;
			}

			infoUploadModel.setAvatarUrl(model.getThumb());
			infoUploadModel.setNickname(model.getUserName());
			InfoUploadController.getInstance().setModel(infoUploadModel);

			// game list
			JSONObject played_games = response.getJSONObject("played_games");
			if (played_games == null ||  played_games.equals(null)) {
				return model;
			}

			JSONArray games = played_games.getJSONArray("games");
			if (games == null || games.equals(null) || games.length() == 0) {
				return model;
			}

			List<GameListModel> gameListModels = new ArrayList<GameListModel>();
			for (int i = 0; i < games.length(); i++) {
				JSONObject obj = games.getJSONObject(i);
				GameListModel model = new GameListModel();

				// A single game missing icon, app_id or name rejects the whole response.
				if (!obj.has("icon") || !obj.has("app_id")
						|| !obj.has("name")) {
					return null;
				}

				model.setUrl(obj.getString("icon"));
				model.setAppId(obj.getString("app_id"));
				model.setAppName(obj.getString("name"));
				
				gameListModels.add(model);
			}

			// The loop's local model is a GameListModel, so this.model is named explicitly to
			// attach the game list to the profile template.
			this.model.setModels(gameListModels);
			return this.model;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Clones the template so each row keeps its own copy of the profile data, then sets the row
	 * kind and its localized label. The platform-info row gets an empty label.
	 */
	private ProfileModel getModel(PROFILE_ITEM item) {
		ProfileModel model = this.model.clone();
		model.setItem(item);
		switch (item) {
		case PLATFORM_INFO:
			model.setItemName("");
			break;

		case ACCOUNT:
			model.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_account"));
			break;
		case NICKNAME:
			model.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_nickname"));
			break;
		case GENDER:
			model.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_gender"));
			break;
		case BIRTH:
			model.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_birthday"));
			break;
		case PASSWORD:
			model.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_password"));
			break;
		case PUSHNOTIFICATION:
			model.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_push_notification"));
			// The push-notification row copies the template's push status onto its clone
			// explicitly.
			model.setPushStatus(this.model.getPushStatus());
			break;
		case LOGOUT:
			model.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_logout"));
			break;
		default:
			break;
		}

		return model;
	}

	public List<ProfileModel> getProfileModels() {

		// For example, production mode with chargeMode 1 and a weak account gives
		// PRODUCTION_WEAKACCOUNT_DIRECTCHARGE. A chargeMode still at -1 gives a non-direct-charge
		// type.
		if(KNPlatform.getInstance().getConfiguration().getServerMode() == KNPlatformServerMode.PRODUCTION){
			if(chargeMode == 1){
				if(isWeakAccount){
					type = TYPE.PRODUCTION_WEAKACCOUNT_DIRECTCHARGE;
				}else{
					type = TYPE.PRODUCTION_DIRECTCHARGE;
				}
			}else{
				if(isWeakAccount){
					type = TYPE.PRODUCTION_WEAKACCOUNT;
				}else{
					type = TYPE.PRODUCTION;
				}
			}
			
		} else {
			if(chargeMode == 1){
					if(isWeakAccount){
						type = TYPE.SANDBOX_WEAKACCOUNT_DIRECTCHARGE;
					}else{
						type = TYPE.SANDBOX_DIRECTCHARGE;
					}
				}else{
					if(isWeakAccount){
					type = TYPE.SANDBOX_WEAKACCOUNT;
				}else{
					type = TYPE.SANDBOX;
				}
			}
		}

		List<ProfileModel> models = new ArrayList<ProfileModel>();

		// updateView relies on this order, reading indices 1 to 4 for account, nickname, gender
		// and birthday.
		models.add(getModel(PROFILE_ITEM.PLATFORM_INFO));
		models.add(getModel(PROFILE_ITEM.ACCOUNT));
		models.add(getModel(PROFILE_ITEM.NICKNAME));
		models.add(getModel(PROFILE_ITEM.GENDER));
		models.add(getModel(PROFILE_ITEM.BIRTH));
		models.add(getModel(PROFILE_ITEM.PASSWORD));
		models.add(getModel(PROFILE_ITEM.PUSHNOTIFICATION));
		models.add(getModel(PROFILE_ITEM.LOGOUT));

		return models;
	}
	
	/**
	 * Created as a field initializer, so it binds to the Looper of the thread that constructs this
	 * view. It receives events from the adapter and forwards them to the activity's
	 * effect/name/avatar handler.
	 */
	private Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 8 reloads the thumb saved in preferences into every row, then tells the
			// activity to refresh its avatar.
			case 8:
				updateThumb(PreferenceUtils.loadString(activity, "thumb", ""));
				
				Message avatarMsg = new Message();
				avatarMsg.what = KNPlatformDashboardActivity.CHANGE_AVATA;
				activity.getEffectNameAvataHandler().sendMessage(avatarMsg);
				
				break;
				
			// Forwards the name change to the activity, then falls through into the default break.
			case KNPlatformDashboardActivity.CHANGE_NAME:
				
				Message nameMsg = new Message();
				nameMsg.what = KNPlatformDashboardActivity.CHANGE_NAME;
				activity.getEffectNameAvataHandler().sendMessage(nameMsg);
				
			default:
				break;
			}     
			
			// an updated effect arrives in msg.obj
			if(msg.arg1 == 9){
				effectInfoModel = (EffectInfoModel) msg.obj;
				profileItemAdapter.setEffectModel(effectInfoModel);
				profileItemAdapter.notifyDataSetChanged();
				profileItemList.invalidate();
				
				Message effectMsg = new Message();
				effectMsg.what = KNPlatformDashboardActivity.CHANGE_EFFECT;
				activity.getEffectNameAvataHandler().sendMessage(effectMsg);
			}

		};
	};

	/**
	 * Every row is a separate clone, so the balance is set on each before the list is refreshed.
	 */
	public void updateBalance(long balance) {

		for (ProfileModel model : models) {
			model.setBalance(balance);
		}

		profileItemAdapter.notifyDataSetChanged();
		return;
	}

}
