package com.ixnovio.platform.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.api.dashboard.MenuBarRequestModel;
import com.ixnovio.platform.dashboard.gamelist.BannerRequestModel;
import com.ixnovio.platform.dashboard.gamelist.GameListRequestModel;
import com.ixnovio.platform.dashboard.profile.ProfileRequestModel;
import com.ixnovio.platform.dashboard.profile.secondary.MessageDetailRequestModel;
import com.ixnovio.platform.dashboard.profile.secondary.MessageRequestModel;
import com.ixnovio.platform.dashboard.profile.secondary.cschat.CsChatRequestModel;
import com.ixnovio.platform.dashboard.recharge.ProductRequestModel;
import com.ixnovio.platform.dashboard.recharge.secondary.RechargeHistoryRequestModel;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class PreferenceUtils.
 *
 */
public class PreferenceUtils {

  /** The Constant PREFS_NAME. */
  public static final String PREFS_NAME = "com.ixnovio.platform";

  /** The Constant PREFS_APP_ID. */
  public static final String PREFS_APP_ID = "app_id";

  /** The Constant PREFS_USER_ID. */
  public static final String PREFS_USER_ID = "user_id";

  /** The Constant PREFS_PID. */
  public static final String PREFS_PID = "pid";

  /** The Constant PREFS_NICKNAME. */
  public static final String PREFS_NICKNAME = "nickname";

  /** The Constant PREFS_MESSAGE. */
  public static final String PREFS_MESSAGE = "message";

  /** The Constant PREFS_THUMB. */
  public static final String PREFS_THUMB = "thumb";
  
  /** The Constant PREFS_THUMB_LOCAL. */
  public static final String PREFS_THUMB_LOCAL = "thumb_local";

  /** The Constant PREFS_PASSWORD. */
  public static final String PREFS_PASSWORD = "password";

  /** The Constant PREFS_REGION. */
  public static final String PREFS_REGION = "region";

  /** The Constant PREFS_EMAIL. */
  public static final String PREFS_EMAIL = "email";

  /** The Constant PREFS_GIFT_COUNT. */
  public static final String PREFS_GIFT_COUNT = "gift_count";

  /** The Constant PREFS_HORN_COUNT. */
  public static final String PREFS_HORN_COUNT = "horn_count";

  /** The Constant PREFS_LOGIN_TOKEN. */
  public static final String PREFS_LOGIN_TOKEN = "login_token";

  /** The Constant PREFS_TOKEN_EXPIRE_TIME. */
  public static final String PREFS_TOKEN_EXPIRE_TIME = "token_expire_time";

  /**
   * The Constant BIND_TIME.
   * 
   */
  public static final String BIND_TIME = "bind_time";

  /** The Constant PREFS_GOOGLEPLUS_DETAIL. */
  public static final String PREFS_GOOGLEPLUS_DETAIL = "googleplus_detail";

  /** The Constant PREFS_FACEBOOK_DETAIL. */
  public static final String PREFS_FACEBOOK_DETAIL = "facebook_detail";

  /** The Constant PREFS_IS_GOOGLEPLUS_LOGINED. */
  public static final String PREFS_IS_GOOGLEPLUS_LOGINED = "is_googleplus_logined";

  /** The Constant PREFS_FACEBOOK_BIND_CANCEL_TAG. */
  public static final String PREFS_FACEBOOK_BIND_CANCEL_TAG = "facebookBindCancelTag";

  /** The Constant PREFS_CHARGE_ORPHAN_DATA. */
  public static final String PREFS_CHARGE_ORPHAN_DATA = "charge_orphan_data";

  /** The Constant PREFS_IS_FIRST_CLICK. */
  public static final String PREFS_IS_FIRST_CLICK = "is_first_click";

  /** The Constant PREFS_DASHBOARD_TABS. */
  public static final String PREFS_DASHBOARD_TABS = "dashboardtabs";

  /** The Constant PREFS_PLATFORM_TIME. */
  public static final String PREFS_PLATFORM_TIME = "platform_time";
  
  /** The Constant PREFS_PLATFORM_LEVEL. */
  public static final String PREFS_PLATFORM_LEVEL = "platform_level";

  /** The Constant PREFS_CS_EVENT_TAG. */
  public static final String PREFS_CS_EVENT_TAG = "cseventtag";

  /** The Constant PREFS_CS_EVENT_STATUS. */
  public static final String PREFS_CS_EVENT_STATUS = "cseventstatus";

  /** The Constant PREFS_CS_EVENT_NUM. */
  public static final String PREFS_CS_EVENT_NUM = "cseventnum";

  /** The Constant PREFS_ACTIVITY_EVENT_TAG. */
  public static final String PREFS_ACTIVITY_EVENT_TAG = "activityeventtag";

  /** The Constant PREFS_ACTIVITY_EVENT_STATUS. */
  public static final String PREFS_ACTIVITY_EVENT_STATUS = "activityeventstatus";

  /** The Constant PREFS_ACTIVITY_EVENT_NUM. */
  public static final String PREFS_ACTIVITY_EVENT_NUM = "activityeventnum";

  /** The Constant PREFS_PEOPLE_ROLEID. */
  public static final String PREFS_PEOPLE_ROLEID = "gameRoleId";

  /** The Constant PREFS_PEOPLE_ROLENAME. */
  public static final String PREFS_PEOPLE_ROLENAME = "gameRoleName";

  /** The Constant PREFS_PEOPLE_ZONEID. */
  public static final String PREFS_PEOPLE_ZONEID = "gameServerId";

  /** The Constant PREFS_PEOPLE_ZONENAME. */
  public static final String PREFS_PEOPLE_ZONENAME = "gameServerName";

  /** The Constant PREFS_PEOPLE_ROLELEVEL. */
  public static final String PREFS_PEOPLE_ROLELEVEL = "gameRoleLevel";

  /** The Constant PREFS_CROSS_PROMOTION_COUNT. */
  public static final String PREFS_CROSS_PROMOTION_COUNT = "cpcount";
  
  
  /** The Constant PREFS_MENUBAR_WIDTH_OFFSET. */
  public static final String PREFS_MENUBAR_WIDTH_OFFSET = "menubarwidth";
  
  
  /** The Constant PREFS_MENUBAR_HEIGHT_OFFSET. */
  public static final String PREFS_MENUBAR_HEIGHT_OFFSET = "menubarheight";
  
  
  /**
   * Key name spelled "flage"; the stored key is "game_center_is_hide".
   */
  public static final String PREFS_GAME_CENTER_HIDE_FLAGE = "game_center_is_hide";
  

  /** The Constant PREFS_SERVER_MODE. */
  public static final String PREFS_SERVER_MODE = "server_mode";

  /**
   * Preference key; unrelated to Constants.PUSH_NOTIFICATION, which is a path.
   */
  public static final String PREFS_PUSH_NOTIFICATION = "push_notification";
  
  /** The Constant PREFS_MENU_BAR_SHOW. */
  public static final String PREFS_MENU_BAR_SHOW = "menushow";
  
  /** The Constant PREFS_TOOLSET_HIDE_FLAGE. */
  public static final String PREFS_TOOLSET_HIDE_FLAGE = "tool_set_is_hide";
  
  /**
   * Every method reassigns this before use, always with PREFS_NAME and MODE_PRIVATE, so it points
   * to the same file each time and carries no state between calls.
   */
  private static SharedPreferences prefs;

  /**
   * Load string field key's value from the xml file.
   * 
   * @param context the context
   * @param key the key
   * @param defValue the def value
   * 
   * @return the stored value, else defValue
   */
  public static String loadStringOutGame(Context context, String key, String defValue) {
    // Does the same lookup as loadString.
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return prefs.getString(key, defValue);
  }

  /**
   * 
   * save string field key's value, write the result onto xml file.
   * 
   * @param context the context
   * @param key the key
   * @param val the val
   * 
   */
  public static void saveString(Context context, String key, String val) {
	  
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = prefs.edit();

    editor.putString(key, val);

    // commit writes to disk before returning, so a load right after sees the new value; it blocks
    // the calling thread for the write.
    editor.commit();
  }

  /**
   * 
   * Load string field key's value from the xml file.
   * 
   * @param context the context
   * @param key the key
   * @param defValue the def value
   * 
   * @return String a String representation of the value of the mapping of the
   *         xml file else return defaultValue
   */
  public static String loadString(Context context, String key, String defValue) {
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getString(key, defValue);
  }

  /**
   * save long field key's value, write the result onto xml file.
   * 
   * @param context the context
   * @param key the key
   * @param value the value
   * 
   */
  public static void saveLong(Context context, String key, long value) {
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = prefs.edit();
    // A key saved as long must be read with loadLong; reading it as String or int throws
    // ClassCastException.
    editor.putLong(key, value);
    editor.commit();
  }

  /**
   * Load long field key's value from the xml file.
   * 
   * @param context the context
   * @param key the key
   * @param defValue the def value
   * 
   * @return long a long representation of the value of the mapping of the xml
   *         file else return defaultValue
   */
  public static long loadLong(Context context, String key, long defValue) {
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return prefs.getLong(key, defValue);
  }

  /**
   * save int field key's value, write the result onto xml file.
   * 
   * @param context the context
   * @param key the key
   * @param value the value
   * 
   */
  public static void saveInt(Context context, String key, int value) {
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  /**
   * Load int field key's value from the xml file.
   * 
   * @param context the context
   * @param key the key
   * @param defValue the def value
   * 
   * @return int a integer representation of the value of the mapping of the xml
   *         file else return defaultValue
   */
  public static int loadInt(Context context, String key, int defValue) {
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    return prefs.getInt(key, defValue);
  }

  /**
   * 
   * clear all embedded response info.
   * 
   * @param context the context (Activity)
   * 
   */
  
  public static void clearPreference(Context context) {
    // Keys are overwritten with "" rather than removed, so later loads return "", not defValue.
    // For example, loadString(ctx, PREFS_USER_ID, "x") now returns "". Keys not listed, such as
    // password, email and region, are kept.
    prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();

    editor.putString(PREFS_APP_ID, "");
    editor.putString(PREFS_USER_ID, "");
    editor.putString(PREFS_NICKNAME, "");
    editor.putString(PREFS_MESSAGE, "");
    editor.putString(PREFS_THUMB, "");
    editor.putString(PREFS_LOGIN_TOKEN, "");
    // After this the key holds a String, so it must be read with loadString.
    editor.putString(PREFS_TOKEN_EXPIRE_TIME, "");
    editor.putString(PREFS_PID, "");
    // Entries stored under each request model's getPath value are blanked too. A model whose
    // entries should also be cleared needs its own line here.
    editor.putString(new BannerRequestModel().getPath(), "");
    editor.putString(new GameListRequestModel().getPath(), "");
    editor.putString(new CsChatRequestModel().getPath(), "");
    editor.putString(new MessageDetailRequestModel().getPath(), "");
    editor.putString(new MessageRequestModel().getPath(), "");
    editor.putString(new ProfileRequestModel().getPath(), "");
    editor.putString(new ProductRequestModel().getPath(), "");
    editor.putString(new RechargeHistoryRequestModel().getPath(), "");
    editor.commit();
  }
  
  /**
   * Shared by every call of saveDashboardTabs. It is created on the UI thread and dismissed from
   * the response or error listener.
   */
  static CustomProgressDialog loadingDialog;

  /**
   * Fetches the menu bar and stores its tags joined with no separator. For example, ext_menu
   * [{"tag":"a"},{"tag":"bc"}] is saved as "abc". Needs a non-null root activity.
   */
  public static void saveDashboardTabs() {
	  
    final Activity activity = KNPlatform.getInstance().getRootActivity();
    MenuBarRequestModel requestModel = new MenuBarRequestModel();
    requestModel.setBasicParams();
    // A missing user id or token is sent as an empty string.
    String userId = PreferenceUtils.loadString(activity,
        PreferenceUtils.PREFS_USER_ID, "");
    String token = PreferenceUtils.loadString(activity,
        PreferenceUtils.PREFS_LOGIN_TOKEN, "");
    requestModel.setUserid(userId);
    requestModel.setToken(token);
    KLog.d("Dashboard", requestModel.toUrl());

    // The dialog is built and shown on the UI thread because this method may be called from
    // another thread.
    activity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        loadingDialog = new CustomProgressDialog(activity);
        // Neither back nor an outside touch closes it; only the listeners do.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // show can throw if the activity window is gone; the exception is only logged and the
        // request is still sent.
        try {
          loadingDialog.show();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject response) {
        // Dismissal is posted to the UI thread whichever thread delivers the response.
        activity.runOnUiThread(new Runnable() {

          @Override
          public void run() {
            try {
              loadingDialog.dismiss();
            } catch (Exception e) {
              e.printStackTrace();
            }

          }
        });
        KLog.d("Dashboard", response.toString());

        // optInt gives 0 when "error" is absent or not a number. Codes 1 to 19 stop here. Negative
        // codes and codes of 20 or more fail the check below, so nothing is saved for them either.
        int error = response.optInt("error");
        if (error > 0 && error < 20) {
          return;
        }
        try {
          // A reply with no "error" field passes the check above but stops here, so tabs are kept.
          if (response.has("error") && response.optInt("error") == 0) {
            if (response.has("ext_menu")) {
              // Throws JSONException if ext_menu is not an array; it is caught below and the
              // stored tabs stay as they were.
              JSONArray data = response.getJSONArray("ext_menu");
              StringBuilder stringBuilder = new StringBuilder();
              int len = data.length();
              for (int i = 0; i < len; i++) {
                JSONObject object = data.optJSONObject(i);
                // A missing tag yields "" and adds nothing.
                String tab = object.optString("tag");
                stringBuilder.append(tab);
              }
              // An empty array saves "", replacing the previous tabs.
              saveString(activity, PREFS_DASHBOARD_TABS, stringBuilder.toString());
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        activity.runOnUiThread(new Runnable() {

          @Override
          public void run() {
            try {
              loadingDialog.dismiss();
            } catch (Exception e) {
              e.printStackTrace();
            }

          }
        });
        // On a network error the stored tabs are left unchanged.
        KLog.w("Dashboard", error.toString());
        error.printStackTrace();
      }
    };

    CustomVolleyRequest jsonObjectRequest = null;

    // No POST parameters; everything goes in the URL from toUrl.
    Map<String, String> params = new HashMap<String, String>();

    jsonObjectRequest = new CustomVolleyRequest(requestModel.toUrl(), params, responseListener,
        errorListener);

    // Capture the request queue and add the request,
    // then call start to begin the request processing.
    RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());
    mQueue.add(jsonObjectRequest);
    mQueue.start();
  }
}
