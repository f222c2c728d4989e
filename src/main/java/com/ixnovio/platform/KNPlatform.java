/*
 * Holds the process-wide platform state: one lazily created instance records the host activity,
 * the init configuration and cached device identifiers, and forwards activity lifecycle events to
 * the advertising, channel, login and polling managers. init must run before the other methods. It
 * reads an environment flag from string resources to choose production or sandbox, and stores
 * region and server mode in preferences. On its first call only, it also fills the app info and
 * device fields, starts the SSO service and sets the initialized flag. The identifier getters
 * compute a value on demand while the cached field is empty, and use placeholders such as "none"
 * when the system yields nothing or throws.
 */
package com.ixnovio.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import com.facebook.appevents.AppEventsLogger;
import com.ixnovio.platform.ad.AdManager;
import com.ixnovio.platform.advertise.Kick9AdvertiseManager;
import com.ixnovio.platform.api.calculate.CalculateController;
import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.ixnovio.platform.gcm.PushUtil;
import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.lang.PlatformRootActivityNotSetException;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.signup.SignUpController;
import com.ixnovio.platform.login.sso.ISsoService;
import com.ixnovio.platform.poll.PullManager;
import com.ixnovio.platform.prelogin.CrossPromotionController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.List;
import java.util.Locale;

public class KNPlatform {

	/**
	 * Height passed to the bottom-anchored frame's layout params in onStart; layout params take
	 * pixels.
	 */
	public static final int HEIGHT = 220;
	private Activity rootActivity;
	private String appId;
	private String packageName;

	private FrameLayout rootLayout;
	/**
	 * The only instance; getInstance is synchronized, so concurrent first calls still create a
	 * single object.
	 */
	private static KNPlatform instance;
	/**
	 * Set only as the last step of _setAppInfo, so isInit stays false until every device value and
	 * region flag is in place.
	 */
	private boolean didInitialized = false;

	/**
	 * Cached device values; an empty or null field makes its getter recompute it, and the
	 * placeholders "none" or "UNKNOWN" count as filled, so they are not retried.
	 */
	private String mDeviceId;
	private String mAndroidId;
	private String mCarrier;
	private String mIMSI;
	private String mMacAddress;
	private String mChcode;

	private KNInitConfiguration configuration;
	private int mAppVerCode;// App版本

	// toggle if one of following regions
	private boolean isUS = false;
	/**
	 * At most one region flag is set, and only once, because _setAppInfo runs only on the first
	 * init; a later init with another region leaves them as they were.
	 */
	private boolean isCN = false;
	private boolean isJP = false;
	private boolean isTC = false;

	private static final String TAG = "KNPlatform";

	private KNPlatform() {

	}

	/**
	 *get a instance of KNPlatform
	 * @return {@link KNPlatform}
	 */
	public static synchronized KNPlatform getInstance() {
		if (instance == null) {
			instance = new KNPlatform();
		}
		return instance;
	}

	/**
     * platform init
     *
     * @param rootActivity
     *            specified an activity makes global effectively
     * @param configuration
     *            initial configuration include region, appid, appkey
     */
	public void init(Activity rootActivity, KNInitConfiguration configuration) {
		// rootActivity is a precondition; configuration must also be non-null, because it is
		// dereferenced below without a check.
		if (rootActivity == null)
			throw new PlatformRootActivityNotSetException("Root Activity can not be null");
		this.rootActivity = rootActivity;
		// The caller's configuration object is kept and mutated in place by setServerMode and
		// initHost.
		this.configuration = configuration;
		String env_identifier = "k9_env";
		rootActivity.getResources().getIdentifier(
				env_identifier, "string", rootActivity.getPackageName());
		// 1 : 正式环境	0 ：测试环境
		String is_production = KNPlatformResource.getInstance().getString(rootActivity, env_identifier);
		// Only the exact string "1" selects production; any other value, such as "0", selects
		// sandbox. The resource must resolve to a non-null string, because equals is called on it.
		this.configuration.setServerMode(is_production.equals("1") ? KNInitConfiguration.KNPlatformServerMode.PRODUCTION : KNInitConfiguration.KNPlatformServerMode.SANDBOX);

		// Runs after the server mode is set, so it sees the mode chosen above.
		configuration.initHost();
		appId = configuration.getAppId();

		// Stored as lowercase enum names, so region US is saved as "us" and PRODUCTION as
		// "production".
		PreferenceUtils.saveString(rootActivity, "region", configuration.getRegion().name().toLowerCase());
		PreferenceUtils.saveString(rootActivity, "server_mode", configuration.getServerMode().name()
						.toLowerCase());

		KLog.w(TAG, "Sdk version: 1.0.3.0");
		String chcodeIdentifier = "k9_chcode";
		KLog.w(TAG, "Channel code: "+ KNPlatformResource.getInstance().getString(rootActivity, chcodeIdentifier));

		// The advertising manager is initialized only in production mode, while the analytics
		// event and channel init run in both modes.
		if (configuration.getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
			Kick9AdvertiseManager.getInstance().initialize(rootActivity);
		}
		FirebaseAnalytics.onEvent(rootActivity, "new_init_kick9", null);

		Kick9ChannelManager.getInstance().applicationInit(rootActivity);

		// Later init calls still refresh the configuration, preferences and channel init, but they
		// skip device setup, the pre-login push and the service start.
		if (!didInitialized) {
			//init all vital variable
			_setAppInfo(rootActivity, configuration.getAppId(), configuration.getAppKey());

			PushUtil.getInstance(rootActivity).sendPreLogin();

			Intent service = new Intent(rootActivity, ISsoService.class);
			rootActivity.startService(service);
		}
	}

	/**
     * Kick9 login callback
     *
     * @param platformCallback
     *            {@link KNPlatformListener.PlatformCallback}
     */
	public void setKNPlatformCallback(
			KNPlatformListener.PlatformCallback platformCallback) {
		KNPlatformListener.getInstance().setPlatformCallback(platformCallback);
	}

	public void setKNPlatformSystemMessageCallback(
            KNPlatformListener.PlatformSystemMessageCallback platformSystemMessageCallback) {
		KNPlatformListener.getInstance().setPlatformSystemMessageCallback(platformSystemMessageCallback);
	}

	/**
     * custom service callback
     * @param platformCustomServiceCallback
     *          {@link KNPlatformListener.PlatformCustomServiceCallback}
     */
	public void setKNPlatformCustomServiceCallback(
			KNPlatformListener.PlatformCustomServiceCallback platformCustomServiceCallback) {
		KNPlatformListener.getInstance().setPlatformCustomServiceCallback(platformCustomServiceCallback);
	}

	/**
	 *is init
	 * @return true if Kick9Platform init
	 */
	public boolean isInit() {
		return didInitialized;
	}

	/**
     * login
     */
	public void login() {
		// Depends on init or onResume having set the root activity. If the resource is missing,
		// getIdentifier returns 0 and getString throws.
		Activity activity = getRootActivity();
		int resId = activity.getResources().getIdentifier("k9_is_asynclogin", "string", activity.getPackageName());
		String asycLogin = activity.getString(resId);

		// "1" routes through the cross-promotion announcement; any other value opens the login
		// activity directly.
		if ("1".equals(asycLogin)) {
			CrossPromotionController.getInstance().getCrossPromotionAnnounce(activity, null, true);
		} else {
			Intent intent = new Intent(activity, KNPlatformLoginActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 *get root activity
	 * @return {@link Activity}
	 */
	public Activity getRootActivity() {
		return rootActivity;
	}

	/**
     * store app id and key, calculate the device variables
     * and mark the platform as initialized
     *
     * @param activity
     * @param appId
     * @param appKey
     */
	private void _setAppInfo(Activity activity, String appId, String appKey) {
		VariableManager.getInstance().setAppId(appId);
		VariableManager.getInstance().setAppKey(appKey);
		// calculate the variables(start)
		calcMacAddress(activity);
		calcDeviceId(activity);
		calcIMSI(activity);
		calcCarrier(activity);
		calcAndroidId(activity);
		calcChcode(activity);
		calcAppVer(activity);

		CookieSyncManager.createInstance(rootActivity);

		// calculate the variables(end)
		KNPlatformListener.getInstance();
		LoginController.getInstance();
		SignUpController.getInstance();

		KNInitConfiguration.KNPlatformRegion region = configuration.getRegion();
		// Other regions, such as KR, set no flag here; isKR reads the configuration directly
		// instead.
		if (region == KNInitConfiguration.KNPlatformRegion.US) {
			isUS = true;
		}else if(region == KNInitConfiguration.KNPlatformRegion.CN){
			isCN=true;
		}else if(region == KNInitConfiguration.KNPlatformRegion.JP){
			isJP=true;
		}else if(region == KNInitConfiguration.KNPlatformRegion.TC){
			isTC = true;
		}
		didInitialized = true;
	}

	/**
	 *get configuration
	 * @return {@link com.ixnovio.platform.KNInitConfiguration}
	 */
	public KNInitConfiguration getConfiguration() {
		return configuration;
	}
	
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 *get package name
	 * @return package name
	 */
	public String getPackageName() {
		// Cached after the first call; rootActivity must already be set.
		if (packageName == null)
			packageName = rootActivity.getPackageName();
		return packageName;
	}

	/**
	 *get app name
	 * @return the application label
	 */
	public String getAppName() {
		return rootActivity.getApplicationInfo().loadLabel(rootActivity.getPackageManager()).toString();
	}

	/**
	 *get android id
	 * @return android id
	 */
	public String getAndroidId() {
		// If rootActivity is null, calcAndroidId does nothing and this returns null.
		if (TextUtils.isEmpty(mAndroidId))
			calcAndroidId(rootActivity);
		return mAndroidId;
	}

	/**
     * calculate the android id
     *
     * @param activity
     */
	private void calcAndroidId(Activity activity) {
		if (activity != null) {
			try {
				mAndroidId = Settings.Secure.getString(activity.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				// The "none" placeholder keeps the field non-empty, so the getter does not query
				// again.
				if (mAndroidId == null) {
					mAndroidId = "none";
				}
			} catch (Exception e) {
				mAndroidId = "none";
			}
		}
	}

	/**
	 *get language
	 * @return language
	 */
	public String getLang() {
		// Examples: zh with country TW gives "tw", zh with CN gives "zh", an empty language gives
		// "en", and any other language is returned unchanged.
		String tmpLanguage = Locale.getDefault().getLanguage();
		if (TextUtils.isEmpty(tmpLanguage)) {
			tmpLanguage = "en";
		} else if ("zh".equals(tmpLanguage)
				&& Locale.getDefault().getCountry().contains("TW")) {
			tmpLanguage = "tw";
		}
		return tmpLanguage;
	}

	/**
	 *get device id
	 * @return device id
	 */
	public String getDeviceId() {
		if (TextUtils.isEmpty(mDeviceId))
			calcDeviceId(rootActivity);
		return mDeviceId;
	}

	/**
	 *get MacAddress
	 * @return MacAddress
	 */
	public String getMacAddress() {
		if (TextUtils.isEmpty(mMacAddress)) {
			calcMacAddress(rootActivity);
		}
		return mMacAddress;
	}

	/**
     * get imsi
     *
     * @return imsi
     */
	public String getIMSI() {
		if (TextUtils.isEmpty(mIMSI)) {
			calcIMSI(rootActivity);
		}
		return mIMSI;
	}

	/**
	 *get carrier
	 * @return carrier
	 */
	public String getCarrier() {
		if (TextUtils.isEmpty(mCarrier)) {
			calcCarrier(rootActivity);
		}
		return mCarrier;
	}

	/**
	 *get device name
	 * @return device name
	 */
	public String getDeviceName() {
		String deviceName = android.os.Build.BRAND;
		if (TextUtils.isEmpty(deviceName))
			deviceName = "none";
		// URL-encoded for use in requests; for example, a brand "Acme X" becomes "Acme%20X".
		return Uri.encode(deviceName);
	}

	/**
     * calculate the device id
     *
     * @param activity
     */
	private void calcDeviceId(Activity activity) {
		if (activity != null) {
			try {
				TelephonyManager tMgr = (TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Fallback chain: telephony id, then the cached MAC, then a freshly computed MAC,
				// else "none". Any exception, such as a permission failure, also yields "none".
				String telephonyId = tMgr.getDeviceId();
				if (telephonyId != null) {
					mDeviceId = telephonyId;
				} else if (mMacAddress != null && mMacAddress.length() > 0) {
					mDeviceId = mMacAddress;
				} else {
					calcMacAddress(activity);
					// calcMacAddress stores "none" when the address is empty, so this branch
					// normally takes a non-null value.
					if (mMacAddress != null) {
						mDeviceId = mMacAddress;
					} else {
						mDeviceId = "none";
					}
				}
			} catch (Exception e) {
				mDeviceId = "none";
			}
		}
	}

	/**
     * get imsi
     *
     * @param activity
     */
	private void calcIMSI(Activity activity) {
		if (activity != null) {
			try {
				TelephonyManager tm = (TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE);
				mIMSI = tm.getSubscriberId();
				if (TextUtils.isEmpty(mIMSI))
					mIMSI = "none";
			} catch (Exception e) {
				mIMSI = "none";
			}
		}
	}

	/**
     * get the carrier like China Mobile
     *
     * @param activity
     */
	private void calcCarrier(Activity activity) {
		if (activity != null) {
			// There is no try block here, unlike calcDeviceId and calcIMSI, so an exception from
			// the telephony service reaches the caller.
			TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String carrierName = manager.getNetworkOperatorName();
			if (carrierName != null && carrierName.length() > 0) {
				mCarrier = carrierName;
			} else {
				// Uses "UNKNOWN" rather than "none" as the empty placeholder.
				mCarrier = "UNKNOWN";
			}
		}
	}

	/**
     * calculate the mac address
     *
     * @param activity
     */
	public void calcMacAddress(Activity activity) {
		// Public and without a try block, so a failure in the wifi service propagates to the
		// caller.
		if (activity != null) {
			WifiManager wMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			mMacAddress = wMgr.getConnectionInfo().getMacAddress();
			if (TextUtils.isEmpty(mMacAddress))
				mMacAddress = "none";
		}
	}

	/**
	 *get app version
	 * @return app version
	 */
	public int getAppVer() {
		// Stays 0 until calcAppVer runs during the first init.
		return mAppVerCode;
	}

	/**
     * calculate Android app ver(version code)
     *
     * @param activity
     * @return version code, 0 if activity is null
     */
	private int calcAppVer(Activity activity) {
		if (activity == null)
			return 0;
		PackageInfo packageInfo;
		String pkName = activity.getPackageName();
		try {
			packageInfo = activity.getPackageManager().getPackageInfo(pkName,
										PackageManager.GET_META_DATA);
			mAppVerCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return mAppVerCode;
	}

	/**
	 *get operating system version
	 * @return sdk level of the device
	 */
	public String getOsver() {
		// The numeric API level as text, for example "21".
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	/**
	 *get channel code
	 * @return channel code
	 */
	public String getChcode() {
		// Recomputed from metadata on every call while the cached code is empty.
		if (TextUtils.isEmpty(mChcode))
			return calcChcode(rootActivity);
		else
			return mChcode;
	}

	private String calcChcode(Activity activity) {
		mChcode = AppHelper.getMetadata(activity, "chcode");
		return mChcode;
	}

	/**
     * forward onCreate to the advertise, calculate and analytics managers
     *
     * @param rootActivity
     */

	public void onCreate(Activity rootActivity) {
		// Replaces the root activity. A freshly built intent with the install-referrer action is
		// passed to the ad manager's onReceive before the calculation and analytics calls.
		this.rootActivity = rootActivity;
		//Advertise Manager
		Kick9AdvertiseManager.getInstance().onCreate(rootActivity);
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
		Kick9AdvertiseManager.getInstance().onReceive(rootActivity, intent);
		//Calculate Manager
		CalculateController.getInstance().getCalculation(rootActivity);

		FirebaseAnalytics.onCreate(rootActivity);
	}

	public void onStart() {
		Kick9AdvertiseManager.getInstance().onStart(rootActivity);

		// Each call builds a new full-width frame of HEIGHT pixels pinned to the bottom, adds it
		// hidden to the content view, and replaces the reference returned by getFrameBound.
		rootLayout = new FrameLayout(rootActivity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, HEIGHT);
		params.bottomMargin = 0;
		params.gravity = Gravity.BOTTOM;
		rootActivity.addContentView(rootLayout, params);
		rootLayout.setVisibility(View.GONE);

	}

	public FrameLayout getFrameBound() {
		return this.rootLayout;
	}

	/**
	 * False until the first onResume after init, which lets that first resume skip the session and
	 * poll rescheduling.
	 */
	private boolean isResumed = false;

	public void onResume(Activity currentActivity) {
		rootActivity = currentActivity;
		Kick9AdvertiseManager.getInstance().onResume(rootActivity);
		if(isInit()) {
			// Trace: the first resume after init only sets the flag. Each later resume, when
			// logged in, schedules a session update and restarts ad polling if the poller reports
			// stopped.
			if (!isResumed) {
				isResumed = true;
			} else {
				if (isLogin()) {

					LoginController.getInstance().scheduleSessionUpdate(false);
					if (PullManager.getInstance().getIsStop()) {
						PullManager.getInstance().schedulePollAd(false);
					}
				}
			}

			Kick9ChannelManager.getInstance().onResume(rootActivity);

			//upload appevent
			try {
				// Failures in the app id lookup or activation are printed and do not stop the
				// resume.
				String facebookAppId = KNPlatformResource.getInstance()
						.getString(rootActivity,
								"k9_facebook_login_appid");
				AppEventsLogger.activateApp(rootActivity, facebookAppId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void onPause() {
		Kick9AdvertiseManager.getInstance().onPause(rootActivity);
		if(isInit()){
			Kick9ChannelManager.getInstance().onPause(rootActivity);
		}
	}

	public void onStop() {
		Kick9AdvertiseManager.getInstance().onStop(rootActivity);
		// The ad manager is always notified; the poll and channel only after init.
		if(isInit()) {
			PullManager.getInstance().clear();
			Kick9ChannelManager.getInstance().onStop(rootActivity);
		}
	}

	public void onDestory() {
		Kick9AdvertiseManager.getInstance().onDestroy(rootActivity);
		// Clears login, ad and poll controllers, hides the dashboard button and destroys the
		// channel, and only after init.
		if(isInit()){
			LoginController.getInstance().clear();
			AdManager.getInstance().clear();
			PullManager.getInstance().clear();

			Dashboard.hideDashboardButton();

			Kick9ChannelManager.getInstance().applicationDestroy(rootActivity);
		}
	}

	public boolean isLogin() {

		return KNPlatformListener.getInstance().isLogin();

	}

	/**
	 *is in background
	 * @return true if android app is in background or the screen is locked
	 */
	public boolean isInBackground() {
		if (rootActivity == null) {
			return false;
		}
		KeyguardManager keyguardManager = (KeyguardManager) rootActivity
				.getSystemService(Context.KEYGUARD_SERVICE);
		// A locked screen counts as background even when the app process is in the foreground.
		boolean screen = keyguardManager.inKeyguardRestrictedInputMode();
		ActivityManager activityManager = (ActivityManager) rootActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> tasksInfo = activityManager
				.getRunningAppProcesses();
		boolean appInBackground = false;
		for (ActivityManager.RunningAppProcessInfo appProcess : tasksInfo) {
			if (appProcess.processName.equals(rootActivity.getPackageName())) {
				// Larger importance values mean less important, so anything above
				// IMPORTANCE_FOREGROUND is treated as background. If no process name matches the
				// package, the result rests on the lock state alone.
				if (appProcess.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					appInBackground = true;
					break;
				}
			}
		}
		return appInBackground || screen;
	}

	public boolean isGooglePlayMarket() {
		// Each market check compares the channel code, recomputed if empty, with a fixed string,
		// so a null code throws here.
		return getChcode().equals("3101000001");
	}

	public boolean isAmazonMarket() {
		return getChcode().equals("3101000012");
	}

	public boolean isPlayPhoneMarket() {
		return getChcode().equals("3101000013");
	}

	public boolean isApusMarket() {
		return getChcode().equals("3101000014");
	}

	/**
	 * Region flags reflect the region given at the first init only.
	 */
	public boolean isUS() {
		return isUS;
	}

	public boolean isCN() {
		return isCN;
	}

	public boolean isTC() {
		return isTC;
	}

	public boolean isJP() {
		return isJP;
	}

	public boolean isKR() {
		// Unlike the flags above, this reads the current configuration, which must already be set.
		return configuration.getRegion().equals(KNInitConfiguration.KNPlatformRegion.KR);
	}

}
