/*
 * Bridges a Cocos2d-x game's native layer and the platform SDK by passing JSON messages both ways.
 * Native code hands a JSON string to handleMessageFromNative, which reads a method name and an
 * optional params object and routes the call to a matching handler, often after moving to the UI
 * thread of the shared Activity. Each handler calls an SDK API, and its listener answers through
 * sendMessageToNative, which wraps a reply method name and payload into JSON and gives it to the
 * native handleMessageFromJava on the UI thread. setActivity must run before any message arrives,
 * because nearly every path uses that static Activity. The singleton's Handler also serves
 * reflective calls and is handed to the logout flow.
 */
package com.ixnovio.platform.cocos2dx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.facebook.login.LoginManager;
import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformListener;
import com.ixnovio.platform.advertise.inmobi.Kick9InMobiManager;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.ad.AdTrack;
import com.ixnovio.platform.api.ad.AdView;
import com.ixnovio.platform.api.ad.banner.AdBanner;
import com.ixnovio.platform.api.ad.banner.AdBanner.AdBannerCallBackListener;
import com.ixnovio.platform.api.charge.Balance;
import com.ixnovio.platform.api.charge.Balance.GetBalanceListener;
import com.ixnovio.platform.api.charge.Charge;
import com.ixnovio.platform.api.charge.Charge.DirectChargeListener;
import com.ixnovio.platform.api.charge.ChargeItem;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.api.notification.LocalNotification;
import com.ixnovio.platform.api.notification.LocalNotificationItem;
import com.ixnovio.platform.api.notification.LocalNotificationListener;
import com.ixnovio.platform.api.people.People;
import com.ixnovio.platform.api.people.People.GetPeopleListener;
import com.ixnovio.platform.api.people.User;
import com.ixnovio.platform.api.session.Session;
import com.ixnovio.platform.api.share.FaceBookID2Kick9ID;
import com.ixnovio.platform.api.share.FacebookFriend;
import com.ixnovio.platform.api.share.FacebookFriendInviteItem;
import com.ixnovio.platform.api.share.FacebookRequestItem;
import com.ixnovio.platform.api.share.FacebookScoreItem;
import com.ixnovio.platform.api.share.FacebookShareLinkItem;
import com.ixnovio.platform.api.share.FacebookSharePhotoItem;
import com.ixnovio.platform.api.share.FacebookShareVideoItem;
import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.api.sns.SNS;
import com.ixnovio.platform.api.sns.SNS.FacebookBindListener;
import com.ixnovio.platform.api.sns.SNS.GooglePlusBindListener;
import com.ixnovio.platform.api.sns.SNS.TwitterBindListener;
import com.ixnovio.platform.api.transaction.BillingItem;
import com.ixnovio.platform.api.transaction.Transaction;
import com.ixnovio.platform.api.transaction.Transaction.ApplyTransacationListener;
import com.ixnovio.platform.dashboard.toolset.AndroidErrorDialog;
import com.ixnovio.platform.dashboard.toolset.FxService;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SdcardHelper;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.iab.v3.ProductDetail;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KNPlatformCocos2dxHelper {
	
	private static final String TAG = "KNPlatformCocos2dxHelper";
	/**
	 * Message.what value that the Handler treats as a reflective call request; messages with any
	 * other what value fall through the switch and are ignored.
	 */
	private static final int NATIVE_CPP_CALL = 99;
	/**
	 * Static Handler created by the first getInstance call and shared by every caller; besides
	 * reflective calls it is passed to LoginController.logout from the bind error dialogs.
	 */
	private static Handler nativeHandler;
	
	/**
	 * JSON keys used both when reading incoming native messages and when building replies in
	 * sendMessageToNative, so native code must use exactly these strings on both sides.
	 */
	private static String KNPLATFORM_COCOS2DX_METHOD = "kick9_cocos2dx_method";
	private static String KNPLATFORM_COCOS2DX_PARAMS = "kick9_cocos2dx_params";
	
	
	/**
	 * Lazily created singleton; the dispatcher, the Handler and the UI-thread runnables all call
	 * handlers on this one instance.
	 */
	private static KNPlatformCocos2dxHelper helper;
	/**
	 * Shared Activity used for UI-thread hops, preferences, resources, dialogs and services; in
	 * this class only setActivity assigns it, so handlers that touch it need setActivity to have
	 * run first.
	 */
	private static Activity activity;
	
	/**
	 * Reloaded from shared preferences each time the recorder method runs; when it is true that
	 * method neither starts nor stops the floating service.
	 */
	private boolean isRecorder;
	/**
	 * Remembers whether the recorder method last started (true) or stopped (false) the floating
	 * service, so that successive calls alternate between the two.
	 */
	private boolean showFloating = false;
	
	/**
	 * Incoming method names that the dispatcher compares against; most other incoming names are
	 * written as string literals inside handleMessageFromNative.
	 */
	private static final String INIT_METHOD = "kick9_cocos2dx_init_method";
	private static final String CALLBACK_METHOD = "kick9_cocos2dx_set_callback_method";
	private static final String LOGIN_METHOD = "kick9_cocos2dx_login_method";
	
	private static final String SET_CUSTOM_SERVICE_CALLBACK_METHOD = "kick9_cocos2dx_set_custom_service_callback_method";
	private static final String SET_SYSTEM_MESSAGES_CALLBACK_METHOD = "kick9_cocos2dx_set_system_messages_callback_method";
	
	
	/**
	 * Reply method names sent back through sendMessageToNative; native code routes on these exact
	 * strings, so a renamed constant no longer reaches its native handler.
	 */
	private static final String FINISH_LOGIN_METHOD = "kick9_cocos2dx_finish_login_method";
	private static final String FINISH_LOGOUT_METHOD = "kick9_cocos2dx_finish_logout_method";
	private static final String FINISH_GAME_METHOD = "kick9_cocos2dx_finish_game_method";
	private static final String FINISH_FACEBOOK_FRIEND_INVITE_METHOD = "kick9_cocos2dx_finish_facebook_friend_invite_method";
	
	private static final String ON_NEW_CUSTOM_SERVICE_MESSAGES_METHOD = "kick9_cocos2dx_on_new_custom_service_messages_method";
	private static final String ON_NEW_SYSTEM_MESSAGES_METHOD = "kick9_cocos2dx_on_new_system_messages_method";
	
	
	private static final String FACEBOOK_BIND_CALLBACK_METHOD = "kick9_cocos2dx_facebook_bind_callback_method";
	private static final String FACEBOOK_BIND_COMPLETE_METHOD = "kick9_cocos2dx_facebook_bind_complete_method";
	private static final String FACEBOOK_BIND_ERROR_METHOD = "kick9_cocos2dx_facebook_bind_error_method";
	
	private static final String ON_FACEBOOK_FRIEND_INVITE_DATA_METHOD = "kick9_cocos2dx_on_facebook_friend_invite_data_method";
	private static final String ON_FACEBOOK_FRIEND_INVITE_GIFT_METHOD = "kick9_cocos2dx_on_facebook_friend_invite_gift_method";
	
	private static final String GOOGLEPLUS_BIND_CALLBACK_METHOD = "kick9_cocos2dx_googleplus_bind_callback_method";
	private static final String GOOGLEPLUS_BIND_COMPLETE_METHOD = "kick9_cocos2dx_googleplus_bind_complete_method";
	private static final String GOOGLEPLUS_BIND_ERROR_METHOD = "kick9_cocos2dx_googleplus_bind_error_method";
	private static final String TWITTER_BIND_CALLBACK_METHOD = "kick9_cocos2dx_twitter_bind_callback_method";
	private static final String TWITTER_BIND_COMPLETE_METHOD = "kick9_cocos2dx_twitter_bind_complete_method";
	private static final String TWITTER_BIND_ERROR_METHOD = "kick9_cocos2dx_twitter_bind_error_method";
	
	private static final String GET_CURRENT_USER_COMPLETE_METHOD = "kick9_cocos2dx_get_current_user_complete_method";
	private static final String GET_CURRENT_USER_ERROR_METHOD = "kick9_cocos2dx_get_current_user_error_method";
	
	private static final String GET_USER_COMPLETE_METHOD = "kick9_cocos2dx_get_user_complete_method";
	private static final String GET_USER_ERROR_METHOD = "kick9_cocos2dx_get_user_error_method";
	
	private static final String SESSION_IS_VALIDE_METHOD = "kick9_cocos2dx_session_is_valid_method";
	private static final String GET_SESSION_COMPLETE_METHOD = "kick9_cocos2dx_get_session_complete_method";

	private static final String LOCAL_NOTIFICATION_COMPLETE_METHOD = "kick9_cocos2dx_local_notification_complete_method";
	
	private static final String GET_BALANCE_COMPLETE_METHOD = "kick9_cocos2dx_get_balance_complete_method";
	private static final String GET_BALANCE_ERROR_METHOD = "kick9_cocos2dx_get_balance_error_method";

	private static final String DIRECT_CHARGE_COMPLETE_METHOD = "kick9_cocos2dx_direct_charge_complete_method";
	private static final String DIRECT_CHARGE_ERROR_METHOD = "kick9_cocos2dx_direct_charge_error_method";
	
	private static final String TRANSACTION_PURCHASE_ITEM_COMPLETE_METHOD = "kick9_cocos2dx_transaction_purchase_item_complete_method";
	private static final String TRANSACTION_PURCHASE_ITEM_ERROR_METHOD = "kick9_cocos2dx_transaction_purchase_item_error_method";
	private static final String TRANSACTION_PURCHASE_ITEM_CANCEL_METHOD = "kick9_cocos2dx_transaction_purchase_item_cancel_method";
	
	private static final String DASHBOARD_USER_PROFILE_COMPLETE_METHOD = "kick9_cocos2dx_dashboard_user_profile_complete_method";
	private static final String DASHBOARD_USER_PROFILE_ERROR_METHOD = "kick9_cocos2dx_dashboard_user_profile_error_method";
	
	private static final String DASHBOARD_GAME_LIST_COMPLETE_METHOD = "kick9_cocos2dx_dashboard_game_list_complete_method";
	private static final String DASHBOARD_GAME_LIST_ERROR_METHOD = "kick9_cocos2dx_dashboard_game_list_error_method";
	
	private static final String DASHBOARD_CHARGE_CENTER_COMPLETE_METHOD = "kick9_cocos2dx_dashboard_charge_center_complete_method";
	private static final String DASHBOARD_CHARGE_CENTER_ERROR_METHOD = "kick9_cocos2dx_dashboard_charge_center_error_method";
	
	private static final String AD_BANNER_SHOW_SUCCESS_METHOD = "kick9_cocos2dx_adbanner_show_success_method";
	private static final String AD_BANNER_SHOW_FAIL_METHOD = "kick9_cocos2dx_adbanner_show_fail_method";
	private static final String AD_BANNER_SHOW_ERROR_METHOD = "kick9_cocos2dx_adbanner_show_error_method";
	
	private static final String FACEBOOK_SHARE_COMPLETE_METHOD = "kick9_cocos2dx_facebook_share_complete_method";
	private static final String FACEBOOK_SHARE_ERROR_METHOD = "kick9_cocos2dx_facebook_share_error_method";

	private static final String FACEBOOK_FRIEND_INVITE_COMPLETE_METHOD = "kick9_cocos2dx_facebook_friend_invite_complete_method";
	private static final String FACEBOOK_FRIEND_INVITE_ERROR_METHOD = "kick9_cocos2dx_facebook_friend_invite_error_method";
	
	private static final String FACEBOOK_ASKFOR_HELP_COMPLETE_METHOD = "kick9_cocos2dx_facebook_askfor_help_complete_method";
	private static final String FACEBOOK_ASKFOR_HELP_ERROR_METHOD = "kick9_cocos2dx_facebook_askfor_help_error_method";
	
	private static final String FACEBOOK_SEND_GIFT_COMPLETE_METHOD = "kick9_cocos2dx_facebook_send_gift_complete_method";
	private static final String FACEBOOK_SEND_GIFT_ERROR_METHOD = "kick9_cocos2dx_facebook_send_gift_error_method";

	private static final String BIND_FACEBOOK_METHOD = "kick9_cocos2dx_bind_facebook_method";
	private static final String BIND_GOOGLEPLUS_METHOD = "kick9_cocos2dx_bind_googleplus_method";
	private static final String BIND_TWITTER_METHOD = "kick9_cocos2dx_bind_twitter_method";
	
	private static final String FACEBOOK_GET_FRIEND_LIST_COMPLETE_METHOD = "kick9_cocos2dx_facebook_get_friend_list_complete_method";
	private static final String FACEBOOK_GET_FRIEND_LIST_ERROR_METHOD = "kick9_cocos2dx_facebook_get_friend_list_error_method";
	
	private static final String FACEBOOK_GET_AUTH_FRIEND_LIST_COMPLETE_METHOD = "kick9_cocos2dx_facebook_auth_friend_list_complete_method";
	private static final String FACEBOOK_GET_AUTH_FRIEND_LIST_ERROR_METHOD = "kick9_cocos2dx_facebook_auth_friend_list_error_method";
	
	private static final String FIND_KICK9IDS_FROM_FACEBOOKIDS_ERROR_METHOD = "kick9_cocos2dx_find_kick9id_from_facebookid_error_method";
	private static final String FIND_KICK9IDS_FROM_FACEBOOKIDS_COMPLETE_METHOD = "kick9_cocos2dx_find_kick9id_from_facebookid_complete_method";
	
	/**
	 * Public shared list of request ids; setRequestIdLists replaces the reference as a whole
	 * rather than adding to it.
	 */
	public static List<String> requestIdList = new ArrayList<String>();
	private	static final String	FACEBOOK_GET_REQUEST_COMPLETE_METHOD	=	"kick9_cocos2dx_get_facebook_request_complete_method";
	private	static final String	FACEBOOK_GET_REQUEST_ERROR_METHOD	=	"kick9_cocos2dx_get_facebook_request_error_method";
	private static final String FACEBOOK_DELETE_REQUEST_COMPLETE_METHOD = "kick9_cocos2dx_facebook_delete_request_complete_method";
	private static final String FACEBOOK_DELETE_REQUEST_ERROR_METHOD = "kick9_cocos2dx_facebook_delete_request_error_method";
	
	private static final String FACEBOOK_APP_INVITE_COMPLETE_METHOD = "kick9_cocos2dx_facebook_app_invite_complete_method";
	private static final String FACEBOOK_APP_INVITE_ERROR_METHOD = "kick9_cocos2dx_facebook_app_invite_error_method";
	
	private static final String FACEBOOK_GET_REQUEST_DETAIL_COMPLETE_METHOD = "kick9_cocos2dx_facebook_get_request_detail_complete_method";
	private static final String FACEBOOK_GET_REQUEST_DETAIL_ERROR_METHOD = "kick9_cocos2dx_facebook_get_request_detail_error_method";
	
	
	private static final String FACEBOOK_LIKEBUTTON_COMPLETE_METHOD = "kick9_cocos2dx_facebook_create_like_button_complete_method";
	
	
	

	private static final String FACEBOOK_SET_LEADERBOARD_SCORE_COMPLETE_METHOD = "kick9_cocos2dx_facebook_set_leaderboard_score_complete_method";
	private static final String FACEBOOK_SET_LEADERBOARD_SCORE_ERROR_METHOD = "kick9_cocos2dx_facebook_set_leaderboard_score_error_method";
	private static final String FACEBOOK_GET_LEADERBOARD_SCORES_COMPLETE_METHOD = "kick9_cocos2dx_facebook_get_leaderboard_scores_complete_method";
	private static final String FACEBOOK_GET_LEADERBOARD_SCORES_ERROR_METHOD = "kick9_cocos2dx_facebook_get_leaderboard_scores_error_method";


	private static final String GET_RECHARGE_PRODUCTS_COMPLETE_METHOD = "kick9_cocos2dx_get_recharge_products_complete_method";
	private static final String GET_RECHARGE_PRODUCTS_ERROR_METHOD = "kick9_cocos2dx_get_recharge_products_error_method";
	//---------------------------------	
	// ADTRACK
	//---------------------------------
	private static final String ADTRACK_TRACKEVENT_METHOD = "kick9_cocos2dx_adtrack_trackevent_method";
	private static final String ADTRACK_TRACKEVENTWITHVALUE_METHOD = "kick9_cocos2dx_adtrack_trackeventwithvalue_method";
				
	/**
	 * Returns the one shared instance and builds it on first use; because the constructor also
	 * creates nativeHandler, the first call decides which thread's Looper that Handler is bound
	 * to.
	 */
	public static KNPlatformCocos2dxHelper getInstance() {
		if (helper == null) {
			helper = new KNPlatformCocos2dxHelper();
		}
		return helper;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the first
	 * getInstance call must come from a thread that has a Looper, such as the UI thread.
	 */
	private KNPlatformCocos2dxHelper () {
		nativeHandler = new Handler () {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NATIVE_CPP_CALL:
					try {
						// msg.obj must be a KNPlatformCocos2dxMessage; its methodToCall is invoked
						// reflectively on the singleton with methodParams as the argument array,
						// and reflection failures are only printed, never reported to native.
						KNPlatformCocos2dxMessage message = (KNPlatformCocos2dxMessage)msg.obj;
						message.methodToCall.invoke(getInstance(), message.methodParams);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
	}
	
	/**
	 * Stores the Activity statically, so both static and instance paths see it; a later call
	 * replaces the earlier Activity for every handler.
	 */
	public void setActivity(Activity activity) {
		KNPlatformCocos2dxHelper.activity = activity;
	}

	
	/**
	 * Swaps the shared list reference for the caller's list without copying it, so later changes
	 * the caller makes to that list are also seen through requestIdList.
	 */
	public void setRequestIdLists(List<String> requestIdList){
		KNPlatformCocos2dxHelper.requestIdList = requestIdList;
	}
	
	
	
	
	/**
	 * Returns false when param is null without asking Share; for any non-null param it reports
	 * Share.isFacebookLogined, and the content of param is never read.
	 */
	public static boolean kick9_cocos2dx_facebook_is_logined_method(String param) {
		KLog.d(TAG, "kick9_cocos2dx_facebook_is_logined_method");
		boolean isLogined = false;
		if (param != null) {
			KLog.d(TAG, "kick9_cocos2dx_facebook_is_logined_method");
			isLogined = Share.isFacebookLogined();
		}
		return isLogined;
	}
	
	/**
	 * Reads the is_googleplus_logined preference with a default of "false"; this class writes
	 * "true" there when a Google+ bind completes. Unlike the Facebook check, param is ignored, and
	 * activity must already be set.
	 */
	public static boolean kick9_cocos2dx_googleplus_is_logined_method(String param) {
		KLog.d(TAG, "kick9_cocos2dx_googleplus_is_logined_method");
		return PreferenceUtils.loadString(activity, "is_googleplus_logined", "false").equals("true");
	}
	
	
	
	
	/**
	 * Parses the native JSON, reads the method name and params, and calls the matching handler.
	 * Null input, a missing method key or an unknown name do nothing; some handlers run on the
	 * calling thread, others are posted to the UI thread through runOnUiThread, which matters for
	 * those that touch views.
	 */
	public static void handleMessageFromNative(String messages) {
		KLog.d(TAG, messages);
		JSONObject messageObject = null;
		try {
			if (messages != null) {
				messageObject = new JSONObject(messages);
				KNPlatformCocos2dxHelper helper = KNPlatformCocos2dxHelper.getInstance();
				if (messageObject.has(KNPLATFORM_COCOS2DX_METHOD)) {
					final String method = messageObject.getString(KNPLATFORM_COCOS2DX_METHOD);
					JSONObject params = null;
					// A missing or non-object params value is tolerated here and leaves
					// methodParams null; handlers that read their params then receive null.
					try	{
						params = messageObject.getJSONObject(KNPLATFORM_COCOS2DX_PARAMS);
					} catch (JSONException e) {}
					final JSONObject methodParams = params;
					if (method.equals(INIT_METHOD)) {
						helper.kick9_cocos2dx_init_method(methodParams);
					} else if (method.equals(CALLBACK_METHOD)) {
						helper.kick9_cocos2dx_set_callback_method();
					} else if (method.equals(SET_CUSTOM_SERVICE_CALLBACK_METHOD)) {
						helper.kick9_cocos2dx_set_custom_service_callback_method();
					} else if (method.equals(SET_SYSTEM_MESSAGES_CALLBACK_METHOD) || method.equals("kick9_cocos2dx_set_system_message_callback_method")) {
						helper.kick9_cocos2dx_set_system_message_callback_method();
					} else if (method.equals(LOGIN_METHOD)) {
						helper.kick9_cocos2dx_login_method();
					} else if (method.equals("kick9_cocos2dx_get_current_user_method")) {
						helper.kick9_cocos2dx_get_current_user_method();
					} else if (method.equals("kick9_cocos2dx_submit_extras_method")) {
						helper.kick9_cocos2dx_submit_extras_method(methodParams);
					} else if (method.equals("kick9_cocos2dx_get_session_method")) {
						helper.kick9_cocos2dx_get_session_method();
					} else if (method.equals("kick9_cocos2dx_local_notification_method")) {
						helper.kick9_cocos2dx_local_notification_method(methodParams);
					} else if (method.equals("kick9_cocos2dx_local_notification_cancel_method")) {
						helper.kick9_cocos2dx_local_notification_cancel_method();
					} else if (method.equals("kick9_cocos2dx_dashboard_method")) {
						// Dashboard pages are launched on the UI thread; handlers below that post
						// again run at once, because runOnUiThread executes immediately when
						// already on that thread.
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_dashboard_method(methodParams);
							}
						});
					} else if (method.equals("kick9_cocos2dx_adbanner_show_method")) {
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_adbanner_show_method(methodParams);
							}
						});
					} else if (method.equals("kick9_cocos2dx_adbanner_hide_method")) {
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_adbanner_hide_method(methodParams);
							}
						});
					} else if (method.equals("kick9_cocos2dx_show_dashboard_button_method")) {
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_show_dashboard_button_method();
							}
						});
					} else if (method.equals("kick9_cocos2dx_hide_dashboard_button_method")) {
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_hide_dashboard_button_method();
							}
						});
					} else if (method.equals(ADTRACK_TRACKEVENT_METHOD)) {
						// AdTrack handlers are called directly because each one posts its own work
						// to the UI thread.
						helper.kick9_cocos2dx_adtrack_trackevent_method(methodParams);
					} else if (method.equals(ADTRACK_TRACKEVENTWITHVALUE_METHOD)) {
						helper.kick9_cocos2dx_adtrack_trackeventwithvalue_method(methodParams);
					} else if (method.equals("kick9_cocos2dx_get_balance_method")) {
						helper.kick9_cocos2dx_get_balance_method();
					} else if (method.equals("kick9_cocos2dx_direct_charge_method")) {
						helper.kick9_cocos2dx_direct_charge_method(methodParams);
					} else if (method.equals("kick9_cocos2dx_transaction_purchase_item_method")) {
						helper.kick9_cocos2dx_transaction_purchase_item_method(methodParams);
					} else if (method.equals("kick9_cocos2dx_adview_popup_ad_method")) {
						helper.kick9_cocos2dx_adview_popup_ad_method(methodParams);
					} else if (method.endsWith("kick9_cocos2dx_facebook_share_method")) {
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_facebook_share_method(methodParams);
							}
						});
					} else if (method.endsWith("kick9_cocos2dx_facebook_friend_invite_method")) {
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_facebook_friend_invite_method(methodParams);
							}
						});
					} else if (method.equals("kick9_cocos2dx_facebook_send_gift_method")) {
						helper.kick9_cocos2dx_facebook_send_gift_method(methodParams);
					} else if (method.equals("kick9_cocos2dx_facebook_askfor_help_method")) {
						helper.kick9_cocos2dx_facebook_askfor_help_method(methodParams);
					} else if (method.equals("kick9_cocos2dx_facebook_bind_callback_method")) {
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_facebook_bind_callback_method();
							}
						});
					} else if (method.equals("kick9_cocos2dx_googleplus_bind_callback_method")) {
						// Google+ and Twitter callback registration run directly on the calling
						// thread, while the Facebook one is posted to the UI thread.
						helper.kick9_cocos2dx_googleplus_bind_callback_method();
					} else if (method.equals("kick9_cocos2dx_twitter_bind_callback_method")) {
						helper.kick9_cocos2dx_twitter_bind_callback_method();
					} else if (method.equals(BIND_FACEBOOK_METHOD)) {
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_bind_facebook_method();
							}
						});
					} else if (method.equals(BIND_GOOGLEPLUS_METHOD)) {
						helper.kick9_cocos2dx_bind_googleplus_method();
					} else if (method.equals(BIND_TWITTER_METHOD)) {
						helper.kick9_cocos2dx_bind_twitter_method();
					} else if (method.equals("kick9_cocos2dx_facebook_get_friend_list_method")) {
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_facebook_get_friend_list_method(methodParams);
							}
						});
					} else if (method.equals("kick9_cocos2dx_facebook_auth_friend_list_method")) {
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_facebook_auth_friend_list_method(methodParams);
							}
						});
						
					} 
					else if (method.equals("kick9_cocos2dx_find_kick9id_from_facebookid_method")) {
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_find_kick9id_from_facebookid_method(methodParams);
							}
						});
					} else if (method.equals("kick9_cocos2dx_get_facebook_request_method")) {
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_get_facebook_request_method();
							}
						});
					}else if(method.equals("kick9_cocos2dx_facebook_app_invite_method")){
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_facebook_app_invite_method(methodParams);
							}
						});
					}else if(method.equals("kick9_cocos2dx_facebook_delete_request_method")){
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_facebook_delete_request_method(methodParams);
							}
						});
					}else if(method.equals("kick9_cocos2dx_facebook_get_request_detail_method")){
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_facebook_get_request_detail_method(methodParams);
							}
						});
					}else if (method.equals("kick9_cocos2dx_facebook_create_like_button_method")) {
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_facebook_create_like_button_method(methodParams);
							}
						});
					}
					else if (method.equals("kick9_cocos2dx_facebook_hide_like_button_method")) {
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								getInstance().kick9_cocos2dx_facebook_hide_like_button_method();
							}
						});
					} else if (method.equals("kick9_cocos2dx_show_easy_Login_bind_tip_view_method")) {
						// accepted, but nothing is done for this call
					} else if (method.equals("kick9_cocos2ds_video_Recorder_method")) {
						// Incoming params are not forwarded: the recorder method is called with
						// null and runs on the calling thread, not the UI thread.
						helper.kick9_cocos2ds_video_Recorder_method(null);				
					} else if (method.equals("kick9_cocos2dx_facebook_set_leaderboard_score_method")) {
						// Leaderboard and recharge handlers are called directly because each one
						// posts its own work to the UI thread.
						getInstance().kick9_cocos2dx_facebook_set_leaderboard_score_method(methodParams);
					} else if(method.equals("kick9_cocos2dx_facebook_get_leaderboard_scores_method")) {
						getInstance().kick9_cocos2dx_facebook_get_leaderboard_scores_method(methodParams);
					} 
					
					
					else if(method.equals("kick9_cocos2dx_get_recharge_products_method")) {
						getInstance().kick9_cocos2dx_get_recharge_products_method(methodParams);
					}
					
				}
			}
			
		} catch (JSONException e) {
			// Only a malformed outer message or an unreadable method name ends up here; other
			// exceptions thrown by handlers on this thread propagate out of this method.
			e.printStackTrace();
		}
	}
	
	
	//---------------------------------	
	// ADTRACK
	//---------------------------------
	private	void	kick9_cocos2dx_adtrack_trackevent_method(final JSONObject methodParams)	{
		// Posts to the UI thread; a missing name key or any exception from AdTrack is swallowed,
		// so native gets no reply in either case.
		activity.runOnUiThread(new Runnable(){
			public	void	run()	{
				try	{
					String	name	=	methodParams.getString("name");
					AdTrack.trackEvent(name);
				}	catch	(Exception	e)	{}
			}
		});
	}
	
	private	void	kick9_cocos2dx_adtrack_trackeventwithvalue_method(final JSONObject methodParams)	{
		// Like trackevent, but both name and value are required; getString throws on a missing key
		// and the event is then skipped silently.
		activity.runOnUiThread(new Runnable(){
			public	void	run()	{
				try	{
					String	name	=	methodParams.getString("name");
					String	value	=	methodParams.getString("value");
					AdTrack.trackEventWithValue(name, value);
				}	catch	(Exception	e)	{}
			}
		});
	}
	
	/**
	 * 隐藏facebook赞按钮
	 */
	private void kick9_cocos2dx_facebook_hide_like_button_method() {
		// Asks Share to hide the Facebook like button on the UI thread; no reply is sent to
		// native.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Share.hideFacebookLikeButton();
				
			}
		});
		
	}
	
	/**
	 * 创建facebook赞的按钮
	 */
	private void kick9_cocos2dx_facebook_create_like_button_method(
			final JSONObject methodParams) {

		// Position and size come from left, top, width and height, each 0 when absent through
		// optInt; url is an empty string when absent.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				int left = methodParams.optInt("left");
				int top = methodParams.optInt("top");
				int width = methodParams.optInt("width");
				int height = methodParams.optInt("height");
				String url = methodParams.optString("url");
				
				Share.createFacebookLikeButton(left, top, width, height, url,
						new Share.isFacebookLikeButtonClickListener() {

							@Override
							public void onComplete(String result) {

								try {

									// The click result is wrapped in a result object and only
									// logged; no reply method is sent to native for like clicks.
									JSONObject resultJsonObject = new JSONObject();
									resultJsonObject.put("result", result);
									KLog.e("like-button",
											resultJsonObject.toString());

								}catch (JSONException e) {
								}
								
							}
							

						});

				
			}
		});
		
		
	}

	/**
	 * 根据requestId获取请求的详细内容
	 */
	private void kick9_cocos2dx_facebook_get_request_detail_method(
			final JSONObject methodParams) {
		// requestId is an empty string when the key is missing, and the lookup is still made with
		// that value.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String requestId = methodParams.optString("requestId");
				KLog.d(TAG,"requestId = " + requestId);
				
				Share.getFacebookRequestDetailById(requestId, new Share.FacebookGetRequestDetailListener(){

					@Override
					public void onError(Error error) {

						sendMessageToNative(
								FACEBOOK_GET_REQUEST_DETAIL_ERROR_METHOD,
								error.buildJson());
						
					}

					@Override
					public void onComplete(FacebookRequestItem item) {
						
						try {
							JSONObject resultObj = new JSONObject();
							// result carries the request JSON as a string rather than a nested
							// object, so native must parse it again; data is placed alongside it.
							resultObj.put("result", item.getJson().toString());
							resultObj.put("data", item.getData());
							
							sendMessageToNative(
									FACEBOOK_GET_REQUEST_DETAIL_COMPLETE_METHOD,
									resultObj);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
				});
				
			}
		});
		
		
	}

	/**
	 * 根据reqeustId删除请求
	 */
	private void kick9_cocos2dx_facebook_delete_request_method(
			final JSONObject methodParams) {
		// On success the complete method is sent with a null payload, so the reply has no params
		// key at all.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String requestId = methodParams.optString("requestId");
				KLog.d(TAG,"requestId = " + requestId);
				
				Share.deleteFacebookRequestById(requestId, new Share.FacebookDeleteRequestListener(){

					@Override
					public void onError(Error error) {

						sendMessageToNative(
								FACEBOOK_DELETE_REQUEST_ERROR_METHOD,
								error.buildJson());
						
					}

					@Override
					public void onComplete() {

						sendMessageToNative(
								FACEBOOK_DELETE_REQUEST_COMPLETE_METHOD,
								null);
						
					}
					
				});
				
			}
		});
		
	}

	/**
	 * 应用内邀请
	 */
	private void kick9_cocos2dx_facebook_app_invite_method(
			JSONObject methodParams) {
		// Both URLs are read on the calling thread before posting; missing keys give empty
		// strings, which are still passed to the invite.
		String	appLinkUrl	=	methodParams.optString("appLinkUrl");
		String	previewImageUrl	=	methodParams.optString("previewImageUrl");
		
		activity.runOnUiThread(new	Runnable(){
			public	void	run() {

				Share.facebookAppInvite(appLinkUrl, previewImageUrl,
						new Share.FacebookInviteListener() {

							@Override
							public void onError(Error error) {
								super.onError(error);
								sendMessageToNative(
										FACEBOOK_APP_INVITE_ERROR_METHOD,
										error.buildJson());
							}

							@Override
							public void onComplete() {
								super.onComplete();
								sendMessageToNative(
										FACEBOOK_APP_INVITE_COMPLETE_METHOD,
										null);

							}

							// A cancelled invite sends nothing to native, so native receives
							// neither the complete nor the error method in that case.
							@Override
							public void onCancel() {
								super.onCancel();
							}
						});
			}
		});
	

		
	}

	/**
	 * 获取朋友的全部请求列表
	 */
	private	void	kick9_cocos2dx_get_facebook_request_method()	{
		// Fetches the current user's Facebook requests on the UI thread and replies with them as
		// one array, or with the SDK error JSON.
		activity.runOnUiThread(new	Runnable(){
			public	void	run()	{
				Share.getCurrentFacebookRequestList(new Share.FacebookGetRequestListListener(){
					public void onError(Error error) {
						KLog.d(TAG, "getCurrentFacebookRequestList onError");
						sendMessageToNative(FACEBOOK_GET_REQUEST_ERROR_METHOD, error.buildJson());
					}
					public void onComplete(List<FacebookRequestItem> requestList) {
						KLog.d(TAG, "getCurrentFacebookRequestList onComplete");
						try {
					        JSONObject resultObj = new JSONObject();
					        JSONArray innerArray = new JSONArray();
							// Each request's JSON is placed at its own index, so the array keeps
							// the SDK list order; an empty list gives result as [].
							for(int i = 0;i < requestList.size();i++) {
							    innerArray.put(i, requestList.get(i).getJson());			
							}
							
							resultObj.put("result", innerArray);
						    KLog.d(TAG, resultObj.toString());
						    sendMessageToNative(FACEBOOK_GET_REQUEST_COMPLETE_METHOD, resultObj);
					    } catch (JSONException e) {
							e.printStackTrace();
					    }
				    }
				
				});
			}
		});
	}
																																											

	
	/**
	 * Builds an object holding the method name under the method key and paramList under the params
	 * key, and passes its text to native handleMessageFromJava on the UI thread. A null paramList
	 * makes JSONObject.put drop the params key, so native must treat a missing key as no data. Any
	 * exception, including one from the native call, is swallowed.
	 */
	public static void sendMessageToNative(final String method,final	JSONObject	paramList) {
		activity.runOnUiThread(new	Runnable(){
			public	void	run()	{
				JSONObject obj = new JSONObject();
				try {
					obj.put(KNPLATFORM_COCOS2DX_METHOD, method);
					obj.put(KNPLATFORM_COCOS2DX_PARAMS, paramList);
					handleMessageFromJava(obj.toString());
				} catch (Exception e)	{}
			}
		});
	}
	
	
	
	/**
	 * Sets log levels, builds the init configuration from appid, appkey, region and servertype,
	 * and starts the platform with the shared Activity; params must not be null, since it is
	 * logged and read directly.
	 */
	public void kick9_cocos2dx_init_method(JSONObject params) {
		KLog.d(TAG, "kick9_cocos2dx_init_method");
		
		String debug_state = SdcardHelper
				.loadDebugState(activity);
		// No saved debug state turns warnings and errors on; a state containing "0" turns both
		// off, and that test comes before "1", so "10" turns them off; a state with neither leaves
		// them as they were.
		if (debug_state == null) {
			KLog.WARN = true;
			KLog.ERR = true;
		} else if (debug_state.contains("0")) {
			KLog.WARN = false;
			KLog.ERR = false;
		} else if (debug_state.contains("1")) {
			KLog.WARN = true;
			KLog.ERR = true;
		}
		
		KLog.d("init-message", params.toString());
		KNInitConfiguration configuration = new KNInitConfiguration();
		configuration.setAppId(params.optString("appid"));
		configuration.setAppKey(params.optString("appkey"));
		// region is upper-cased before Enum.valueOf, so a lower-case value can match an upper-case
		// constant; a missing or unknown region makes valueOf throw IllegalArgumentException and
		// platform init is never reached.
		configuration.setRegion(KNInitConfiguration.KNPlatformRegion.valueOf(params.optString("region").toUpperCase()));
		
		String serverType = "";
		
		// servertype is matched by substring: "my_sandbox" selects SANDBOX, while anything else,
		// including a missing value, falls back to PRODUCTION.
		if (params.optString("servertype").contains("sandbox")) {
			serverType = "SANDBOX";
		} else if (params.optString("servertype").contains("production")) {
			serverType = "PRODUCTION";	
		} else
		{
			serverType = "PRODUCTION";
		}
		
		configuration.setServerMode(KNInitConfiguration.KNPlatformServerMode.valueOf(serverType));
		KNPlatform.getInstance().init(activity, configuration);
	}
	
	/**
	 * Registers the platform callback. Login results from kick9_cocos2dx_login_method reach native
	 * through finishLogin here, so native should send this method before starting a login.
	 */
	public void kick9_cocos2dx_set_callback_method() {
		KLog.d(TAG, "kick9_cocos2dx_set_callback_method");
		KNPlatform.getInstance().setKNPlatformCallback(new KNPlatformListener.PlatformCallback() {
			@Override
			public void finishLogin(String userId, String nickName, String sessionId) {
				try {
					JSONObject paramList = new JSONObject();
					// Reply keys are all lower case: userid, nickname and sessionid.
					paramList.put("userid", userId);
					paramList.put("nickname", nickName);
					paramList.put("sessionid", sessionId);
					
					sendMessageToNative(	FINISH_LOGIN_METHOD, paramList);
					
					
					// InMobi is told about the login after the reply is queued; a JSONException
					// while building the payload skips both the reply and this call.
					Kick9InMobiManager.getInstance().onLogin("InMobi onLogin");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void finishLogout() {
				sendMessageToNative(FINISH_LOGOUT_METHOD, null);
			}
			
			@Override
			public void finishGame() {
				sendMessageToNative(FINISH_GAME_METHOD, null);
			}
			
			@Override
			public void onFacebookFriendInviteData(String data) {
				try {
					JSONObject paramList = new JSONObject();
					paramList.put("data", data);
					
				    sendMessageToNative(ON_FACEBOOK_FRIEND_INVITE_DATA_METHOD, paramList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFacebookFriendInviteGift(String objectId) {
				try {
					JSONObject paramList = new JSONObject();
					paramList.put("objectid", objectId);
					
					
					sendMessageToNative(ON_FACEBOOK_FRIEND_INVITE_GIFT_METHOD,paramList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
	}
	
	/**
	 * Registers a listener that forwards each new custom service message count to native, as a
	 * long under the number key.
	 */
	public void kick9_cocos2dx_set_custom_service_callback_method() {
		KNPlatform.getInstance().setKNPlatformCustomServiceCallback(new KNPlatformListener.PlatformCustomServiceCallback() {
			
			@Override
			public void onNewCustomeServiceMessages(long number) {
				try {
					JSONObject paramList = new JSONObject();
					paramList.put("number", number);
					
					sendMessageToNative(ON_NEW_CUSTOM_SERVICE_MESSAGES_METHOD, paramList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Registers a listener that forwards each new system message count to native under number;
	 * both incoming spellings of the method reach here.
	 */
	public void kick9_cocos2dx_set_system_message_callback_method() {
		KNPlatform.getInstance().setKNPlatformSystemMessageCallback(new KNPlatformListener.PlatformSystemMessageCallback() {
			
			@Override
			public void onNewSystemMessages(long number) {
				try {
					JSONObject paramList = new JSONObject ();
					paramList.put("number", number);
					
					sendMessageToNative(ON_NEW_SYSTEM_MESSAGES_METHOD, paramList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Starts the platform login; the result returns through finishLogin, which is registered by
	 * kick9_cocos2dx_set_callback_method.
	 */
	public void kick9_cocos2dx_login_method() {
		KNPlatform.getInstance().login();
	}
	
	/**
	 * Replies with the SDK user JSON or error JSON; on success the user JSON is built twice, once
	 * for the log and once for the reply.
	 */
	public void kick9_cocos2dx_get_current_user_method() {
		People.getCurrentUser(new GetPeopleListener() {
			
			@Override
			public void onError(Error error) {
				sendMessageToNative(GET_CURRENT_USER_ERROR_METHOD, error.buildJson());
			}
			
			@Override
			public void onComplete(User user) {
				KLog.d("user-jsonobject", user.buildJson().toString());
				sendMessageToNative(GET_CURRENT_USER_COMPLETE_METHOD, user.buildJson());
			}
		});
	}
	
	/**
	 * Collects the five role and server fields, with absent keys turned into empty strings, then
	 * submits them; no reply is sent to native.
	 */
	private void kick9_cocos2dx_submit_extras_method(JSONObject params) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("gameRoleId", params.optString("gameRoleId") == null ? "" : params.optString("gameRoleId"));
		data.put("gameRoleName", params.optString("gameRoleName") == null ? "" : params.optString("gameRoleName"));
		data.put("gameRoleLevel", params.optString("gameRoleLevel") == null ? "" : params.optString("gameRoleLevel"));
		data.put("gameServerId", params.optString("gameServerId") == null ? "" : params.optString("gameServerId"));
		data.put("gameServerName", params.optString("gameServerName") == null ? "" : params.optString("gameServerName"));
		People.submitExtras(data);
	}
	
// 获取当前登陆用户的 sessionid
	public void kick9_cocos2dx_get_session_method() {
		String sessionID = Session.getSessionId();
		try {
			JSONObject obj = new JSONObject();
			obj.put("sessionid", sessionID);
			sendMessageToNative(GET_SESSION_COMPLETE_METHOD, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false for a null param without consulting Session; otherwise returns
	 * Session.isValid, ignoring the content of param.
	 */
	public static boolean kick9_cocos2dx_session_is_valid_method(String param) {
		if (param != null) {
			return Session.isValid();
		} else {
			return false;
		}
	}
	
	/**
	 * Schedules a local notification from the params; notifyid and interval are 0 when absent, and
	 * the string fields are empty when absent.
	 */
	public void kick9_cocos2dx_local_notification_method(JSONObject params) {
		LocalNotificationItem item = new LocalNotificationItem();
		item.setTitle(params.optString("title"));
		item.setMessage(params.optString("message"));
		item.setBarMessage(params.optString("barmessage"));
		item.setNotifyId(params.optInt("notifyid"));
		item.setInterval(params.optInt("interval"));
		item.setCallbackParams(params.optString("callbackparams"));
		
		// When the notification fires, the stored callbackparams string is sent back to native
		// unchanged under the same key name.
		LocalNotification.set(item, new LocalNotificationListener() {
			@Override
			public void onNotified(String callbackParams) {
				
				try {
					JSONObject obj = new JSONObject();
					obj.put("callbackparams", callbackParams);
					sendMessageToNative(LOCAL_NOTIFICATION_COMPLETE_METHOD, obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	public void kick9_cocos2dx_local_notification_cancel_method() {
		// Cancels through LocalNotification without naming an id, so which notifications stop is
		// decided there.
		LocalNotification.cancel();
	}
	
	/**
	 * Launches the dashboard page named by page; an empty or missing page, or a name not listed
	 * here, launches nothing and sends no reply.
	 */
	public void kick9_cocos2dx_dashboard_method(JSONObject params) {
		String page = params.optString("page");
		if (!TextUtils.isEmpty(page)) {
			if (page.equals("userprofile")) {
				Dashboard.launchUserProfile();
			} else if (page.equals("rechargecenter")) {
				Dashboard.launchRechargeCenter();
			} else if (page.equals("cschat")) {
				Dashboard.launchCustomServiceChatRoom();	
			} else if (page.equals("feedback")) {
				Dashboard.launchFeedbackPage();
			} else if (page.equals("gameforum")) {
				Dashboard.launchForum();
			} else if (page.equals("systemmessage")) {
				Dashboard.launchSystemMessage();
			} else if (page.equals("account")) {
				Dashboard.launchAccountEditView();
			} else if (page.equals("detailpage")) {
        // Only detailpage reads a second key: its url value, which is an empty string when
        // missing, is passed to the forum detail page.
        String currentUrl = params.optString("url");
				Dashboard.launchForumDetailPage(currentUrl);
			} else if (page.equals("community")) {
          Dashboard.launchCommunity();
			}else if (page.equals("chatroom")) {
          Dashboard.launchKICK9ChatRoomPage();
      } else if(page.equals("gamecenter")){
  			Dashboard.launchGameCenter();
  		} else if (page.equals("toolset")) {
  			Dashboard.launchToolset();
  		} else if (page.equals("videorecord")){
  			Dashboard.startScreenRecording();
  		} else if (page.equals("compressbitmap")){
  			Dashboard.startPictureCompress();
  		}
		}
	}
	
	/**
	 * Shows the banner named by ad_banner; an empty or missing value, or an unlisted name, shows
	 * nothing.
	 */
	public void kick9_cocos2dx_adbanner_show_method(JSONObject params) {
		String ad_banner = params.optString("ad_banner");
		if (!TextUtils.isEmpty(ad_banner)) {
			if (ad_banner.equals("bottom_banner")) {
// 启动底部广告
				AdBanner.getInstance().launchBottomBanner(new AdBannerCallBackListener() {
					
					// Only the bottom banner reports back; each outcome uses its own reply method
					// with a matching result value of success, fail or error.
					@Override
					public void onSuccess() {
						JSONObject obj = new JSONObject();
						try {
							obj.put("result", "success");
							sendMessageToNative(AD_BANNER_SHOW_SUCCESS_METHOD, obj);
						} catch (JSONException e) {
						}
					}
					
					@Override
					public void onFail() {
						JSONObject obj = new JSONObject();
						try {
							obj.put("result", "fail");
							sendMessageToNative(AD_BANNER_SHOW_FAIL_METHOD, obj);
						} catch (JSONException e) {
						}
					}
					
					@Override
					public void onError() {
						JSONObject obj = new JSONObject();
						try {
							obj.put("result", "error");
							sendMessageToNative(AD_BANNER_SHOW_ERROR_METHOD, obj);
						} catch (JSONException e) {
						}
					}
				});
			} else if (ad_banner.equals("middle_banner")) {
// 启动中部广告
				AdBanner.getInstance().launchMiddleBanner();
			} else if (ad_banner.equals("full_banner")) {
// 启动全屏广告
				AdBanner.getInstance().launchFullScreenBanner();
			} else if (ad_banner.equals("video_banner")) {
// 启动视频广告
				AdBanner.getInstance().launchVideoBanner();
			}
		}
	}
	
	/**
	 * Reads ad_banner from params and hides the bottom banner through AdBanner; an empty or
	 * missing value returns without any call.
	 */
	public void kick9_cocos2dx_adbanner_hide_method(JSONObject params) {
		String ad_banner = params.optString("ad_banner");
		if (!TextUtils.isEmpty(ad_banner)) {
			if (ad_banner.equals("bottom_banner")) {
// 隐藏位部广告
				AdBanner.getInstance().hideBottomBanner();
			} else if (ad_banner.equals("middle_banner")) {
// 隐藏中部广告
			} else if (ad_banner.equals("full_banner")) {
// 隐藏全屏广告
			} else if (ad_banner.equals("video_banner")) {
// 隐藏视频广告
			}
		}
	}
	
  public void kick9_cocos2dx_show_dashboard_button_method() {
		// Shows the dashboard button; this dispatcher posts the call to the UI thread, as it does
		// for the hide method below.
		Dashboard.showDashboardButton();
	}
	
	public void kick9_cocos2dx_hide_dashboard_button_method() {
		Dashboard.hideDashboardButton();
	}
	
	public void kick9_cocos2dx_get_balance_method() {
		// Requests the account balance and replies with it as a long under balance; errors forward
		// the SDK error JSON.
		Balance.getBalance(new GetBalanceListener() {
			@Override
			public void onComplete(long balance) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("balance", balance);
					sendMessageToNative(GET_BALANCE_COMPLETE_METHOD, obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Error error) {
				sendMessageToNative(GET_BALANCE_ERROR_METHOD, error.buildJson());
			}
		});
	}
	
	/**
	 * Builds a ChargeItem from orderid and productid, each an empty string when missing, and
	 * charges game coin directly.
	 */
	public void kick9_cocos2dx_direct_charge_method(JSONObject params) {
		String orderId = params.optString("orderid");
		String productId = params.optString("productid");
		ChargeItem item = new ChargeItem();
		item.setOrderId(orderId);
		item.setProductId(productId);
		Charge.directChargeForGameCoin(item, new DirectChargeListener() {
			@Override
			public void onComplete(String thirdOrderId) {
				JSONObject obj = new JSONObject();
				try {
					// The third-party order id is sent under the key 3rdorderid, which native must
					// read verbatim.
					obj.put("3rdorderid", thirdOrderId);
					sendMessageToNative(DIRECT_CHARGE_COMPLETE_METHOD, obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Error error) {
				sendMessageToNative(DIRECT_CHARGE_ERROR_METHOD, error.buildJson());
			}
		});
	}
	
	/**
	 * unitprice and quantity are read as longs and are 0 when absent, while string fields are
	 * empty when absent; for example unitprice 99 and quantity 2 are passed to the BillingItem
	 * unchanged.
	 */
	public void kick9_cocos2dx_transaction_purchase_item_method(JSONObject params) {
		String thirdBillingId = params.optString("thirdbillingid");
		String productId = params.optString("productid");
		String productName = params.optString("productname");
		long unitPrice = params.optLong("unitprice");
		long quantity = params.optLong("quantity");
		String description = params.optString("description");
		BillingItem info = new BillingItem();
		info.setProductId(productId);
		info.setProductName(productName);
		info.setDescription(description);
		info.setQuantity(quantity);
		info.setUnitPrice(unitPrice);
		info.setThirdBillingId(thirdBillingId);
		// Three outcomes map to three reply methods; cancel carries a null payload, so its reply
		// has no params key.
		Transaction.purchaseItem(info, new ApplyTransacationListener() {
			@Override
			public void onComplete(String transactionId) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("transactionid", transactionId);
					sendMessageToNative(TRANSACTION_PURCHASE_ITEM_COMPLETE_METHOD, obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Error error) {
				sendMessageToNative(TRANSACTION_PURCHASE_ITEM_ERROR_METHOD, error.buildJson());
			}
			
			@Override
			public void onCancel() {
				sendMessageToNative(TRANSACTION_PURCHASE_ITEM_CANCEL_METHOD, null);
			}
		});
	}
	
	public void kick9_cocos2dx_adview_popup_ad_method(JSONObject params) {
		String position = params.optString("position");
		// top maps to 1, center to 0 and bottom to 2 for AdView.popupAd; any other position,
		// including a missing one, shows nothing.
		if (position.equals("top")) {
			AdView.popupAd(1);
		} else if (position.equals("center")) {
			AdView.popupAd(0);
		} else if (position.equals("bottom")) {
			AdView.popupAd(2);
		}
	}
	
	/**
	 * type selects the content: "1" link, "2" photo, "3" video; any other value builds nothing and
	 * sends no reply. contentUrl, placeId and peopleIds are read once and shared by all three
	 * kinds.
	 */
	public void kick9_cocos2dx_facebook_share_method(JSONObject params) {
		KLog.d(TAG, "kick9_cocos2dx_facebook_share_method");
		KLog.d(TAG, params.toString());
		String type = params.optString("type");
		if (type != null) {
			String contentUrl = params.optString("contentUrl");
			String placeId = params.optString("placeId");
			JSONArray peopleIdsJsonArray = params.optJSONArray("peopleIds");
			ArrayList<String> peopleIds = new ArrayList<String>();
			// Entries are read with optString, so a numeric id such as 123 becomes the string
			// "123"; a missing or empty array leaves peopleIds empty.
			if (peopleIdsJsonArray != null && peopleIdsJsonArray.length() > 0) {
				for (int i = 0; i < peopleIdsJsonArray.length(); i++) {
					peopleIds.add(peopleIdsJsonArray.optString(i));
				}
			}
			if (type.equals("1")) { // LINK
				String contentTitle = params.optString("contentTitle");
				String imageUrl = params.optString("imageUrl");
				String contentDescription = params.optString("contentDescription");
				
				FacebookShareLinkItem item = new FacebookShareLinkItem();
				// Each setter runs only for a non-empty value, so absent fields keep whatever
				// defaults the item has.
				if (!TextUtils.isEmpty(placeId)) {
					item.setPlaceId(placeId);
				}
				if (peopleIds != null && peopleIds.size() > 0) {
					item.setPeopleIds(peopleIds);
				}
				if (!TextUtils.isEmpty(contentUrl)) {
					item.setContentUrl(contentUrl);
				}
				if (!TextUtils.isEmpty(contentDescription)) {
					item.setContentDescription(contentDescription);
				}
				if (!TextUtils.isEmpty(contentTitle)) {
					item.setContentTitle(contentTitle);
				}
				if (!TextUtils.isEmpty(imageUrl)) {
					item.setImageUrl(imageUrl);
				}
				
				// All three share kinds answer with the same complete and error reply methods, so
				// native cannot tell from the reply which kind was shared.
				Share.publishFacebookFeed(item, new Share.FacebookShareListener() {
					@Override
					public void onComplete() {
						super.onComplete();
						sendMessageToNative(FACEBOOK_SHARE_COMPLETE_METHOD, null);
					}
					
					@Override
					public void onError(Error error) {
						super.onError(error);
						sendMessageToNative(FACEBOOK_SHARE_ERROR_METHOD, error.buildJson());
					}
				});
			} else if (type.equals("2")) { // PHOTO
				// Photo entries are collected the same way as people ids; an absent photos array
				// leaves the item without photos.
				JSONArray photosJsonArray = params.optJSONArray("photos");
				ArrayList<String> photos = new ArrayList<String>();
				if (photosJsonArray != null && photosJsonArray.length() > 0) {
					for (int i = 0; i < photosJsonArray.length(); i++) {
						photos.add(photosJsonArray.optString(i));
					}
				}
				FacebookSharePhotoItem item = new FacebookSharePhotoItem();
				if (!TextUtils.isEmpty(placeId)) {
					item.setPlaceId(placeId);
				}
				if (peopleIds != null && peopleIds.size() > 0) {
					item.setPeopleIds(peopleIds);
				}
				if (!TextUtils.isEmpty(contentUrl)) {
					item.setContentUrl(contentUrl);
				}
				if (photos != null && photos.size() > 0) {
					item.setPhotos(photos);
				}
				
				Share.publishFacebookFeed(item, new Share.FacebookShareListener() {
					@Override
					public void onComplete() {
						super.onComplete();
						sendMessageToNative(FACEBOOK_SHARE_COMPLETE_METHOD, null);
					}
					
					@Override
					public void onError(Error error) {
						super.onError(error);
						sendMessageToNative(FACEBOOK_SHARE_ERROR_METHOD, error.buildJson());
					}
				});
			} else if (type.equals("3")) { // VIDEO
				// The video kind adds title, description, preview photo and video url, each
				// applied only when non-empty.
				String contentTitle = params.optString("contentTitle");
				String previewPhoto = params.optString("previewPhoto");
				String contentDescription = params.optString("contentDescription");
				String videoUrl = params.optString("videoUrl");
				
				FacebookShareVideoItem item = new FacebookShareVideoItem();
				if (!TextUtils.isEmpty(placeId)) {
					item.setPlaceId(placeId);
				}
				if (peopleIds != null && peopleIds.size() > 0) {
					item.setPeopleIds(peopleIds);
				}
				if (!TextUtils.isEmpty(contentUrl)) {
					item.setContentUrl(contentUrl);
				}
				if (!TextUtils.isEmpty(contentDescription)) {
					item.setContentDescription(contentDescription);
				}
				if (!TextUtils.isEmpty(contentTitle)) {
					item.setContentTitle(contentTitle);
				}
				if (!TextUtils.isEmpty(previewPhoto)) {
					item.setPreviewPhoto(previewPhoto);
				}
				if (!TextUtils.isEmpty(videoUrl)) {
					item.setVideoUrl(videoUrl);
				}
				
				Share.publishFacebookFeed(item, new Share.FacebookShareListener() {
					@Override
					public void onComplete() {
						super.onComplete();
						sendMessageToNative(FACEBOOK_SHARE_COMPLETE_METHOD, null);
					}
					
					@Override
					public void onError(Error error) {
						super.onError(error);
						sendMessageToNative(FACEBOOK_SHARE_ERROR_METHOD, error.buildJson());
					}
				});
			}
		}
	}
	
	/**
	 * Builds an invite item from title, message, objectid, data and to, setting only non-empty
	 * values, then opens the Facebook friend invite.
	 */
	public void kick9_cocos2dx_facebook_friend_invite_method(JSONObject
			params) {
		KLog.d(TAG, params.toString());
	    String title = params.optString("title");
		String message = params.optString("message");
		String objectId = "";
		// Presence is tested against the serialized JSON text rather than the key set; when a key
		// is missing, optString yields an empty string anyway, which the setters below skip.
		if(params.toString().contains("objectid")){
			objectId = params.optString("objectid");
		}
		
		String data = "";
		if(params.toString().contains("data")){
			data = params.optString("data");
		}
		
		String to = "";
		if(params.toString().contains("to")){	
		    to = params.optString("to");
		}
		FacebookFriendInviteItem item = new FacebookFriendInviteItem();
		
		if(!TextUtils.isEmpty(title)){
			item.setTitle(title);
		}
		if(!TextUtils.isEmpty(message)){
			item.setMessage(message);
		}
		if(!TextUtils.isEmpty(objectId)){	
			item.setObjectId(objectId);
		}
		if(!TextUtils.isEmpty(data)){ 
			item.setData(data);
		}
		if(!TextUtils.isEmpty(to)){
			item.setTo(to);
		}
		
		Share.inviteFacebookFriend(item, new Share.FacebookFriendInviteListener() {
			@Override
			public void onError(Error error) {
				super.onError(error);
			    sendMessageToNative(FACEBOOK_FRIEND_INVITE_ERROR_METHOD, error.buildJson());			
			}
			@Override
			public void onComplete(String requestId) {
				// The request id returned by the SDK is sent under requestId; a JSONException
				// while building the object sends nothing.
				super.onComplete(requestId);
                try {
                	JSONObject obj = new JSONObject();
                	obj.put("requestId", requestId);
                	KLog.d(TAG, requestId);
						
					sendMessageToNative(FACEBOOK_FRIEND_INVITE_COMPLETE_METHOD, obj);
                } catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same item building as the friend invite, but sent through the send-gift flow and answered
	 * with the send gift reply methods.
	 */
	public void kick9_cocos2dx_facebook_send_gift_method(JSONObject params) {
		KLog.d(TAG, params.toString());
		
	    String title = params.optString("title");
	    String message = params.optString("message");
	    
	    String objectId = "";
	    if(params.toString().contains("objectid")){
			objectId = params.optString("objectid");
		}
		String data = "";
		if(params.toString().contains("data")){	    
		    data = params.optString("data");
		}
		String to = "";
		if(params.toString().contains("to")){ 
		    to = params.optString("to");
		}
		FacebookFriendInviteItem item = new FacebookFriendInviteItem();
		
		if(!TextUtils.isEmpty(title)){
			item.setTitle(title);
		}
		if(!TextUtils.isEmpty(message)){	
			item.setMessage(message);
		}
		if(!TextUtils.isEmpty(objectId)){
			item.setObjectId(objectId);
		}
		if(!TextUtils.isEmpty(data)){
			item.setData(data);
		}
		if(!TextUtils.isEmpty(to)){
			item.setTo(to);
		}
		
		Share.inviteFacebookFriendWithSendGift(item, new Share.FacebookFriendInviteListener() {
			@Override
			public void onError(Error error) {
		         sendMessageToNative(FACEBOOK_SEND_GIFT_ERROR_METHOD, error.buildJson());
			}
			@Override
			public void onComplete(String requestId) {
				try {
                     JSONObject obj = new JSONObject();
                     obj.put("requestId", requestId);
                     KLog.d(TAG, requestId);
					
					sendMessageToNative(FACEBOOK_SEND_GIFT_COMPLETE_METHOD, obj);
                } catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same item building as the friend invite, but sent through the ask-for-help flow and answered
	 * with the ask-for-help reply methods.
	 */
	public void kick9_cocos2dx_facebook_askfor_help_method(JSONObject params) {
		KLog.d(TAG, params.toString());
	    String title = params.optString("title");
		String message = params.optString("message");
		String objectId = "";
		if(params.toString().contains("objectid")){
			objectId = params.optString("objectid");
		}
		
		String data = "";
		if(params.toString().contains("data")){
			data = params.optString("data");
		}
		
		String to = "";
		if(params.toString().contains("to")){	
		    to = params.optString("to");
		}
		FacebookFriendInviteItem item = new FacebookFriendInviteItem();
		
		if(!TextUtils.isEmpty(title)){
			item.setTitle(title);
		}
		if(!TextUtils.isEmpty(message)){
			item.setMessage(message);
		}
		if(!TextUtils.isEmpty(objectId)){	
			item.setObjectId(objectId);
		}
		if(!TextUtils.isEmpty(data)){ 
			item.setData(data);
		}
		if(!TextUtils.isEmpty(to)){
			item.setTo(to);
		}

		Share.inviteFacebookFriendWithAskForHelp(item, new Share.FacebookFriendInviteListener() {
			@Override
			public void onError(Error error) {
		         sendMessageToNative(FACEBOOK_ASKFOR_HELP_ERROR_METHOD, error.buildJson());
			}
			@Override
			public void onComplete(String requestId) {
				try {
                     JSONObject obj = new JSONObject();
                     obj.put("requestId", requestId);
                     KLog.d(TAG, requestId);
					
					sendMessageToNative(FACEBOOK_ASKFOR_HELP_COMPLETE_METHOD, obj);
                } catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	
	/**
	 * Registers a standing Facebook bind listener; both complete variants send the complete method
	 * with no params, so the detail string is not passed on here, unlike in
	 * kick9_cocos2dx_bind_facebook_method.
	 */
	public void kick9_cocos2dx_facebook_bind_callback_method() {
		SNS.getInstance().setFacebookBindCallback(new FacebookBindListener() {

			@Override
			public void onFacebookBindError(Error error) {
				sendMessageToNative(FACEBOOK_BIND_ERROR_METHOD, error.buildJson());
			}

			@Override
			public void onFacebookBindComplete() {
				sendMessageToNative(FACEBOOK_BIND_COMPLETE_METHOD, null);
			}

			@Override
			public void onFacebookBindComplete(String userFacebookDetail) {
				sendMessageToNative(FACEBOOK_BIND_COMPLETE_METHOD, null);
			}
		});
	}
			

	/**
	 * Registers a standing Google+ bind listener; like the Facebook one, both complete variants
	 * reply without params.
	 */
	private void kick9_cocos2dx_googleplus_bind_callback_method() {
		SNS.getInstance().setGooglePlusBindCallback(new GooglePlusBindListener() {

			@Override
			public void onGooglePlusBindError(Error error) {
				sendMessageToNative(GOOGLEPLUS_BIND_ERROR_METHOD, error.buildJson());
			}

			@Override
			public void onGooglePlusBindComplete() {
				sendMessageToNative(GOOGLEPLUS_BIND_COMPLETE_METHOD, null);
			}

			@Override
			public void onGooglePlusBindComplete(String userGooglePlusDetail) {
				sendMessageToNative(GOOGLEPLUS_BIND_COMPLETE_METHOD, null);
			}
		});
	}
			
	/**
	 * Registers a standing Twitter bind listener that forwards completion without params and
	 * errors as the SDK error JSON.
	 */
	private void kick9_cocos2dx_twitter_bind_callback_method() {
		SNS.getInstance().setTwitterBindCallback(new TwitterBindListener() {
			
			@Override
			public void onTwitterBindError(Error error) {
				sendMessageToNative(TWITTER_BIND_ERROR_METHOD, error.buildJson());
			}
			
			@Override
			public void onTwitterBindComplete() {
				sendMessageToNative(TWITTER_BIND_COMPLETE_METHOD, null);
			}
		});
	}
	
	/**
	 * Starts a Facebook bind; an error may first show a logout dialog, then always replies with
	 * the error, while success replies with the bind detail when the SDK supplies one.
	 */
	public void kick9_cocos2dx_bind_facebook_method() {
		SNS.getInstance().bindFacebook(new FacebookBindListener() {

			@Override
			public void onFacebookBindError(Error error) {
				// The facebookBindCancelTag preference, default "1", gates the dialog: only the
				// value "-1" shows it.
				String cancelTag = PreferenceUtils.loadString(activity,"facebookBindCancelTag", "1");
				if (cancelTag.equals("-1")) {
					String errorCode = "";
					try {
						errorCode = error.buildJson().getString("code");
						String errorMessage = error.buildJson().getString(
								"message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					CommonDialog commonDialog = null;
					String logOut = KNPlatformResource.getInstance().getString(activity,"k9_common_dialog_logout_text");
					String cancel = KNPlatformResource.getInstance() .getString(activity, "k9_common_dialog_cancel_text");
					String content = KNPlatformResource.getInstance().getString(activity,"k9_common_dialog_facebook_bind_error_text");
					// Dialog text by error code: "29" uses the bind-other text, "-1000" the
					// bind-cancel text, and any other code, including "-1005" or a code that could
					// not be read, the general bind error text.
					if (errorCode.equals("29")) {
						content = KNPlatformResource.getInstance().getString(activity,"k9_common_dialog_facebook_bind_other_text");
					} else if (errorCode.equals("-1000")) {
						content = KNPlatformResource.getInstance().getString(activity,"k9_common_dialog_facebook_bind_cancel_text");
					} else if (errorCode.equals("-1005")) {
					}
					try {
						commonDialog = new CommonDialog(activity, logOut, cancel, content, true) {
							@Override
							public void onSecond() {
								// Second button: signs out of Facebook if signed in and clears the
								// stored facebook_detail, then closes the dialog.
								if (Share.isFacebookLogined()) {
									LoginManager.getInstance().logOut();
									PreferenceUtils.saveString(activity, "facebook_detail", "");
								}
					    		
								dismiss();
							}
							
							@Override
							public void onFirst() {
								// First button logs an analytics event and logs out of the
								// platform, handing nativeHandler to the login controller.
								FirebaseAnalytics.onEvent(activity, "new_logout_in_dashboard", null);
								LoginController.getInstance().logout(activity, nativeHandler);
							}
						};
						commonDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
				// The error reply is sent whether or not the dialog appears, right after the
				// dialog is shown.
				sendMessageToNative(FACEBOOK_BIND_ERROR_METHOD, error.buildJson());
			}

			@Override
			public void onFacebookBindComplete() {
				sendMessageToNative(FACEBOOK_BIND_COMPLETE_METHOD, null);
			}

			@Override
			public void onFacebookBindComplete(String userFacebookDetail) {
				// The bind detail string is passed on under facebookDetail; if it cannot be added,
				// the reply carries an empty object.
				JSONObject resultJsonObject = new JSONObject();
				try {
					resultJsonObject.put("facebookDetail", userFacebookDetail);
				} catch (Exception e) {
				}
				sendMessageToNative(FACEBOOK_BIND_COMPLETE_METHOD, resultJsonObject);
			}
		});
	}
		

	/**
	 * Starts a Google+ bind; success records the login in preferences and replies, errors may show
	 * a logout dialog and always reply.
	 */
	public void kick9_cocos2dx_bind_googleplus_method() {
		SNS.getInstance().bindGooglePlus(new GooglePlusBindListener() {
			@Override
			public void onGooglePlusBindError(Error error) {
				String errorCode = "";
				try {
					errorCode = error.buildJson().getString("code");
					String errorMessage = error.buildJson().getString("message");
				} catch (JSONException e) {
				}
				// Error code "-1" shows a logout/cancel dialog with the Google+ bind-other text;
				// every error, with or without the dialog, is then logged and sent.
				if (errorCode.equals("-1")) {
					CommonDialog commonDialog = null;
					String logOut = KNPlatformResource.getInstance().getString(activity,"k9_common_dialog_logout_text");
					String cancel = KNPlatformResource.getInstance().getString(activity,"k9_common_dialog_cancel_text");
					String content = KNPlatformResource.getInstance().getString(activity,"k9_common_dialog_googleplus_bind_other_text");
					try {
						commonDialog = new CommonDialog(activity, logOut, cancel, content, true) {
							@Override
							public void onSecond() {
								dismiss();
							}
							@Override
							public void onFirst() {
								FirebaseAnalytics.onEvent(activity, "new_logout_in_dashboard", null);
								LoginController.getInstance().logout(activity, nativeHandler);
								
							}
						};
						commonDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
				KLog.d("google-error", error.buildJson().toString());
				sendMessageToNative(GOOGLEPLUS_BIND_ERROR_METHOD,error.buildJson());
			}

			@Override
			public void onGooglePlusBindComplete() {
				// Records the Google+ bind in preferences so that
				// kick9_cocos2dx_googleplus_is_logined_method returns true afterwards.
				PreferenceUtils.saveString(activity, "is_googleplus_logined", "true");
				sendMessageToNative(GOOGLEPLUS_BIND_COMPLETE_METHOD, null);
			}

			@Override
			public void onGooglePlusBindComplete(String userGooglePlusDetail) {
				// The detail variant also records the bind and passes the detail string under
				// googlePlusDetail.
				PreferenceUtils.saveString(activity, "is_googleplus_logined", "true");
				JSONObject resultJsonObject = new JSONObject();
				try {
					resultJsonObject.put("googlePlusDetail", userGooglePlusDetail);
				}catch (Exception e) {
				}
				sendMessageToNative(GOOGLEPLUS_BIND_COMPLETE_METHOD, resultJsonObject);
			}
		});
	}
	
	public void kick9_cocos2dx_bind_twitter_method() {
		// Starts a Twitter bind and forwards completion without params or the error JSON; no
		// dialog is shown for Twitter errors.
		SNS.getInstance().bindTwitter(new TwitterBindListener() {
			
			@Override
			public void onTwitterBindError(Error error) {
				sendMessageToNative(TWITTER_BIND_ERROR_METHOD, error.buildJson());
			}
			
			@Override
			public void onTwitterBindComplete() {
				sendMessageToNative(TWITTER_BIND_COMPLETE_METHOD, null);
				}
			});
		}
		
		
		/**
		 * Fetches one page of authorized Facebook friends on the UI thread and replies with a flat
		 * result object.
		 */
		public void kick9_cocos2dx_facebook_auth_friend_list_method(final JSONObject params) {
			activity.runOnUiThread(new Runnable() { 
				@Override
				public void run() {

					KLog.d(TAG, "kick9_cocos2dx_facebook_auth_friend_list_method");

					// limit and offset are parsed from their string form; optString turns 20 into
					// "20". A missing or non-numeric value makes parseInt throw
					// NumberFormatException before any request is made.
					int limit = Integer.parseInt(params.optString("limit"));
					int offset = Integer.parseInt(params.optString("offset"));
					
					Share.getFacebookAuthFriendList(limit, offset, new Share.FacebookFriendListListener() {
						@Override
						public void onError(Error error) {
							
							sendMessageToNative(FACEBOOK_GET_AUTH_FRIEND_LIST_ERROR_METHOD, error.buildJson());
						    
						}
						@Override
						public void onComplete(List<FacebookFriend> facebookFriendList, int offset, int total) {
							KLog.d(TAG, "kick9_cocos2dx_facebook_auth_friend_list_method onComplete");
							try {
								JSONObject innerObj = new JSONObject();
						        innerObj.put("description","success!");
						        innerObj.put("total",String.valueOf(total));
						        innerObj.put("code","0");
						        
						        // A total of 0 sends result as an empty string instead of an
						        // array; otherwise result is the friend array. total and code are
						        // sent as strings, for example "57" and "0".
						        if(total != 0){
						        	JSONArray friendsArray = getFriendsJsonArray(facebookFriendList);
						            innerObj.put("result",friendsArray);
						        }else{
						        	innerObj.put("result","");
						        }
						        
						        KLog.d(TAG, innerObj.toString());
							    
								sendMessageToNative(FACEBOOK_GET_AUTH_FRIEND_LIST_COMPLETE_METHOD, innerObj);			
							} catch (JSONException e) {
								// A JSON failure is reported through the error method with code -2
								// and message Json Exception.
								Error error = new Error();
								error.setCode(-2);
								error.setMessage("Json Exception");
								sendMessageToNative(FACEBOOK_GET_AUTH_FRIEND_LIST_ERROR_METHOD, error.buildJson());
							}
						}
					});
					KLog.d(TAG, "limit = " + limit);
				}
			});
		
		}
		
		/**
		 * Fetches one page of Facebook friends on the UI thread; limit and offset follow the same
		 * parsing rule as the authorized list.
		 */
		public void kick9_cocos2dx_facebook_get_friend_list_method(final JSONObject params) {
			activity.runOnUiThread(new Runnable() { 
				@Override
				public void run() {

					Log.d(TAG, "kick9_cocos2dx_facebook_get_friend_list_method");

					int limit = Integer.parseInt(params.optString("limit"));
					int offset = Integer.parseInt(params.optString("offset"));
					KLog.d(TAG, "limit = " + limit);
					
					Share.getFacebookFriendList(limit, offset, new Share.FacebookFriendListListener() {
						@Override
						public void onError(Error error) {
							
							sendMessageToNative(FACEBOOK_GET_FRIEND_LIST_ERROR_METHOD, error.buildJson());
						    
						}
						@Override
						public void onComplete(List<FacebookFriend> facebookFriendList, int offset, int total) {
							KLog.d(TAG, "kick9_cocos2dx_facebook_get_friend_list_method onComplete");
							try {
								// The reply nests everything as result holding offset, total, code
								// and friends, with numbers as strings; for example offset 20 and
								// total 57 become "20" and "57".
								JSONObject resultObj = new JSONObject();
								JSONObject innerObj = new JSONObject();
								innerObj.put("offset", String.valueOf(offset));
								innerObj.put("total", String.valueOf(total));
						        innerObj.put("code", "0");
						        //get Friends list
						        JSONArray friendsArray = getFriendsJsonArray(facebookFriendList);
						        innerObj.put("friends", friendsArray);
						        
						        resultObj.put("result", innerObj);
						        KLog.d(TAG, innerObj.toString());
							    
								sendMessageToNative(FACEBOOK_GET_FRIEND_LIST_COMPLETE_METHOD, resultObj);			
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
		
		
	}				
		
        /**
         * Converts each friend into an object with id, name, picture, link, gender, the three name
         * parts and k9id, keeping list order.
         */
        public JSONArray getFriendsJsonArray(List<FacebookFriend> friendList) {
	    	JSONArray friendArray = new JSONArray();
			try {
				// A JSONException stops the loop and returns the friends converted so far instead
				// of throwing.
				for (int i = 0; i < friendList.size(); i++) {
					JSONObject object = new JSONObject();
					FacebookFriend friend = friendList.get(i);
					object.put("id", friend.getId());
					object.put("name", friend.getName());
					object.put("picture",friend.getPicture());
					object.put("link", friend.getLink());
					object.put("gender",friend.getGender());
					object.put("first_name", friend.getFirst_name());
					object.put("last_name", friend.getLast_name());
					object.put("middle_name", friend.getMiddle_name());
					object.put("k9id", friend.getK9id());
					friendArray.put(object);
					
				}
		    } catch (JSONException e) {
			    e.printStackTrace();
		    }
		    return friendArray;
	    }
				
		
		/**
		 * Looks up k9 ids for a list of Facebook ids on the UI thread and replies with the
		 * lookup's data and error members.
		 */
		public void kick9_cocos2dx_find_kick9id_from_facebookid_method(final JSONObject params) {
			activity.runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					Log.d(TAG, "kick9_cocos2dx_find_kick9id_from_facebookid_method");
					ArrayList<String> fb_ids = new ArrayList<String>();
                    try {
                        // fb_ids may be an array or its JSON text, since both go through toString.
                        // A missing key or bad text leaves fb_ids empty or partly filled, and the
                        // lookup still runs.
                        JSONArray array = new JSONArray(params.opt("fb_ids").toString());
                        KLog.d(TAG, array.toString());
                        
                        for(int i = 0; i < array.length(); i++){
                        	fb_ids.add(array.getString(i));
                        }
                    } catch (Exception e) {
                    }
                    
                    KLog.d(TAG,fb_ids.toString());
					
                    FaceBookID2Kick9ID.getK9IdsFromFacebookIds(fb_ids, new Share.FindKick9IDsFromFaceBookIDsListener() {

						@Override
						public void onError(Error error) {
							 sendMessageToNative(FIND_KICK9IDS_FROM_FACEBOOKIDS_ERROR_METHOD, error.buildJson());
						}

						@Override
						public void onComplete(String result) {
							try {
								JSONObject resultObj = new JSONObject();
								JSONObject innerObj = new JSONObject();
								
								// result must be JSON text with data and error members; each is
								// re-sent as a string. Missing members or bad text become the
								// error method with code -2.
								innerObj.put("data", (new JSONObject(result)).getString("data").toString());
								innerObj.put("error",(new JSONObject(result)).getString("error").toString());
								resultObj.put("result", innerObj);
							
							    KLog.d("result", resultObj.toString());
							    
								sendMessageToNative(FIND_KICK9IDS_FROM_FACEBOOKIDS_COMPLETE_METHOD, resultObj);			
							} catch (Exception e) {
								Error error = new Error();
								error.setCode(-2);
								error.setMessage("Json Exception");
								sendMessageToNative(FIND_KICK9IDS_FROM_FACEBOOKIDS_ERROR_METHOD, error.buildJson());
							}		
						}
                    });	
						
				}
			});
		}
		
		/**
		 * Posts the score, read as a string and empty when missing, to the Facebook leaderboard;
		 * completion replies without params.
		 */
		public void kick9_cocos2dx_facebook_set_leaderboard_score_method(final JSONObject methodParams) {
			activity.runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					String score = methodParams.optString("score");
					KLog.d(TAG, "score = " + score);
	
					
					Share.setFacebookLeaderboardScore(score,new Share.FacebookSetLeaderboardScoreListener(){
						public void onError(Error error) {
							KLog.d(TAG,"setFacebookLeaderboardScore onError");
							sendMessageToNative(FACEBOOK_SET_LEADERBOARD_SCORE_ERROR_METHOD, error.buildJson());
						}
						public void onComplete() {
							KLog.d(TAG, "setFacebookLeaderboardScore onComplete");
							sendMessageToNative(FACEBOOK_SET_LEADERBOARD_SCORE_COMPLETE_METHOD, null);
						}
				     });
				}
			});
		}

		/**
		 * Fetches leaderboard scores on the UI thread; methodParams is not read.
		 */
		public void kick9_cocos2dx_facebook_get_leaderboard_scores_method(final JSONObject methodParams) {
			activity.runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					Share.getFacebookLeaderboardScores( new Share.FacebookGetLeaderboardScoresListener() {
						public void onError(Error error) {
							KLog.d(TAG, "getFacebookLeaderboardScores onError");
							sendMessageToNative(FACEBOOK_GET_LEADERBOARD_SCORES_ERROR_METHOD, error.buildJson());
						}
	
						public void onComplete(List<FacebookScoreItem> list) {
							KLog.d(TAG, "getFacebookLeaderboardScores onComplete");
							try {
								JSONObject resultObject = new JSONObject();
								// The reply has numeric code 0, unlike the friend list replies
								// whose code is the string "0".
								resultObject.put("code", 0);
								resultObject.put("description", "success");
								
								JSONArray scoreArray = getScoreJsonArray(list);
					            resultObject.put("result", scoreArray);
					            KLog.d(TAG, resultObject.toString());
								sendMessageToNative(FACEBOOK_GET_LEADERBOARD_SCORES_COMPLETE_METHOD, resultObject);			
					        } catch (JSONException e) {
							    e.printStackTrace();
					        }
						}
					});
				}
			});
			
		}
		
		    /**
		     * Each score item becomes an object with user holding name and id, plus score, for
		     * example user {name, id} with score 120.
		     */
		    public JSONArray getScoreJsonArray(List<FacebookScoreItem> list){
		    	JSONArray friendArray = new JSONArray();	
				try {
					for (int i = 0; i < list.size(); i++) {
						JSONObject object = new JSONObject();
						FacebookScoreItem item = list.get(i);
						JSONObject innerObj = new JSONObject();
						innerObj.put("name", item.getName());
						innerObj.put("id", item.getId());
						object.put("user", innerObj);
						object.put("score", item.getScore());
						friendArray.put(object);
					}
			    } catch (JSONException e) {
				    e.printStackTrace();
			    }
			    return friendArray;
		    }

		    
		    /**
		     * Queries store details for the given product ids on the UI thread and replies with a
		     * product array or an error.
		     */
		    public void kick9_cocos2dx_get_recharge_products_method(final JSONObject methodParams)	{
		    	KLog.d(TAG, "getRechargeProducts");
		    	activity.runOnUiThread(new Runnable() { 
		    		@Override
		    		public void run() {
		    			ArrayList<String> productIds = new ArrayList<String>();
		    			try {
		    				// Any failure before the charge call, such as a missing "product_ids",
		    				// replies the error method with code -2.
		    				JSONArray array = new JSONArray(methodParams.opt("product_ids").toString());
		    				KLog.d(TAG, array.toString());
                        
		    				for(int i = 0; i < array.length(); i++){
		    					productIds.add(array.getString(i));
		    				}
		    				
		    				Charge.getRechargeProducts(productIds,new Charge.ChargeProductDetailListener() {
	    						// Store errors arrive as a plain string and are wrapped with code
	    						// -3, so native can tell them apart from the -2 parsing failure.
	    						public void onError(String error) {
	    							KLog.d(TAG, "getRechargeProducts->onError="+error);
	    							Error myError = new Error();
	    							myError.setCode(-3);
	    							myError.setMessage(error);
		    						sendMessageToNative(GET_RECHARGE_PRODUCTS_ERROR_METHOD,myError.buildJson());
		    					}
		    					public void onComplete(ArrayList<ProductDetail> listProductDetail) {
		    						KLog.d(TAG, "getRechargeProducts->onComplete="+listProductDetail.toString());
		    						try {
		    							JSONObject resultObject = new JSONObject();
		    							resultObject.put("code", 0);
		    							resultObject.put("description", "success");
                                    
		    							JSONArray productArray = getProductJsonArray(listProductDetail);
		    							resultObject.put("result", productArray);
		    							KLog.d(TAG, resultObject.toString());
		    							sendMessageToNative(GET_RECHARGE_PRODUCTS_COMPLETE_METHOD,resultObject);
		    						}catch(JSONException e){
		    							e.printStackTrace();
		    						}
		    					}
		    				});
		    			} catch (Exception e){
		    				Error myError = new Error();
		    				myError.setCode(-2);
		    				myError.setMessage("Json Exception");
		    				sendMessageToNative(GET_RECHARGE_PRODUCTS_ERROR_METHOD,myError.buildJson());
		    			}
		    		}
		    	});
		    }
		    
		    /**
		     * Maps each ProductDetail to productIdentifier, currencyCode and fullPrice, keeping
		     * list order; a JSONException returns the products converted so far.
		     */
		    public JSONArray getProductJsonArray(List<ProductDetail> list){
		    	JSONArray productArray = new JSONArray();	
				try {
					for (int i = 0; i < list.size(); i++) {
						JSONObject object = new JSONObject();
						ProductDetail item = list.get(i);
						object.put("productIdentifier", item.getProductId());
						object.put("currencyCode", item.getPrice_currency_code());
						object.put("fullPrice", item.getPrice());		
						productArray.put(object);
					}
			    } catch (JSONException e) {
				    e.printStackTrace();
			    }
			    return productArray;
		    }
		
		/**
		 * Names that mirror several of the method constants above as enum constants; their order
		 * gives each an ordinal starting at 0 for INIT_METHOD.
		 */
		public enum NATIVE_2_JAVA_FUNCS {
			INIT_METHOD,
			LOGIN_METHOD,
			GET_CURRENT_USER_COMPLETE_METHOD,
			GET_CURRENT_USER_ERROR_METHOD,
			GET_USER_COMPLETE_METHOD,
			GET_USER_ERROR_METHOD,
			GET_BALANCE_COMPLETE_METHOD,
			GET_BALANCE_ERROR_METHOD,
			DIRECT_CHARGE_COMPLETE_METHOD,
			DIRECT_CHARGE_ERROR_METHOD,
			DASHBOARD_USER_PROFILE_COMPLETE_METHOD,
			DASHBOARD_USER_PROFILE_ERROR_METHOD,
			DASHBOARD_GAME_LIST_COMPLETE_METHOD,
			DASHBOARD_GAME_LIST_ERROR_METHOD,
			DASHBOARD_CHARGE_CENTER_COMPLETE_METHOD,
			DASHBOARD_CHARGE_CENTER_ERROR_METHOD,
			LOCAL_NOTIFICATION_COMPLETE_METHOD,
			TRANSACTION_PURCHASE_ITEM_COMPLETE_METHOD,
			TRANSACTION_PURCHASE_ITEM_CANCEL_METHOD,
			TRANSACTION_PURCHASE_ITEM_ERROR_METHOD,
			SESSION_IS_VALIDE_METHOD
		}
		
		/**
		 * Implemented in the loaded native library and fed the JSON text built by
		 * sendMessageToNative; calling it before that library is loaded raises
		 * UnsatisfiedLinkError.
		 */
		private static native void handleMessageFromJava(String msg);
		
		/**
		 * Toggles the floating recorder service on API level LOLLIPOP and above, or shows a dialog
		 * on older levels; param is not read.
		 */
		public void kick9_cocos2ds_video_Recorder_method(String param) {
			// The flag comes from the root Activity's isRecorder preferences, defaulting to true
			// when never stored.
			isRecorder = KNPlatform.getInstance().getRootActivity()
					.getSharedPreferences("isRecorder", Activity.MODE_PRIVATE)
					.getBoolean("flag", true);

			KLog.e("isRecorder", "" + isRecorder);

			// Build.VERSION.SDK holds the API level as a string, so it is parsed before being
			// compared with LOLLIPOP, which is 21.
			int version = Integer.valueOf(Build.VERSION.SDK);
			KLog.e(TAG, "android" + version);

			if (version >= Build.VERSION_CODES.LOLLIPOP) {
				KLog.e(TAG, "if");

				// 高版本
				activity.getWindowManager().getDefaultDisplay();

				// The object returned by getService is used only for its class, which names the
				// service in the Intent.
				FxService ser = new FxService();
				FxService service = ser.getService();

				// When isRecorder is false, calls alternate: the first starts the service and sets
				// showFloating, the next stops it and clears it. When isRecorder is true, nothing
				// changes.
				if (!showFloating) {
					if (!isRecorder) {
						showFloating = true;
						KLog.e("hahahh", "" + showFloating);
						Intent intent = new Intent(activity, service.getClass());
						activity.startService(intent);
					}

				} else {
					if (!isRecorder) {
						showFloating = false;
						KLog.e("hahahh", "" + showFloating);
						Intent intent = new Intent(activity, service.getClass());
						activity.stopService(intent);
					}
				}
			} else {
				KLog.e(TAG, "else");

				// Older API levels get a dialog on the UI thread, centered and closable by an
				// outside touch, whose layout and layout params come from AndroidErrorDialog.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Dialog dialog = new Dialog(
								activity,
								KNPlatformResource
										.getInstance()
										.getStyleResourceId(
												activity,
												"CommonDialog"));

						dialog.setCanceledOnTouchOutside(true);
						android.view.Window window = dialog.getWindow();
						window.setGravity(Gravity.CENTER);

						AndroidErrorDialog error = new AndroidErrorDialog();

						error.onCreate(activity, dialog);
						RelativeLayout layout = error.getLayout();
						dialog.setContentView(layout, error.getParams());

						dialog.show();
					}

				});
			}
		}
		
}
