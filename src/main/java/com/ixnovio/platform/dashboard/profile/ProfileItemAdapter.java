/*
 * Builds the rows of the dashboard profile list from ProfileModel items. getView picks a row
 * layout by item kind and sizes every view from design units multiplied by the activity's width
 * and height scales. Tapping a row, or the avatar or effect buttons, opens an edit dialog whose
 * edit view receives handler, mHandler and sometimes profileHandler. mHandler dismisses the dialog
 * that matches each message code, and code 2 also refreshes the list. The push notification row
 * switches a server setting through a Volley request, then copies the result into preferences and
 * into every model. The avatar image is requested through a Volley ImageLoader backed by
 * LruImageCache, and a locally stored thumbnail takes precedence over it.
 */
package com.ixnovio.platform.dashboard.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.home.gif.GifView;
import com.ixnovio.platform.dashboard.profile.secondary.AvatarEditView;
import com.ixnovio.platform.dashboard.profile.secondary.BirthdayEditView2;
import com.ixnovio.platform.dashboard.profile.secondary.EffectEditView;
import com.ixnovio.platform.dashboard.profile.secondary.GenderEditView2;
import com.ixnovio.platform.dashboard.profile.secondary.NicknameEditView2;
import com.ixnovio.platform.dashboard.profile.secondary.PasswordEditView2;
import com.ixnovio.platform.dashboard.profile.secondary.ProfileEditView;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.CircleImageView;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.EffectInfoModel;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adapter whose rows are built in code rather than inflated; only the account, nickname, gender
 * and birth rows are recycled, through ViewHolder tags.
 */
public class ProfileItemAdapter extends ArrayAdapter<ProfileModel> {
	private static final String TAG = "ProfileItemAdapter";
	private List<ProfileModel> models;
	private KNPlatformDashboardActivity activity;
	/**
	 * handler receives progress-dialog messages and is handed to logout, the edit views and the
	 * avatar upload; profileHandler is passed only to the nickname, avatar and effect edit views
	 * and to the upload call.
	 */
	private Handler handler, profileHandler;
	/**
	 * Content size and scale factors are copied from the activity at construction. Every dialog
	 * opener reassigns scale_w and scale_h from the activity, so rows built afterwards use the
	 * latest scales.
	 */
	private int width_, height_;
	private float scale_w, scale_h;
	/**
	 * When null, or when its name is not one of the four effect names checked in
	 * createUserPlatformInfoView, the header shows the avatar with no animated effect or ring.
	 */
	private EffectInfoModel effectInfoModel = null;
	private boolean isLandscape;
	private ImageLoader loader;
	private int chargeMode;
	/**
	 * Each dialog field holds only the most recently opened dialog of its kind and is overwritten
	 * on every tap. mHandler dismisses through these references.
	 */
	private Dialog mAvatarDialog;
	private Dialog mEffectDialog;
	private Dialog mProfileDialog;
	private Dialog mPasswordDialog;
	private Dialog mNickDialog;
	private Dialog mGenderDialog;
	private Dialog mBirthDialog;

	/**
	 * Message codes: 2 closes the profile dialog and redraws the list, 3 gender, 4 password, 5
	 * birthday, 6 nickname, 7 avatar, 8 effect; any other code is ignored. The null checks cover a
	 * code that arrives before its dialog was ever opened.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2){
				if(mProfileDialog!=null){
					mProfileDialog.dismiss();
				}
				// Only code 2 redraws the rows, so account edits show up in the list; the other
				// codes only close their dialog.
				notifyDataSetChanged();
			} else if(msg.what == 3) {
				if(mGenderDialog!=null){
					mGenderDialog.dismiss();
				}
			} else if (msg.what == 4) {
				if(mPasswordDialog!=null){
					mPasswordDialog.dismiss();
				}
			} else if (msg.what == 5) {
				if(mBirthDialog!=null){
					mBirthDialog.dismiss();
				}
			} else if (msg.what == 6) {
				if(mNickDialog!=null){
					mNickDialog.dismiss();
				}
			} else if (msg.what == 7) {
				if(mAvatarDialog!=null){
					mAvatarDialog.dismiss();
				}
			} else if (msg.what == 8){
				if(mEffectDialog!=null){
					mEffectDialog.dismiss();
				}
			}
		}
	};
	
	
	/**
	 * Message 110 opens the account dialog. This lets code outside the adapter trigger it through
	 * getAccountHandler().
	 */
	private Handler accountHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what==110){
				showAccount();
			}
			
		};
	};

	/**
	 * Leaves the activity, handlers, scales and image loader unset; the row builders depend on the
	 * fields that only the other constructor fills.
	 */
	public ProfileItemAdapter(Context context, int resource) {
		super(context, resource);
	}

	/**
	 * The context is cast to KNPlatformDashboardActivity, so any other context throws
	 * ClassCastException here. The models list goes to ArrayAdapter and is what getItem and
	 * getCount read.
	 */
	public ProfileItemAdapter(Context context, Handler handler,Handler profileHandler, List<ProfileModel> models,
			EffectInfoModel effectInfoModel, boolean isLandscape,int chargeMode) {
		super(context, 0, models);
		this.activity = (KNPlatformDashboardActivity) context;
		this.handler = handler;
		this.profileHandler = profileHandler;
		this.effectInfoModel = effectInfoModel;
		this.width_ = activity.getContentWidth();
		this.height_ = activity.getContentHeight();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
		this.isLandscape = isLandscape;
		this.chargeMode = chargeMode;
		
		// Uses the shared queue built from the root activity's application context. Because the
		// loader is paired with the singleton LruImageCache, avatar bitmaps are shared between
		// adapter instances.
		RequestQueue mQueue = VolleyQueue.get(
				KNPlatform.getInstance().getRootActivity().getApplicationContext());
		loader = new ImageLoader(mQueue, LruImageCache.getInstance());
	}

	/**
	 * Only assigns the field; the rows shown still come from the list handed to the constructor
	 * through getItem.
	 */
	public void setModels( List<ProfileModel> models){
		this.models = models;
	}
	
	/**
	 * The new effect is picked up the next time the PLATFORM_INFO row is built, for example after
	 * notifyDataSetChanged.
	 */
	public void setEffectModel(EffectInfoModel effectModel){
		this.effectInfoModel = effectModel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProfileModel model = getItem(position);
		if(model.getItem()==ProfileModel.PROFILE_ITEM.PLATFORM_INFO){
			convertView = createUserPlatformInfoView(model);
		}else if(model.getItem()==ProfileModel.PROFILE_ITEM.PUSHNOTIFICATION){
			convertView = createPushNotification(model);
		}else if(model.getItem()==ProfileModel.PROFILE_ITEM.LOGOUT){
			convertView = createUserLogoutView();
		}else if(model.getItem()==ProfileModel.PROFILE_ITEM.PASSWORD){
			convertView = createPlatformFeature(model);
		}else if(model.getItem()==ProfileModel.PROFILE_ITEM.ACCOUNT || model.getItem()==ProfileModel.PROFILE_ITEM.NICKNAME || model.getItem()==ProfileModel.PROFILE_ITEM.GENDER
				||model.getItem()==ProfileModel.PROFILE_ITEM.BIRTH){
			
			// A ViewHolder tag marks a view made by createUserInfoView. The other builders set no
			// tag, so a recycled view of theirs falls through to a fresh build.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				// This name is replaced by the localized label in each case below; it stays only
				// for the default case.
				holder.label.setText(model.getItemName());
				switch (model.getItem()) {
				case ACCOUNT:
					holder.label.setText(KNPlatformResource.getInstance().getString(activity,"k9_dashboard_profile_account"));
					holder.content.setText(model.getAccount());
					break;
				case NICKNAME:
					holder.label.setText(KNPlatformResource.getInstance().getString(activity,"k9_dashboard_profile_nickname"));
					holder.content.setText(model.getUserName());
					break;
				case GENDER:
					// Gender text: a null gender shows "other", sex 1 male, 2 female, 0 other, and
					// any other sex shows the raw gender string, so sex 3 with gender "x" shows
					// "x". A freshly built row shows getGender() unmapped instead.
					String gender = null;
					if (model.getGender()==null) {
						gender = KNPlatformResource.getInstance().getString(activity,"k9_info_upload_profile_other");
					}else if(model.getSex()==1) gender=KNPlatformResource.getInstance().getString(activity,"k9_info_upload_profile_male");
					else if(model.getSex()==2) gender=KNPlatformResource.getInstance().getString(activity,"k9_info_upload_profile_female");
					else if(model.getSex()==0) gender=KNPlatformResource.getInstance().getString(activity,"k9_info_upload_profile_other");
					else gender=model.getGender();
					holder.label.setText(KNPlatformResource.getInstance().getString(activity,"k9_dashboard_profile_gender"));
					holder.content.setText(gender);
					break;
				case BIRTH:
					holder.label.setText(KNPlatformResource.getInstance().getString(activity,"k9_dashboard_profile_birthday"));
					holder.content.setText(model.getBirth());
					break;
				default:
					holder.content.setText("");
					break;
				}
				
				// Landscape sizes use the height scale and portrait sizes use the width scale.
				// With a scale of 1.5, the warning icon is 45 px square and the option icon is
				// 39x9 px.
				int warn_h = (int) ((isLandscape?scale_h:scale_w)*30);
				int icon_w,icon_h;
				if(isLandscape){
					icon_w = (int) (26*scale_h);
				} else {
					icon_w = (int) (26*scale_w);
				}
				if(isLandscape){
					icon_h = (int) (6*scale_h);
				} else {
					icon_h = (int) (6*scale_w);
				}
				
				// The icon is reset on every reuse because the recycled view may have belonged to
				// another kind. Only the account row of a weak account gets the square warning
				// icon.
				if(!VariableManager.getInstance().isWeakAccount() || model.getItem()!=ProfileModel.PROFILE_ITEM.ACCOUNT){
					// The same drawable fills each of the three slots that StatefulView.setbg
					// turns into a StateListDrawable.
					Integer[] resIds = {KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_item_option"),KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_item_option"),KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_item_option")};
					StateListDrawable iconDrawable = new StatefulView(getContext()).setbg(resIds, icon_w, icon_h);
					holder.icon.setBackgroundDrawable(iconDrawable);
				}else{
					Integer[] resIds = {KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_login_warn_icon"),KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_login_warn_icon"),KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_login_warn_icon")};
					StateListDrawable iconDrawable = new StatefulView(getContext()).setbg(resIds, warn_h, warn_h);
					holder.icon.setBackgroundDrawable(iconDrawable);
				}
				
			} else {
				// The holder is filled inside createUserInfoView, and the tag makes later
				// recycling take the branch above.
				ViewHolder holder = new ViewHolder();
				convertView = createUserInfoView(model, holder);
				convertView.setTag(holder);
			}
		}
		
		// Listeners are set on every call, which replaces whatever a recycled view carried.
		// Platform info, push and logout rows get none here because their inner views handle taps.
		switch (model.getItem()) {
		case ACCOUNT:
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showAccount();
				}
			});
			break;

		case NICKNAME:
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new dialog and edit view are built on each tap; message 6 on mHandler
					// closes it. Its size is 600x368 design units, so scales of 1.5 and 2.0 give
					// 900x736 px.
					mNickDialog = new Dialog(
							activity,KNPlatformResource.getInstance().getStyleResourceId(activity,"CommonDialog"));
					mNickDialog.getWindow().setGravity(Gravity.CENTER);
					NicknameEditView2 nicknameEditView2=new NicknameEditView2(activity,handler,mHandler,profileHandler);
					nicknameEditView2.createView();
					mNickDialog.setContentView(nicknameEditView2.getFrameBound());
					mNickDialog.getWindow().setBackgroundDrawableResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_gender_bg"));
					WindowManager.LayoutParams lp=mNickDialog.getWindow().getAttributes();
					// The scales are read again in case the activity's layout changed since
					// construction, and the fields keep the new values.
					scale_w=activity.getWidthScale();
					scale_h=activity.getHeightScale();
					int width,dialog_h;
					
					width=(int) (600*scale_w);
					dialog_h=(int) (368*scale_h);
					
					lp.width=width;
					lp.height=dialog_h;
					mNickDialog.getWindow().setAttributes(lp);
					// A tap outside does not close the dialog, so the edit view's messages to
					// mHandler are its normal way out.
					mNickDialog.setCanceledOnTouchOutside(false);
					mNickDialog.show();
				}
			});
			break;
		case GENDER:
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mGenderDialog = new Dialog(
							activity,KNPlatformResource.getInstance().getStyleResourceId(activity,"CommonDialog"));
					mGenderDialog.getWindow().setGravity(Gravity.CENTER);
					// The current sex is handed to the edit view; message 3 closes this dialog.
					GenderEditView2 genderEditView2=new GenderEditView2(activity,handler,mHandler,model.getSex());
					genderEditView2.createView();
					mGenderDialog.setContentView(genderEditView2.getFrameBound());
					mGenderDialog.getWindow().setBackgroundDrawableResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_gender_bg"));
					WindowManager.LayoutParams lp=mGenderDialog.getWindow().getAttributes();
					scale_w=activity.getWidthScale();
					scale_h=activity.getHeightScale();
					int width,dialog_h;

					width=(int) (600*scale_w);
					dialog_h=(int) (368*scale_h);

					lp.width=width;
					lp.height=dialog_h;
					mGenderDialog.getWindow().setAttributes(lp);
					mGenderDialog.setCanceledOnTouchOutside(false);
					mGenderDialog.show();
				}
			});

			break;
		case BIRTH:
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mBirthDialog = new Dialog(
							activity,KNPlatformResource.getInstance().getStyleResourceId(activity,"CommonDialog"));
					mBirthDialog.getWindow().setGravity(Gravity.CENTER);
					// The current birthday string is handed to the edit view; message 5 closes
					// this dialog.
					BirthdayEditView2 birthdayEditView2=new BirthdayEditView2(activity,handler,mHandler,model.getBirth());
					birthdayEditView2.createView();
					mBirthDialog.setContentView(birthdayEditView2.getFrameBound());
					mBirthDialog.getWindow().setBackgroundDrawableResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_gender_bg"));
					WindowManager.LayoutParams lp=mBirthDialog.getWindow().getAttributes();
					scale_w=activity.getWidthScale();
					scale_h=activity.getHeightScale();
					int width,dialog_h;

					width=(int) (600*scale_w);
					dialog_h=(int) (368*scale_h);

					lp.width=width;
					lp.height=dialog_h;
					mBirthDialog.getWindow().setAttributes(lp);
					mBirthDialog.setCanceledOnTouchOutside(false);
					mBirthDialog.show();
				}
			});
			break;
		case PASSWORD:
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Password editing opens only for an account that is not weak and whose user
					// stat is not 1. Otherwise a notice is shown and the account profile dialog
					// opens instead.
					if(!VariableManager.getInstance().isWeakAccount() && VariableManager.getInstance().getUserStat()!=1){
						mPasswordDialog = new Dialog(
								activity,KNPlatformResource.getInstance().getStyleResourceId(activity,"CommonDialog"));
						mPasswordDialog.getWindow().setGravity(Gravity.CENTER);
						// Message 4 on mHandler closes this dialog.
						PasswordEditView2 passwordEditView2=new PasswordEditView2(activity,handler,mHandler);
						passwordEditView2.createView();
						mPasswordDialog.setContentView(passwordEditView2.getFrameBound());
						mPasswordDialog.getWindow().setBackgroundDrawableResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_gender_bg"));
						WindowManager.LayoutParams lp=mPasswordDialog.getWindow().getAttributes();
						scale_w=activity.getWidthScale();
						scale_h=activity.getHeightScale();
						int width,dialog_h;

						width=(int) (600*scale_w);
						dialog_h=(int) (368*scale_h);

						lp.width=width;
						lp.height=dialog_h;
						mPasswordDialog.getWindow().setAttributes(lp);
						mPasswordDialog.setCanceledOnTouchOutside(false);
						mPasswordDialog.show();
					} else {
						Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity,"k9_reset_account_first_notice_text"), Toast.LENGTH_LONG).show();
						// The profile dialog goes into mProfileDialog, so message 2 closes it and
						// redraws the list, as it does for showAccount. This one is 600 design
						// units wide against 601 there.
						mProfileDialog = new Dialog(activity,
								KNPlatformResource.getInstance().getStyleResourceId(activity,"CommonDialog"));
						mProfileDialog.getWindow().setGravity(Gravity.CENTER);
						ProfileEditView profileEditView = new ProfileEditView(activity, handler,mHandler);
						profileEditView.createView();
						mProfileDialog.setContentView(profileEditView.getFrameBound());
						mProfileDialog.getWindow().setBackgroundDrawableResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_upgrade_bg"));
						WindowManager.LayoutParams lp = mProfileDialog.getWindow().getAttributes();
						scale_w = activity.getWidthScale();
						scale_h = activity.getHeightScale();
						int width,dialog_h;

						width = (int) (600 * scale_w);
						dialog_h = (int) (497 * scale_h);

						lp.width = width;
						lp.height = dialog_h;
						mProfileDialog.getWindow().setAttributes(lp);
						mProfileDialog.setCanceledOnTouchOutside(false);
						mProfileDialog.show();
					}
				}
			});
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Opens the profile edit dialog at 601x497 design units. It is used by the ACCOUNT row and by
	 * message 110 on accountHandler.
	 */
	public void showAccount(){
		mProfileDialog = new Dialog(activity,
				KNPlatformResource.getInstance().getStyleResourceId(activity,"CommonDialog"));
		mProfileDialog.getWindow().setGravity(Gravity.CENTER);
		// mHandler is passed so that message 2 can close this dialog and refresh the rows.
		ProfileEditView profileEditView = new ProfileEditView(activity, handler,mHandler);
		profileEditView.createView();
		mProfileDialog.setContentView(profileEditView.getFrameBound());
		mProfileDialog.getWindow().setBackgroundDrawableResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_upgrade_bg"));
		WindowManager.LayoutParams lp = mProfileDialog.getWindow().getAttributes();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		int width,dialog_h;

		width = (int) (601 * scale_w);
		dialog_h = (int) (497 * scale_h);

		lp.width = width;
		lp.height = dialog_h;
		mProfileDialog.getWindow().setAttributes(lp);
		mProfileDialog.setCanceledOnTouchOutside(false);
		mProfileDialog.show();
	}

	
	/**
	 * Logout row, 78 design units tall. A centered container holds a button spanning 897 design
	 * units in landscape or 607 in portrait; at scale_w 1.2 in portrait that is 728 px.
	 */
	private RelativeLayout createUserLogoutView(){
		int width,height;
		if(isLandscape){
			width = (int) (897*scale_w);
		} else {
			width = (int) (607*scale_w);
		}
		height = (int) (78*scale_h);
		
		int logoutWidth,button_h;
		button_h = (int) (78*scale_h);
		
		if(isLandscape){
			logoutWidth = (int) (897*scale_w);
		} else {
			logoutWidth = (int) (607*scale_w);
		}
		
		RelativeLayout convertView = new RelativeLayout(getContext());
		// The outer row takes the full content width so the list item fills it, while the inner
		// container is centered inside it.
		AbsListView.LayoutParams convertParams = new AbsListView.LayoutParams(width_,height);
		convertView.setLayoutParams(convertParams);
		convertView.setBackgroundColor(Color.TRANSPARENT);
		
		RelativeLayout container = new RelativeLayout(getContext());
		LayoutParams containerParams = new LayoutParams(width,height);
		containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		container.setBackgroundColor(Color.TRANSPARENT);
		
		TextView logout = new TextView(getContext());
		logout.setGravity(Gravity.CENTER);
		String logoutText = KNPlatformResource.getInstance().getString(activity,"k9_logout_text");
		Spannable logoutSpan = new SpannableString(logoutText);
		// The bold span covers the whole string, from index 0 to its length.
		logoutSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, logoutText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		logout.setText(logoutSpan);
		logout.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.NEW_TEXT_SIZE_22*scale_w));
		logout.setTextColor(UIUtils.BG_WHITE);
		logout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(),"new_k9_profile_list_item_logout_bg"));
		
		logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The analytics event is sent before LoginController.logout, which receives the
				// dashboard handler.
				FirebaseAnalytics.onEvent(activity, "new_logout_in_dashboard", null);
				LoginController.getInstance().logout(activity, handler);
			}

		});

		LayoutParams logoutParams = new LayoutParams(logoutWidth, button_h);
		
		container.addView(logout, logoutParams);
		
		convertView.addView(container, containerParams);
		return convertView;
	}
	

    
    
	/**
	 * Password row with a fixed localized label and a right-aligned option icon; the model
	 * argument is not read.
	 */
	private RelativeLayout createPlatformFeature(ProfileModel model) {
		int featureWidth;
		if (isLandscape) {
			featureWidth = (int) (897 * scale_w);
		} else {
			featureWidth = (int) (607 * scale_w);
		}
		int height = (int) (78 * scale_h);


		
		int container_w, container_h, label_w, label_h, icon_w, icon_h;
		if (isLandscape) {
			container_w = (int) (897 * scale_w);
		} else {
			container_w = (int) (607 * scale_w);
		}
		container_h = (int) (78 * scale_h);
		label_w = (int) (250 * scale_w);
		label_h = (int) (78 * scale_h);
		if (isLandscape) {
			icon_w = (int) (26 * scale_h);
		} else {
			icon_w = (int) (26 * scale_w);
		}
		if (isLandscape) {
			icon_h = (int) (6 * scale_h);
		} else {
			icon_h = (int) (6 * scale_w);
		}

		RelativeLayout convertView = new RelativeLayout(getContext());
		AbsListView.LayoutParams convertParams = new AbsListView.LayoutParams(
				width_, height);
		convertView.setLayoutParams(convertParams);
		convertView.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout container = new RelativeLayout(getContext());
		container.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(),"new_k9_profile_list_item_bg"));
		LayoutParams containerParams = new LayoutParams(container_w,container_h);
		containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		TextView feature = new TextView(getContext());
		feature.setGravity(Gravity.CENTER_VERTICAL);
		feature.setText(KNPlatformResource.getInstance().getString(activity,"k9_dashboard_profile_password"));
		float textSizeRate=UIUtils.NEW_TEXT_SIZE_24;
		// The text size uses scale_w in landscape and scale_h in portrait, which is the opposite
		// of the icon sizing.
		feature.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)((isLandscape?scale_w:scale_h)*textSizeRate));
		feature.setTextColor(UIUtils.BG_WHITE);
		feature.setPadding((int)(40*scale_w), 0, 0, 0);
		LayoutParams featureParams = new LayoutParams(label_w, label_h);

		container.addView(feature, featureParams);

		ImageView icon = new ImageView(getContext());
		Integer[] resIds = {KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_item_option"),
				KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_item_option"),
				KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_item_option")
		};
		StateListDrawable iconDrawable = new StatefulView(getContext()).setbg(
				resIds, icon_w, icon_h);
		icon.setBackgroundDrawable(iconDrawable);

		LayoutParams iconParams = new LayoutParams(icon_w, icon_h);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconParams.rightMargin = (int) (20 * scale_w);

		container.addView(icon, iconParams);

		convertView.addView(container, containerParams);

		return convertView;
	}

	/**
	 * Push notification row: a label plus a toggle whose starting state comes from the model's
	 * push status.
	 */
	private RelativeLayout createPushNotification(ProfileModel model) {
		int featureWidth;
		if (isLandscape) {
			featureWidth = (int) (897 * scale_w);
		} else {
			featureWidth = (int) (607 * scale_w);
		}
		int height = (int) (78 * scale_h);



		int container_w, container_h, label_w, label_h;
		if (isLandscape) {
			container_w = (int) (897 * scale_w);
		} else {
			container_w = (int) (607 * scale_w);
		}
		container_h = (int) (78 * scale_h);
		label_w = (int) (250 * scale_w);
		label_h = (int) (78 * scale_h);

		RelativeLayout convertView = new RelativeLayout(getContext());
		AbsListView.LayoutParams convertParams = new AbsListView.LayoutParams(
				width_, height);
		convertView.setLayoutParams(convertParams);
		convertView.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout container = new RelativeLayout(getContext());
		container.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(),"new_k9_profile_list_item_bg"));
		LayoutParams containerParams = new LayoutParams(container_w,container_h);
		containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		TextView feature = new TextView(getContext());
		feature.setGravity(Gravity.CENTER_VERTICAL);
		feature.setText(KNPlatformResource.getInstance().getString(activity,"k9_dashboard_profile_push_notification"));
		float textSizeRate=UIUtils.NEW_TEXT_SIZE_24;
		feature.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)((isLandscape?scale_w:scale_h)*textSizeRate));
		feature.setTextColor(UIUtils.BG_WHITE);
		feature.setPadding((int)(40*scale_w), 0, 0, 0);
		LayoutParams featureParams = new LayoutParams(label_w, label_h);
		// The localized label set above is replaced by the item name.
		feature.setText(model.getItemName());
		container.addView(feature, featureParams);

		ToggleButton toggle=new ToggleButton(activity);
		toggle.setBackgroundDrawable(KNPlatformResource.getInstance().getDrawable(getContext(),"new_k9_toggle_selector"));
		// The toggle is 59x32 design units. Its width always uses scale_w, and its height uses
		// scale_h in landscape and scale_w in portrait.
		RelativeLayout.LayoutParams tonggleParams=new RelativeLayout.LayoutParams(isLandscape?(int)(59*scale_w):(int)(59*scale_w),isLandscape?(int)(32*scale_h):(int)(32*scale_w));
		tonggleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tonggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tonggleParams.rightMargin=(int)(20*scale_w);
		toggle.setLayoutParams(tonggleParams);
		container.addView(toggle);

        // Status 1 means notifications are off: the toggle is unchecked and the preference stores
        // "1". Any other value checks it and stores "0". This preference write happens every time
        // the row is built.
        int status=model.getPushStatus();
        if(1==status){
			toggle.setChecked(false);
			PreferenceUtils.saveString(activity, "push_notification", "1");
		}else{
			toggle.setChecked(true);
			PreferenceUtils.saveString(activity, "push_notification", "0");
		}
		
		// The listener is attached after setChecked, so setting the starting state does not fire a
		// server request.
		toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				FirebaseAnalytics.onEvent(activity, "new_click_notification_button", null);
				// Checking the toggle sends status 0 (on), and unchecking it sends 1 (off),
				// matching the mapping above.
				if(isChecked){
					pushNotification(0);
				} else {
					pushNotification(1);
				}
			}
		});
		

		convertView.addView(container, containerParams);

		return convertView;
	}
    
	/**
	 * Builds a label, right-aligned content and trailing icon row for the account, nickname,
	 * gender and birth kinds, and stores the three views in holder for recycling.
	 */
	private RelativeLayout createUserInfoView(ProfileModel model,
			ViewHolder holder) {
		int featureWidth;
		if(isLandscape){
			featureWidth = (int) (897*scale_w);
		} else {
			featureWidth = (int) (607*scale_w);
		}
		int height = (int) (78*scale_h);
		
		
		
		int container_w,container_h,label_w,label_h,warn_w,warn_h,icon_w,icon_h,content_w,content_h;
		if(isLandscape){
			container_w = (int) (897*scale_w);
		} else {
			container_w = (int) (607*scale_w);
		}
		container_h = (int) (78*scale_h);
		label_w = (int) (250*scale_w);
		label_h = (int) (78*scale_h);
		if(isLandscape){
			warn_w = (int) (30*scale_h);
		} else {
			warn_w = (int) (30*scale_w);
		}
		if(isLandscape){
			warn_h = (int) (30*scale_h);
		} else {
			warn_h = (int) (30*scale_w);
		}
		if(isLandscape){
			icon_w = (int) (26*scale_h);
		} else {
			icon_w = (int) (26*scale_w);
		}
		if(isLandscape){
			icon_h = (int) (6*scale_h);
		} else {
			icon_h = (int) (6*scale_w);
		}
		content_w = LayoutParams.WRAP_CONTENT;
		content_h = (int) (78*scale_h);
		int editTextWidth =(int)(width_*UIUtils.NEW_EDIT_TEXT_SIZE_RATE);

		RelativeLayout convertView = new RelativeLayout(getContext());
		AbsListView.LayoutParams convertParams = new AbsListView.LayoutParams(width_,height);
		convertView.setLayoutParams(convertParams);
		convertView.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout container = new RelativeLayout(getContext());
		container.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(),"new_k9_profile_list_item_bg"));
		LayoutParams containerParams = new LayoutParams(container_w,container_h);
		containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		TextView label = new TextView(getContext());
		label.setText(model.getItemName());
		label.setSingleLine(true);
		label.setGravity(Gravity.CENTER_VERTICAL);
		float textSizeRate=UIUtils.NEW_TEXT_SIZE_24;
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)((isLandscape?scale_w:scale_h)*textSizeRate));
		label.setTextColor(UIUtils.BG_WHITE);
		label.setPadding((int)(40*scale_w), 0, 0, 0);
		holder.label = label;
		LayoutParams labelParams = new LayoutParams(label_w, label_h);
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		container.addView(label, labelParams);

		TextView content = new TextView(getContext());
		content.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		textSizeRate=UIUtils.NEW_TEXT_SIZE_24;
		content.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)((isLandscape?scale_w:scale_h)*textSizeRate));
		content.setTextColor(UIUtils.BG_WHITE);
		content.setSingleLine();
		// The content comes straight from the model. Gender is not mapped here, unlike in the
		// recycled path of getView.
		switch (model.getItem()) {
		case ACCOUNT:
			content.setText(model.getAccount());
			break;
		case NICKNAME:
			content.setText(model.getUserName());
			break;
		case GENDER:
			content.setText(model.getGender());
			break;
		case BIRTH:
			content.setText(model.getBirth());
			break;
		default:
			content.setText("");
			break;
		}
		holder.content = content;



		ImageView icon = new ImageView(getContext());
		icon.setId(0x2366);
		// A weak account's account row gets the 30-unit warning icon; every other row gets the
		// 26x6 option icon.
		if(VariableManager.getInstance().isWeakAccount() && model.getItem()==ProfileModel.PROFILE_ITEM.ACCOUNT){
			Integer[] resIds = {KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_login_warn_icon"),KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_login_warn_icon"),KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_login_warn_icon")};
			StateListDrawable iconDrawable = new StatefulView(getContext()).setbg(resIds, warn_w, warn_h);
			icon.setBackgroundDrawable(iconDrawable);
		}else{
			Integer[] resIds = {KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_item_option"),KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_item_option"),KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_item_option")};
			StateListDrawable iconDrawable = new StatefulView(getContext()).setbg(resIds, icon_w, icon_h);
			icon.setBackgroundDrawable(iconDrawable);
		}

		LayoutParams iconParams;
		if(VariableManager.getInstance().isWeakAccount() && model.getItem()==ProfileModel.PROFILE_ITEM.ACCOUNT){
			iconParams = new LayoutParams(warn_w, warn_h);
			iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iconParams.rightMargin = (int) (20*scale_w);
		}else{
			iconParams = new LayoutParams(icon_w, icon_h);
			iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iconParams.rightMargin = (int) (20*scale_w);
		}
		container.addView(icon, iconParams);
		holder.icon = icon;

		LayoutParams contentParams = new LayoutParams(content_w, content_h);
		contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The content sits against the right edge with a margin of the icon width plus 40 design
		// units, so its text ends left of the icon. In portrait at scale_w 1.5 that is 39 + 60 =
		// 99 px, or 45 + 60 = 105 px with the warning icon.
		contentParams.rightMargin = iconParams.width+(int)(40*scale_w);

		container.addView(content, contentParams);
		convertView.addView(container, containerParams);
		return convertView;
	}

	/**
	 * Header row: the avatar with an optional effect animation and ring, the id and platform-time
	 * text, and the Avatar and Effect buttons. It is 240 design units tall in landscape and 225 in
	 * portrait.
	 */
	RelativeLayout createUserPlatformInfoView(ProfileModel model) {
		int width = width_;
		int height;
		
		if(isLandscape){
			height = (int) (240*scale_h);
		} else {
			height = (int) (225*scale_h);
		}
		int avatar_mw = (int) (220*scale_w);
		int avatar_mh = (int) (220*scale_h);
		int avatar_h = (int) (110*scale_h);
		// The avatar width uses scale_h, like its height, so the avatar stays square.
		int avatar_w = (int) (110*scale_h);

		int topSpacing=(int)(30*scale_h);
		int bottomSpacing=(int)(30*scale_h);

		RelativeLayout convertView = new RelativeLayout(getContext());
		convertView.setBackgroundColor(Color.BLACK);
		AbsListView.LayoutParams convertParams = new AbsListView.LayoutParams(width,height);
		convertView.setLayoutParams(convertParams);
		convertView.setBackgroundColor(Color.TRANSPARENT);


		RelativeLayout container = new RelativeLayout(getContext());
		container.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams containerParams = new LayoutParams(width,height);
		containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		

		
		// avatarMargin is a 220-unit box with an id. The effect animation, avatar and ring are
		// centered inside it, and the text block and buttons are aligned to its top and bottom.
		RelativeLayout avatarMargin = new RelativeLayout(getContext());
		avatarMargin.setId(0x235a);
		RelativeLayout.LayoutParams avatarMarginParams=new RelativeLayout.LayoutParams(avatar_mw, avatar_mh);
		avatarMarginParams.addRule(RelativeLayout.ALIGN_BOTTOM);
		avatarMarginParams.addRule(RelativeLayout.ALIGN_LEFT);
		avatarMarginParams.leftMargin=(int)(20*scale_w);
        avatarMargin.setBackgroundColor(Color.TRANSPARENT);

		final CircleImageView avatar = new CircleImageView(getContext());

		RelativeLayout.LayoutParams avatarParams=new RelativeLayout.LayoutParams(avatar_w, avatar_h);
        avatarParams.addRule(RelativeLayout.CENTER_IN_PARENT, avatarMargin.getId());
		
		String defaultAvatar="k9_avatar_na_pic";
        String thumb = PreferenceUtils.loadString(activity, "thumb", "");
        if (!TextUtils.isEmpty(thumb)) {
    		if (thumb.contains("_male")) {
    			defaultAvatar="k9_avatar_male_pic";
            } else if (thumb.contains("_female")) {
            	defaultAvatar="k9_avatar_female_pic";
            } else {
            	defaultAvatar="k9_avatar_na_pic";
            }
		}
		

		if (!TextUtils.isEmpty(thumb)) {
			 // On error the female placeholder is shown. On a response, any network bitmap is
			 // shown first and then replaced by the local thumbnail when one is stored.
			 final ImageListener listener = new ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					avatar.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_avatar_female_pic"));
					}
					@Override
					public void onResponse(ImageContainer response, boolean isImmediate) {
					if (response.getBitmap() != null ) {
			    	    avatar.setImageBitmap(response.getBitmap());
			    	}

					// Prefer the locally stored thumbnail, downsampled to the avatar size
					String thumb_local = PreferenceUtils.loadString(activity, "thumb_local", "");
					if (TextUtils.isEmpty(thumb_local)) {
						if (response.getBitmap() == null) {
							avatar.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_avatar_female_pic"));
						}
						return;
					}
					
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first decode only reads the file's dimensions, without allocating
					// pixels, so the sample size can be chosen before the real decode.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(thumb_local, opts);
					// The target side is avatar_h minus 20 design units. At scale_h 1.5 that is
					// 165 - 30 = 135 px. A 1080x720 image gives a width ratio of 8 and a height
					// ratio of 6, so inSampleSize is 8. If either ratio is 1 or less, the image is
					// decoded at full size.
					int heightRatio = (int)Math.ceil((float)opts.outHeight / (float)(avatar_h-(int)(20*scale_h)));
					int widthRatio = (int)Math.ceil((float)opts.outWidth / (float)(avatar_h-(int)(20*scale_h)));
					if (heightRatio > 1 && widthRatio > 1) {
						if (heightRatio > widthRatio) {
							opts.inSampleSize = heightRatio;
						} else {
							opts.inSampleSize = widthRatio;
						}
					}
					opts.inJustDecodeBounds = false;
					try {
						Bitmap defaultBmp = BitmapFactory.decodeFile(thumb_local, opts);
						avatar.setImageBitmap(defaultBmp);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						avatar.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"k9_avatar_female_pic"));
					}
				}
			};
			// The request is capped at the same target size used for local downsampling.
			ImageContainer imageContainer = loader.get(thumb, listener,avatar_h - (int)(20*scale_h), avatar_h- (int)(20*scale_h));
			// The listener is called by hand right after get(), so the row is filled in during
			// this call, whatever the loader has ready. The displayed image comes from thumb_local,
			// or when that is empty from the network bitmap, with the fallback until it arrives.
			listener.onResponse(imageContainer, true);			
        } else {
        	avatar.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(),defaultAvatar));
        }
        
        // The animation is added before the avatar, so RelativeLayout draws it underneath; the
        // ring below is added after the avatar and is drawn over it.
        if (effectInfoModel!=null&&("electric".equals(effectInfoModel.getName()) ||
        		"bluelight".equals(effectInfoModel.getName())||
        		"natural".equals(effectInfoModel.getName()) ||
        		"fireball".equals(effectInfoModel.getName()))) {
        	GifView gifView = new GifView(activity);
        	LayoutParams gifParams=new RelativeLayout.LayoutParams(avatar_mw, avatar_mh);
            gifView.setMovieResource(KNPlatformResource.getInstance().getRawResourceId(activity,effectInfoModel.getName()));
			gifParams.addRule(RelativeLayout.CENTER_IN_PARENT,avatarMargin.getId());
            gifView.setLayoutParams(gifParams);
        	avatarMargin.addView(gifView);
		}

        avatarMargin.addView(avatar,avatarParams);

        if (effectInfoModel!=null&&("electric".equals(effectInfoModel.getName()) ||
        		"bluelight".equals(effectInfoModel.getName())||
        		"natural".equals(effectInfoModel.getName()) ||
        		"fireball".equals(effectInfoModel.getName()))) {
        		final ImageView circleImageView = new ImageView(activity);
        		// The ring is 40 design units larger than the avatar in each direction, so it
        		// frames it with 20 units on every side.
        		LayoutParams circleParams=new RelativeLayout.LayoutParams((int)(40*scale_w)+avatar_w, (int)(40*scale_h)+avatar_h);
				circleImageView.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,effectInfoModel.getCircle()));
				circleParams.addRule(RelativeLayout.CENTER_IN_PARENT,avatarMargin.getId());
				circleImageView.setLayoutParams(circleParams);
				avatarMargin.addView(circleImageView);
		}    
        
		container.addView(avatarMargin,avatarMarginParams);
		
		
		LinearLayout idLayout = new LinearLayout(activity);
		idLayout.setOrientation(LinearLayout.VERTICAL);
		idLayout.setBackgroundColor(Color.TRANSPARENT);
		idLayout.setId(0x2365);
		// The text block starts 240 design units from the left, to the right of the avatar box,
		// and is top-aligned with it plus 40 (landscape) or 44 (portrait) units.
		RelativeLayout.LayoutParams idParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,(int)(81*scale_h));
		idParams.leftMargin=(int)(240*scale_w);
		idParams.topMargin=isLandscape?(int)(40*scale_h):(int)(44*scale_h);
		idParams.addRule(RelativeLayout.ALIGN_TOP,avatarMargin.getId());
		
		TextView idTextView = new TextView(activity);
		idTextView.setSingleLine();
		idTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		idTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,isLandscape?(int)(UIUtils.NEW_TEXT_SIZE_24*scale_w):(int)(UIUtils.NEW_TEXT_SIZE_24*scale_h));
		String k9_id;
		// An empty user id shows the localized unknown text after the id label.
		if(TextUtils.isEmpty(model.getUserId())){
			k9_id=KNPlatformResource.getInstance().getString(activity,"k9_avatar_unknow");
		}else{
			k9_id=model.getUserId();
		}
		idTextView.setText(KNPlatformResource.getInstance().getString(activity,"k9_dashboard_profile_kick9_id")+k9_id);
		idTextView.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams idTxtParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Stored platform time is in minutes
		long time =  PreferenceUtils.loadLong(activity, "platform_time", 0);
		TextView timeTextView = new TextView(activity);
		timeTextView.setSingleLine();
		timeTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

		if(time>0){
			// Minutes are turned into milliseconds and split into whole days and hours; leftover
			// minutes are dropped. For 1500 minutes: 90,000,000 ms gives 1 day, and the remaining
			// 3,600,000 ms gives 1 hour. For 59 minutes the row shows 0 hours.
			time = time*60*1000;
			long days = time/(24*60*60*1000);
			long hours = (time%(24*60*60*1000))/(60*60*1000);
			if(days>0){
				String dayStr = KNPlatformResource.getInstance().getString(activity,"k9_dashboard_profile_kick9_day");
				String hourStr = KNPlatformResource.getInstance().getString(activity,"k9_dashboard_profile_kick9_hour");
				String activeTime = KNPlatformResource.getInstance().getString(activity,"k9_dashboard_profile_kick9_time")+days+dayStr+hours+hourStr;
				SpannableString sp=new SpannableString(activeTime);
				sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, activeTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The unit words are found with indexOf and tinted in the title color, while the
				// numbers and prefix stay white.
				int dayIndex = activeTime.indexOf(dayStr);
				int hourIndex = activeTime.indexOf(hourStr);
				if(dayIndex!=-1){
					sp.setSpan(new ForegroundColorSpan(UIUtils.DIALOG_TITLE_COLOR), dayIndex, dayIndex+dayStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if(hourIndex!=-1){
					sp.setSpan(new ForegroundColorSpan(UIUtils.DIALOG_TITLE_COLOR), hourIndex, hourIndex+hourStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				timeTextView.setText(sp);
			}else{
				String hourStr = KNPlatformResource.getInstance().getString(activity,"k9_dashboard_profile_kick9_hour");
				String activeTime = KNPlatformResource.getInstance().getString(activity,"k9_dashboard_profile_kick9_time")+hours+hourStr;
				SpannableString sp=new SpannableString(activeTime);
				sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, activeTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				int hourIndex = activeTime.indexOf(hourStr);
				if(hourIndex!=-1){
					sp.setSpan(new ForegroundColorSpan(UIUtils.DIALOG_TITLE_COLOR), hourIndex, hourIndex+hourStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				timeTextView.setText(sp);
			}
		}else{
			// A stored value of zero or less is shown as 0 hours.
			String hourStr = KNPlatformResource.getInstance().getString(activity,"k9_dashboard_profile_kick9_hour");
			String activeTime = KNPlatformResource.getInstance().getString(activity,"k9_dashboard_profile_kick9_time")+0+hourStr;
			SpannableString sp=new SpannableString(activeTime);
			sp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, activeTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			int hourIndex = activeTime.indexOf(hourStr);
			if(hourIndex!=-1){
				sp.setSpan(new ForegroundColorSpan(UIUtils.DIALOG_TITLE_COLOR), hourIndex, hourIndex+hourStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			timeTextView.setText(sp);
		}
		
		timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,isLandscape?(int)(UIUtils.NEW_TEXT_SIZE_24*scale_w):(int)(UIUtils.NEW_TEXT_SIZE_24*scale_h));
		RelativeLayout.LayoutParams timeTxtParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		idLayout.addView(idTextView,idTxtParams);
		idLayout.addView(timeTextView,timeTxtParams);

		
		container.addView(idLayout,idParams);

		
		// Avatar and effect buttons
		RelativeLayout.LayoutParams specialLayoutParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(61*scale_h));
		specialLayoutParams.leftMargin=(int)(240*scale_w);
		specialLayoutParams.bottomMargin=isLandscape?(int)(30*scale_h):(int)(34*scale_h);
		specialLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,avatarMargin.getId());

		RelativeLayout avataRelative = new RelativeLayout(getContext());
		// This id lets the effect button be placed with RIGHT_OF, 11 design units to the right.
		avataRelative.setId(0x235b);
		avataRelative.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_profile_avata"));
		RelativeLayout.LayoutParams avataRelativeParams = new RelativeLayout.LayoutParams((int) (148*scale_w), (int)(61*scale_h));

		TextView avataTxt = new TextView(getContext());
		avataTxt.setSingleLine();
		avataTxt.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		avataTxt.setText(KNPlatformResource.getInstance().getString(activity,"k9_dashboard_profile_avatar"));
		avataTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (UIUtils.NEW_TEXT_SIZE_28*scale_w));
		avataTxt.setTextColor(UIUtils.BG_WHITE);
		RelativeLayout.LayoutParams avataTxtParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		avataTxtParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		avataRelative.addView(avataTxt, avataTxtParams);
		
		avataRelative.setOnClickListener(new OnClickListener() {



			@Override
			public void onClick(View v) {
				FirebaseAnalytics.onEvent(activity, "new_update_avatar", null);
				// The avatar edit dialog is 601x497 design units; message 7 on mHandler closes it.
				mAvatarDialog = new Dialog(activity,
						KNPlatformResource.getInstance().getStyleResourceId(activity,"CommonDialog"));
				mAvatarDialog.getWindow().setGravity(Gravity.CENTER);
				AvatarEditView avatarEditView = new AvatarEditView(activity, handler,mHandler,profileHandler);
				avatarEditView.createView();
				mAvatarDialog.setContentView(avatarEditView.getFrameBound());
				mAvatarDialog.getWindow().setBackgroundDrawableResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_upgrade_bg"));
				WindowManager.LayoutParams lp = mAvatarDialog.getWindow().getAttributes();
				scale_w = activity.getWidthScale();
				scale_h = activity.getHeightScale();
				int width,dialog_h;
				width = (int) (601 * scale_w);
				dialog_h = (int) (497 * scale_h);
				lp.width = width;
				lp.height = dialog_h;
				mAvatarDialog.getWindow().setAttributes(lp);
				mAvatarDialog.setCanceledOnTouchOutside(false);
 				mAvatarDialog.show();
			}
		});

		RelativeLayout effectRelative = new RelativeLayout(getContext());
		effectRelative.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_dashboard_profile_avata"));
		RelativeLayout.LayoutParams effectRelativeParams=new RelativeLayout.LayoutParams((int) (148*scale_w), (int)(61*scale_h));
		effectRelativeParams.addRule(RelativeLayout.RIGHT_OF, avataRelative.getId());
		effectRelativeParams.leftMargin=(int)(11*scale_w);

		TextView effectTxt = new TextView(getContext());
		effectTxt.setSingleLine();
		effectTxt.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		effectTxt.setText(KNPlatformResource.getInstance().getString(activity,"k9_dashboard_profile_effect"));
		effectTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(UIUtils.NEW_TEXT_SIZE_28*scale_w));
		effectTxt.setTextColor(UIUtils.BG_WHITE);
		RelativeLayout.LayoutParams effectTxtParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		effectTxtParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		effectRelative.addView(effectTxt, effectTxtParams);

		effectRelative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FirebaseAnalytics.onEvent(activity, "new_update_effect", null);
				// Message 8 on mHandler closes the effect dialog.
				mEffectDialog = new Dialog(activity,KNPlatformResource.getInstance().getStyleResourceId(activity,"CommonDialog"));
				mEffectDialog.getWindow().setGravity(Gravity.CENTER);
				EffectEditView effectEditView = new EffectEditView(activity, handler,mHandler,profileHandler);
				effectEditView.createView();
				mEffectDialog.setContentView(effectEditView.getFrameBound());
				mEffectDialog.getWindow().setBackgroundDrawableResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,"new_k9_upgrade_bg"));
				WindowManager.LayoutParams lp = mEffectDialog.getWindow().getAttributes();
				scale_w = activity.getWidthScale();
				scale_h = activity.getHeightScale();
				int width,dialog_h;
				// The effect dialog is 600x500 design units. In landscape the width scales by
				// scale_w and the height by scale_h; in portrait the two scales swap.
				if(isLandscape){
					width = (int) (600 * scale_w);
				}else{
					width = (int) (600 * scale_h);
				}

				if(isLandscape){
					dialog_h = (int) (500 * scale_h);
				}else{
					dialog_h = (int) (500 * scale_w);
				}
				lp.width = width;
				lp.height = dialog_h;
				mEffectDialog.getWindow().setAttributes(lp);
				mEffectDialog.setCanceledOnTouchOutside(false);
				mEffectDialog.show();
			}
		});

		
		RelativeLayout specialLayout=new RelativeLayout(getContext());
		specialLayout.addView(avataRelative,avataRelativeParams);
		specialLayout.addView(effectRelative, effectRelativeParams);
		container.addView(specialLayout,specialLayoutParams);


		convertView.addView(container, containerParams);
		
		// The avatar view and its size are registered with InfoUploadController when the row is
		// built, before any tap on the avatar box.
		InfoUploadController.getInstance().setAvatar(avatar, avatar_h);
		avatarMargin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FirebaseAnalytics.onEvent(activity, "new_update_avatar_camera", null);
				// Tapping the avatar box starts the controller's avatar edit flow. A non-null file
				// triggers an upload with a fresh InfoUploadModel and all three handlers; a null
				// file only shows a toast.
				InfoUploadController.getInstance().editAvatar(
                        activity,
                        avatar,
                        avatar_h,
                        true,
                        new InfoUploadController.AvatarUpdateListener() {

                            @Override
                            public void onAvatarUpdate(File body) {
                                if (body != null) {
                                    InfoUploadModel model = new InfoUploadModel();
                                    InfoUploadController.getInstance().setModel(model);
                                    InfoUploadController.getInstance().uploadUserInfo(activity, handler,mHandler, profileHandler, true);
                                } else {
                                    Toast.makeText(activity, "The picture is undesirable",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
			}
		});
		return convertView;
	}

	public Handler getAccountHandler() {
		return accountHandler;
	}

	/**
	 * Sends the push setting with the stored user id and login token, showing the progress dialog
	 * until a response arrives.
	 */
	private void pushNotification(final int status) {
		PushNotifyRequestModel model = new PushNotifyRequestModel();
		model.setBasicParams();
		String uid = PreferenceUtils.loadString(activity, "user_id", "");
		String token = PreferenceUtils.loadString(activity, "login_token", "");
		model.setUserid(uid);
		model.setToken(token);
		model.setStatus(status);
		
		handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
		
		// A failed request is only logged.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				KLog.w(TAG, error.toString());
				error.printStackTrace();
			}
		};
		
		Map<String, String> params = new HashMap<String, String>();
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, response.toString());
				
				handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
				
				// A missing error field reads as 0. Only codes 1 to 19 count as failures, and they
				// show an error dialog whose callback logs the user out; 0, or 20 and above, take
				// the success branch.
				int error = response.optInt("error");
				if (error > 0 && error < 20) {
					String msg = response.optString("msg");
					CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
						
						@Override
						public void callback() {
							LoginController.getInstance().logout(activity, handler);
						}
					}, false);
					
				} else {
					// On success the preference and every item's push status are updated, so a
					// rebuilt push row shows the toggle in the new state.
					PreferenceUtils.saveString(activity, "push_notification", ""+status);
					for (int i = 0; i < getCount(); i++) {
						getItem(i).setPushStatus(status);
					}
				}
			}
		}, errorListener);
		// Each call sends on the shared request queue.
		RequestQueue mQueue = VolleyQueue.get(
				KNPlatform.getInstance().getRootActivity().getApplicationContext());
		// The request goes on the shared Volley queue taken from the root activity's application
		// context.
		mQueue.add(request);
		mQueue.start();
	}
	
	/**
	 * Views of an info row kept on its tag, so getView can refresh the texts and icon of a
	 * recycled row without building it again.
	 */
	static class ViewHolder{
		TextView label;
		TextView content;
		ImageView icon;
	}
}
