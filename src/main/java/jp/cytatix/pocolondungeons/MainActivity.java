/*
 * Hosts the game's Android activity and exposes static entry points that native game code calls to
 * drive a WebView overlay, alarm-based local notifications, share and mail intents, in-app
 * purchases, Play Games achievements and leaderboards, a Socket.IO connection and location
 * updates. Almost every static method works through sActivity, which is set in onCreate and
 * onRestart, so the activity must be created before any of them is called. Work that touches views
 * is posted to the UI thread with runOnUiThread. Results flow back to native code through the
 * declared native methods, and socket events are first queued onto the GL thread with
 * Cocos2dxGLSurfaceView.queueEvent. The WebView, store session, socket and location manager each
 * live in one static field that its open and close methods replace or clear.
 */
package jp.cytatix.pocolondungeons;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.cocos2dx.KNPlatformCocos2dxHelper;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.cytatix.pocolondungeons.externallib.BaseGameActivity;
import jp.cytatix.pocolondungeons.lib.GRCopyPasteBoard;
import jp.cytatix.pocolondungeons.lib.GRStoreKit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class MainActivity extends BaseGameActivity implements LocationListener {

	/**
	 * Shorthands for layout sizes; MC makes the WebView's transparent wrapper fill the content
	 * area.
	 */
	static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	static final int MC = ViewGroup.LayoutParams.MATCH_PARENT;

	// WebViewの宣言
	public static WebView m_webView;
	/**
	 * The single current activity that every static method dereferences; it is set in onCreate and
	 * again in onRestart and never cleared, so a static call made before onCreate throws
	 * NullPointerException.
	 */
	static MainActivity sActivity;
	/**
	 * Captured once in onCreate and returned unchanged by getAPILevel.
	 */
	private static int sApiLevel;

	// WebViewの状態フラグ
	static boolean m_webViewScrollFlg = true;
	/**
	 * showWebView sets this to true as a load starts and onReceivedError clears it; onPageFinished
	 * reads it to decide whether the page is shown.
	 */
	static boolean m_webLoadingSuccess = false;
	static boolean scrollFlg = true;

	/**
	 * Store session created by storeOpen and released by storeClose; the purchase methods test it
	 * for null and then either report a failure or return null.
	 */
	private static GRStoreKit m_store = null;

	/**
	 * Decoded as UTF-8 and placed in the mail subject by sendMail.
	 */
	private static final String SUBJECT = "";
	/**
	 * Intent built by sendMessage and sendMail; searchApp reads it and may replace it, so the
	 * build and the search must run in that order on the same thread.
	 */
	private static Intent shareIntent;
	
	// クラス変数として設定
	public static boolean pausable = false;

	// プッシュ通知用
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private BroadcastReceiver connectivityActionReceiver;
	String SENDER_ID = "YOUR_GCM_SENDER_ID"; // GCMの送信者ID
	private static final String TAG = MainActivity.class.getSimpleName();
	TextView mDisplay;
	String regid;

	private static final int LOCATION_UPDATE_MIN_TIME = 3000; //位置情報が更新される最小時間の間隔(ミリ秒)
	private static final int LOCATION_UPDATE_MIN_DISTANCE = 1; //位置情報が更新される最小距離の間隔(メートル)

	/**
	 * Non-null only between openGPSService and closeGPSService; openGPSService uses null as its
	 * "not open yet" test.
	 */
	private static LocationManager mLocationManager=null; //位置情報管理のインスタンス
	/**
	 * Returned by both GPS query methods; it starts true and is rewritten by openGPSService,
	 * requestLocationUpdates and the LocationListener callbacks.
	 */
	private static boolean isLocationEnable = true; //位置情報が有効な場合のフラグ


	//APSocket
	private static SocketIO m_SocketIO = null;
	private boolean m_connected = false;
	/**
	 * One callback shared by every SocketIO connection; its handlers run on the socket library's
	 * threads, so each one only logs and hands the work to the GL thread with queueEvent, which
	 * keeps the native calls on the game's render thread.
	 */
	private static IOCallback m_IOCallback = new IOCallback() {

		@Override
		public void onMessage(JSONObject json, IOAcknowledge ack) {
			Log.d("SocketIOCallBack", "onMessage");
			JSONObject message = json;
			// A null payload is dropped without notifying native code.
			if(message == null){
				return;
			}
			// JSON messages reach native code as their string form, through the same entry point
			// as plain-text messages.
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					SocketIOonMessage(message.toString());
				}
			});
		}

		@Override
		public void onMessage(String data, IOAcknowledge ack) {
			Log.d("SocketIOCallBack", "onMessage");
			final String message = data;
			if(message == null){
				return;
			}
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					SocketIOonMessage(message);
				}
			});
		}

		@Override
		public void on(String eventName, IOAcknowledge ack, Object... args) {
			Log.d("SocketIOCallBack", "on");
			final String event = eventName;
			// The first argument is cast to String; the event is forwarded only when both the name
			// and this argument are non-null.
			final String message = (String)args[0];
			Log.d("SocketIOCallBack", "on event = " + event + ", msg = " + message );
			if(event == null || message == null){
				return;
			}
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					SocketIOonEventMessage(event, message);
				}
			});
		}

		@Override
		public void onError(SocketIOException error) {
			Log.d("SocketIOCallBack", "onError");
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					SocketIOonError();
				}
			});
		}

		@Override
		public void onDisconnect() {
			Log.d("SocketIOCallBack", "onDisconnect");
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					// Native code is told about the close first, then the static connection is
					// released so a later connect starts from null.
					SocketIOonClose();
					SocketIOClose();
				}
			});
		}

		@Override
		public void onConnect() {
			Log.d("SocketIOCallBack", "onConnect");
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					SocketIOonConnect();
				}
			});
		}
	};


	/**
	 * アクティビティの生成
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "ActivityIn onCreate.");
		Log.d(TAG, "ddddddddddddddddddddddddddddsssssssssss ");
		super.onCreate(savedInstanceState);

		Log.d(TAG, "crashlytics ndk on.");

		// From here on the static entry points can reach the activity; before this assignment they
		// would dereference null.
		sActivity = this;
		sApiLevel = Build.VERSION.SDK_INT;

		KNPlatform.getInstance().onCreate(this);
		KNPlatformCocos2dxHelper.getInstance().setActivity(this);
		GRCopyPasteBoard.init(this);

		// メニューキー用フラグを解除
		setOverflowButton(getWindow(), false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent); // 新しいintentをgetIntent()でも取得できるように設定する
	}

	protected void onStart() {
		Log.d(TAG, "ActivityIn onStart.");
		super.onStart();
		KNPlatform.getInstance().onStart();
	}

	// FLAG_NEEDS_MENU_KEY をリフレクションで設定・解除する
	void setOverflowButton(Window window, boolean isOverflow) {
		// The flag is looked up by name through reflection; if the field is missing or
		// inaccessible, both exceptions are swallowed and the window flags stay unchanged.
		try {
			// get the flag "FLAG_NEEDS_MENU_KEY" value
			final int KEY = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
			// add the flag if isOverflow=true, remove if isOverflow=false
			if (isOverflow)
				window.addFlags(KEY);
			else
				window.clearFlags(KEY);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d(TAG, "application memory warning!!!");

	}

	@Override
	protected void onResume() {
		Log.d(TAG, "ActivityIn onResume.");
		super.onResume();
		KNPlatform.getInstance().onResume(this);
	}

	/**
	 *
	 * ------------PUSH通知------------
	 */

	/**
	 * アプリのバージョンを取得
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
			.getPackageInfo(context.getPackageName(), 0);
			// versionCode of the installed package; a missing package becomes an unchecked
			// RuntimeException instead of a default value.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * SharedPreferencesの取得
	 */
	public SharedPreferences getGcmPreferences(Context context) {
		// IDでSharedPreferencesを取得
		return getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	private void sendRegistrationIdToBackend() {
		// 未実装
	}

	/**
	 * ------------Push通知------------
	 */

	@Override
	protected void onDestroy() {
		Log.d(TAG, "ActivityIn onDestroy.");
		super.onDestroy();
		// Closes the store session before the platform's teardown runs; storeClose does nothing
		// when no session is open.
		storeClose();
		KNPlatform.getInstance().onDestory();
	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "ActivityIn onRestart.");
		super.onRestart();
		// Points the static instance back at this activity when it returns from the stopped state.
		sActivity = this;
	}

	@Override
	public void onPause() {
		Log.d(TAG, "ActivityIn onPause.");
		super.onPause();
		KNPlatform.getInstance().onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		System.out.println("sign onStop");
		KNPlatform.getInstance().onStop();

	}

	protected boolean isSignedIn(){
		return super.isSignedIn();
	};

	protected void signOut(){
		super.signOut();
		System.out.println("sign signOut");
	}

	public void onShowAchievementsRequested(){
		super.onShowAchievementsRequested();
	}

	/**
	 * Returns null until the first onCreate has run.
	 */
	public static MainActivity getInstance(){
		return sActivity;
	}

	public static Context getAppContext(){
		return sActivity.getApplicationContext();
	}

	public static Context getFoxContext(){
		return sActivity;
	}


	/**
	 * ローカル通知
	 * @param message
	 * @param delay
	 * @param notificationId
	 */
	public static void showLocalNotification(String message, int delay, int notificationId) {
		// Schedules a one-shot RTC_WAKEUP alarm that broadcasts to LocalNotificationReceiver delay
		// seconds from now, e.g. delay 3600 set at 12:00:00 fires at 13:00:00. Scheduling the same
		// notificationId again replaces the earlier alarm, because the PendingIntent is identical.
		Log.v(TAG, "showLocalNotification");
		// 通知関連のインテントに指定するタグや割り込ませるデータの指定
		PendingIntent sender = getPendingIntent(message, notificationId);

		// 現在のシステム時刻の取得
		Calendar calendar = Calendar.getInstance();
		// The delay is added in seconds to the current wall-clock time; a negative delay gives a
		// time in the past, and AlarmManager fires such an alarm at once.
		calendar.setTimeInMillis(System.currentTimeMillis());
		// ● x秒後
		calendar.add(Calendar.SECOND, delay);

		AlarmManager am = (AlarmManager) getInstance().getSystemService(ALARM_SERVICE);
		am.set( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		Log.d(TAG, "localPush set "+ notificationId);
	}

	/**
	 * 全ローカル通知キャンセル
	 */
	public static void cancelAllLocalNotification() {
		// Only ids 0 through 13 are cancelled; an alarm scheduled with any other id stays active.
		for(int i = 0; i < 14; i++){
			cancelLocalNotification(i);
			Log.d(TAG, "localPush reset "+i);
		}
	}

	public static void cancelLocalNotification(int notificationId) {
		Log.v(TAG, "cancelLocalNotification");
		// 通知関連のインテントに指定するタグや割り込ませるデータの指定
		PendingIntent sender = getPendingIntent(null, notificationId);

		AlarmManager am = (AlarmManager) getInstance().getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * ローカル通知のPendingIntent作成
	 * @param message
	 * @param notificationId
	 * @return
	 */
	private static PendingIntent getPendingIntent(String message, int notificationId) {
		// Uses the application context for the intent and the PendingIntent; notificationId is
		// both an extra and the request code, which keeps alarms with different ids separate.
		Intent i = new Intent(getInstance().getApplicationContext(), LocalNotificationReceiver.class);
		i.putExtra("notification_id", notificationId);
		i.putExtra(EXTRA_MESSAGE, message);
		// PendingIntent 設定
		return PendingIntent.getBroadcast(getInstance().getApplicationContext(), notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}


	/**
	 * webview を表示する
	 */
	public static void showWebView(final String url, final String param, final int x, final int y, final int width, final int height)
	{
		// Runs on the UI thread because it builds views. An empty param loads url with GET;
		// otherwise param's bytes in the default charset are sent as the POST body, e.g. param
		// "a=1&b=2" posts those eight bytes. param must not be null.
		sActivity.runOnUiThread(new Runnable() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() {
				Log.d("webview", "setWebView start");

				Context ctx = MainActivity.getInstance();
				createWebView(x, y, width, height, ctx);

				// Marks the load as successful before it starts; onReceivedError clears this, and
				// onPageFinished then keeps the view hidden.
				m_webLoadingSuccess = true;
				Log.d("webview","openUrl" + url);
				if( param.isEmpty() ) {
					// 引数を付加していない（GETアクセス）
					m_webView.loadUrl(url);
				} else {
					// 引数を付加している（POSTアクセス）
					m_webView.postUrl(url, param.getBytes());
				}
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private static void createWebView(int x, int y, int width, int height, Context ctx) {

		// This runs on the UI thread, where runOnUiThread executes the removal immediately, so the
		// previous WebView is torn down before m_webView is reassigned.
		removeWebView();

		m_webView = new WebView(ctx);
		// WebViewのサイズ
		LinearLayout.LayoutParams webViewParam = new LinearLayout.LayoutParams(
				width, height);
		// x and y become left and top margins inside a full-screen LinearLayout, so they are pixel
		// offsets from the content area's top-left corner; e.g. x 40, y 100, width 600, height 800
		// places a 600x800 view 40 px right and 100 px down.
		webViewParam.leftMargin = x;
		webViewParam.topMargin = y;
		m_webView.setLayoutParams(webViewParam);

		// WebViewの各種設定
		m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		m_webView.getSettings().setAppCacheEnabled(false);	// アプリキャッシュ無効
		m_webView.getSettings().setBuiltInZoomControls(false);          // ズーム無効
		m_webView.getSettings().setSupportZoom(false);                  // ズーム無効
		m_webView.getSettings().setJavaScriptEnabled(true);             // JavaScript有効
		m_webView.setVerticalScrollBarEnabled(false);                   // スクロールバー非表示
		m_webView.setHorizontalScrollBarEnabled(false);
		m_webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		m_webView.getSettings().setLoadWithOverviewMode(true);          // 全体表示モードで読み込む
		m_webView.getSettings().setUseWideViewPort(true);               // ワイドビューポートを使う
		m_webView.setBackgroundColor(Color.TRANSPARENT);                // 背景色を透明に


		// WebViewを透明なLinearLayoutに載せて画面に追加する
		LinearLayout ll = new LinearLayout(ctx);
		ll.addView(m_webView);                          // WebViewをContentViewのchildとして追加
		ll.setBackgroundColor(Color.TRANSPARENT);       // このLinearLayoutは透明とする
		ll.setPadding(0, 0, 0, 0);      // パディングは０とする

		// addContentView stacks the wrapper over the existing content, so the game view stays
		// visible around and behind the transparent WebView.
		sActivity.addContentView(ll, new ViewGroup.LayoutParams(MC, MC));

		m_webView.setWebViewClient(new WebViewClient() {

			//リンクをクリックした時のイベントハンドラ
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// URLs with the api-popolo scheme are consumed here and never loaded; every other
				// URL returns false and loads normally in the WebView.
				boolean ret = true;
				final String scheme = "api-popolo://";

				// 指定スキームに一致するものだけ操作を行う
				if( url.startsWith(scheme) ) {

					// パラメータから関数の名前と引数を抽出する
					String command = url.substring(scheme.length());

					Pattern pattern = Pattern.compile("^(.*?)\\{(.*?)\\}$");
					Matcher matcher = pattern.matcher(command);
					if( matcher.find() && matcher.groupCount() == 2 ) {
						String funcName   = matcher.group(1);
						String funcParam  = matcher.group(2);
						if( funcName.equals("webviewCall") ) {
							// native側の関数を呼び出す
							webviewCallCpp(funcParam);
						}
					}

				} else {
					// 一致しないURLは false を返す＝WebView側でそのまま読み込む
					ret = false;
				}

				return ret;

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only records the failure; visibility is decided once the page finishes.
				m_webLoadingSuccess = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// Visibility and touch handling are applied only after loading ends, so a page
				// that failed stays hidden without the game having to check.
				sActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {

						Log.d("webview", "pageFinished start");

						if( !m_webLoadingSuccess ) {
							// エラーで読み込めていない時はWebViewを非表示のままにして
							// ゲーム側が意識しなくてもいいようにする。
							m_webView.setVisibility(View.INVISIBLE);
						} else {
							// HTML読み込みが終わってから表示をするようにする
							m_webView.setVisibility(View.VISIBLE);
						}

						// The scroll setting is read when the page finishes, so scrollEnable must
						// be called before that point to affect this page.
						if (m_webViewScrollFlg) {
							// スクロールバー・ボタンの表示・動作
							m_webView.setBackgroundColor(Color.TRANSPARENT); // 背景色を透明に
							m_webView.setVerticalScrollBarEnabled(true); // スクロールバー表示
							m_webView.setHorizontalScrollBarEnabled(true);
							// スクロール・動き有効
							m_webView.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View view, MotionEvent motionEvent) {
									// Returning false leaves every touch to the WebView, so the
									// page scrolls normally.
									return false;
								}
							});
						} else {
							m_webView.setVerticalScrollBarEnabled(false); // スクロールバー非表示(縦)
							m_webView.setHorizontalScrollBarEnabled(false); // スクロールバー非表示(横)
							// スクロール・動き無効 // TouchListener
							m_webView.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View view, MotionEvent motionEvent) {
									// Consuming ACTION_MOVE blocks scrolling and dragging, while
									// down and up events still reach the page as taps.
									return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
								}
							});
						}

						// 長押し編集無効
						m_webView.setLongClickable(false);
						// Consuming long clicks suppresses text selection and context actions.
						m_webView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								return true;
							}
						});

						Log.d("webview", "pageFinished end");
					}
				});
			}

		});
		Log.d("webview", "setWebView End");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// BackButtonが押されたとき、WebViewが戻れるなら前のページへ戻る
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			// Back first steps back through the WebView's history; with no WebView or no history,
			// the key falls through to the GL view.
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (m_webView != null) {
					if (m_webView.canGoBack()) {
						Log.d("backKey", "canGoBack");
						m_webView.goBack(); // 前のページへ戻る
						return true;
					} else {
						Log.d("backKey", "can'tGoBack");
					}
				}
				break;
			}
		}

		Cocos2dxGLSurfaceView mGLView = Cocos2dxGLSurfaceView.getInstance();

		// All other keys, and an unhandled Back, go to the Cocos2d-x view, and its return value
		// becomes the activity's result.
		return mGLView.onKeyDown(keyCode, event);
	}

	//Webview表示の非表示
	public static void removeWebView()
	{
		// Does nothing when no WebView exists. Otherwise it clears the clients before destroy so
		// no further callbacks reach the static handlers, detaches both the WebView and its
		// wrapper layout from the content view, and gives focus back to the GL view so key events
		// reach the game again.
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if( m_webView != null ) {
					m_webView.stopLoading();
					m_webView.setWebViewClient(null);
					m_webView.setWebChromeClient(null);
					m_webView.setVisibility(View.GONE);

					LinearLayout layout = (LinearLayout)m_webView.getParent();
					layout.removeView(m_webView);
					((ViewGroup)layout.getParent()).removeView(layout);
					m_webView.destroy();
					m_webView = null;

					Log.d("removeWebView", "removeWebView");
					Cocos2dxGLSurfaceView mGLView = Cocos2dxGLSurfaceView.getInstance();
					mGLView.requestFocus();
				}
			}
		});
	}

	//webviewのスクロールをenableにするかどうかを設定
	public static void scrollEnable(boolean flg)
	{
		// onPageFinished reads this value, so it affects the next page that finishes loading, not
		// a page already shown.
		m_webViewScrollFlg = flg;
	}

	//Browserを開く
	public static void openBrowser(String url, String param)
	{
		// Always joins with a question mark, e.g. url "base" and param "a=1" give "base?a=1"; an
		// empty param leaves a trailing "?".
		String uri = url + "?" + param;
		launchUrl(uri);
	}

	public static void launchUrl(final String path)
	{
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Opens whatever app resolves ACTION_VIEW for the URI; if none does, startActivity
				// throws ActivityNotFoundException.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
				sActivity.startActivity(i);
			}
		});
	}

	//指定アプリでテキストを共有する（見つからなければURLを開く）
	public static void sendMessage(String uri, String packageName, String text)
	{
		// Builds a plain-text ACTION_SEND, lets searchApp point it at a matching app, then starts
		// whatever intent shareIntent holds after that search.
		shareIntent = new Intent(android.content.Intent.ACTION_SEND); // SEND という文字列を提供
		shareIntent.setType("text/plain"); // MIME を指定
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		searchApp(uri, packageName);

		// NEW_TASK together with MULTIPLE_TASK opens the target in its own task instead of on top
		// of the game's task.
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		sActivity.startActivity(shareIntent);
	}

	//共有先アプリが存在するか検索。
	public static boolean searchApp(String uri, String packageName) {
		boolean find = false;

		// アプリ検索
		PackageManager pm = sActivity.getPackageManager();
		// Matching uses a substring of the activity class name and takes the first hit in resolver
		// order; e.g. packageName "abc" matches an activity named x.abc.ShareActivity.
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

		for (ResolveInfo app : activityList) {
			if (app.activityInfo.name.contains(packageName)) {
				ActivityInfo activity = app.activityInfo;
				ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				Log.d("", activity.name);
				shareIntent.setComponent(name);
				find = true;
				break;
			}
		}

		// 見つからない場合はURLを開くインテントに差し替える
		if (!find) {
			// When nothing matches, shareIntent is replaced by a VIEW intent for uri, so
			// sendMessage opens that uri instead.
			shareIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		}

		return find;
	}

	public static void sendMail(final String url) {
		// ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps. url is URL-decoded
		// as UTF-8 and becomes the body, e.g. "Hi%20there+you" becomes "Hi there you".
		shareIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		shareIntent.setData(Uri.parse("mailto:"));

		try {
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, URLDecoder.decode(SUBJECT, "UTF-8"));
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, URLDecoder.decode(url, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this branch is not expected to run; the intent is
			// started either way.
			e.printStackTrace();
		}
		sActivity.startActivity(shareIntent);
	}

	public static void storeOpen() {
		// Creates a new GRStoreKit on the UI thread, passing the public key that native
		// getStorePublicKey supplies.
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_store = new GRStoreKit();
				m_store.storeOpen(sActivity, getStorePublicKey());
			}
		});
	}

	/**
	 * Runs on the calling thread, both from onDestroy and from native code; it does nothing when
	 * no session exists.
	 */
	public static void storeClose(){
		if( m_store != null ){
			m_store.storeClose();
			m_store = null;
		}
	}

	// プロダクトIDを引数として渡してGoogleストア側で購入の処理
	public static void startPurchase(final String _productID) {
		// The session must exist and report isOpened; otherwise GRStoreKit.storeResult is called
		// at once with code 8, so the caller still receives a result.
		if (m_store != null && m_store.isOpened()) {
			sActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checked again because storeClose may clear m_store before the posted
					// runnable runs.
					if (m_store != null) {
						m_store.startPurchase(sActivity, _productID);
					}
				}
			});
		} else {
			// ストアが使えない場合の結果を通知
			GRStoreKit.storeResult(8);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,Intent data) {

		// The store sees every activity result first; when it claims a result, the base activity
		// never receives it.
		if (m_store != null) {
			//購入後の処理 ゴール
			boolean result = m_store.activityResultFunc(requestCode, resultCode, data);
			if( result ){
				return;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

		// With a store open and the base class's RC_UNUSED request code, onStop is called directly
		// after the base handling.
		if (m_store != null && requestCode == RC_UNUSED) {
			sActivity.onStop();
		}

	}

	public static void consumeProduct(final String token, final String sign) {

		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_store != null) {
					// The arguments go to GRStoreKit.consumeProduct in reverse order: signature
					// first, then token.
					GRStoreKit.consumeProduct(sign, token);
				}
			}
		});

	}

	public static void resumeUnfinishedPurchase() {
		sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_store != null) {
					m_store.checkUnfinishedPurchase();
				}
			}
		});
	}

	public static String getParchaseData()
	{
		String json;
		// Returns null when no session exists; otherwise it returns the purchase data held
		// statically by GRStoreKit.
		if (m_store != null) {
			json = GRStoreKit.getParchaseData();
		} else {
			json = null;
		}

		return json;
	}

	public static String getSignature()
	{
		String Signature;
		if (m_store != null) {
			Signature = GRStoreKit.getSignature();
		} else {
			Signature = null;
		}

		return Signature;
	}


	public static void showAchievements( int data )
	{
		// 表示前にSign In状態のチェックをする
		if ( sActivity.isSignedIn() ) {
			sActivity.onShowAchievementsRequested();
		} else {
			sActivity.signInGooglePlay();
		}
	}

	public static void gameServicesSignIn( int data )
	{
		sActivity.runOnUiThread( new Runnable( )
		{

			@Override
			public void run( )
			{
				// Starts user-initiated sign-in only when the player is not already signed in.
				if ( !sActivity.isSignedIn() ) {
					sActivity.signInGooglePlay();
				}
			}
		} );
	}

	public void signInGooglePlay() {
		beginUserInitiatedSignIn();
	}

	public static void submitScore(final int score)
	{
		Log.d(TAG, "dddddddddddddddddddddddddddd " + score );
		sActivity.runOnUiThread(new Runnable() {
			// Fixed leaderboard id used for every score sent by this method.
			final String leaderboardID = "us.ixnovio.k3000000025c3201000001.leaderboard";
			@Override
			public void run()
			{
				// スコアをリーダーボードに送信する
				if (sActivity.isSignedIn()) {
					Log.d(TAG, "Submit score " + score + " to " + leaderboardID);
					Games.Leaderboards.submitScore(sActivity.getCustomApiClient(), leaderboardID, score );
				}
			}
		}
		);

	}

	public GoogleApiClient getCustomApiClient()
	{
		// Exposes the base class's API client to the static helpers, which reach it through
		// sActivity.
		return super.getApiClient();
	}
	//アチーブのインクリメント
	public static void incrementAchievement(final String achievementID, final int numSteps )
	{
		sActivity.runOnUiThread( new Runnable() {

			@Override
			public void run()
			{
				// numSteps is added to the achievement's progress; the call is skipped when not
				// signed in.
				if (sActivity.isSignedIn()) {
					Games.Achievements.increment(sActivity.getCustomApiClient(), achievementID, numSteps );
				}
			}

		} );
	}

	//アチーブのunlock
	public static void unlockAchievement(final String achievementID)
	{
		sActivity.runOnUiThread( new Runnable() {

			@Override
			public void run()
			{
				if (sActivity.isSignedIn()) {
					Log.d(TAG, "Try to unlock achievement " + achievementID);
					Games.Achievements.unlock(sActivity.getCustomApiClient(), achievementID );
				}
			}

		} );
	}

	/**
	 * Lookup table for sendActivity(int): num indexes this array, so valid values are 0 through
	 * 20, and any other value throws ArrayIndexOutOfBoundsException.
	 */
	static final private String[] ACHIEVEMENT_FLAG = {
			"CgkIlYna2-AcEAIQAA",
			"CgkIlYna2-AcEAIQAQ",
			"CgkIlYna2-AcEAIQAg",
			"CgkIlYna2-AcEAIQAw",
			"CgkIlYna2-AcEAIQBA",
			"CgkIlYna2-AcEAIQBQ",
			"CgkIlYna2-AcEAIQBg",
			"CgkIlYna2-AcEAIQBw",
			"CgkIlYna2-AcEAIQCA",
			"CgkIlYna2-AcEAIQCQ",
			"CgkIlYna2-AcEAIQCg",
			"CgkIlYna2-AcEAIQCw",
			"CgkIlYna2-AcEAIQDA",
			"CgkIlYna2-AcEAIQDQ",
			"CgkIlYna2-AcEAIQDg",
			"CgkIlYna2-AcEAIQDw",
			"CgkIlYna2-AcEAIQEA",
			"CgkIlYna2-AcEAIQEQ",
			"CgkIlYna2-AcEAIQEg",
			"CgkIlYna2-AcEAIQEw",
			"CgkIlYna2-AcEAIQFA"
	};

	public static void sendActivity( final String id )
	{
		MainActivity main = MainActivity.getInstance();
		// Unlike unlockAchievement, this runs on the calling thread and is skipped entirely when
		// not signed in.
		if ( main.isSignedIn() ) {
			main.setAchievement( id );
		}
	}

	public static void sendActivity( final int num )
	{
		MainActivity main = MainActivity.getInstance();
		if ( main.isSignedIn() ) {
			main.setAchievement( num );
		}
	}

	private final void setAchievement( final String id )
	{
		Games.Achievements.unlock( getApiClient(), id );
	}

	private final void setAchievement(final int num) {
		Games.Achievements.unlock(getApiClient(), ACHIEVEMENT_FLAG[num]);
	}

	public static int getAPILevel(){
		return sApiLevel;
	}

	public static void setApplicationCanSleep(final boolean flag){
		sActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// true clears FLAG_KEEP_SCREEN_ON so the display may sleep; false sets it, which
				// keeps the screen on while this window is visible.
				if( flag ){
					//スリープ有効
					sActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				else{
					//スリープ無効
					sActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	public static String getCustomUrlScheme(){
		return "pocolondungeons";
	}

	public static void setPausable(){
		// One-way switch: no shown code sets pausable back to false.
		pausable = true;
	}


	public static void SocketIOConnect(String ip, String port ) {
		Log.d("CallSocket", "SocketIOConnect");
		if (m_SocketIO != null) {
			try {
				m_SocketIO.disconnect();
			} catch(Exception e) {
				;
			}
		}
		String strURL = "https://" + ip + ":" + port;
		// Cleared before construction, so a constructor that fails cannot leave the old,
		// disconnected instance in place.
		m_SocketIO = null;
		try {
			m_SocketIO = new SocketIO(strURL, m_IOCallback);
		} catch (Exception e) {
			m_SocketIO = null;
			m_IOCallback.onError(new SocketIOException("Error on connect."));
		}
	}

	public static void SocketIOConnect(String ip, String port, String endpoint ) {
		Log.d("CallSocket", "SocketIOConnect");
		if (m_SocketIO != null) {
			try {
				m_SocketIO.disconnect();
			} catch(Exception e) {
				;
			}
		}
		String strURL = "https://" + ip + ":" + port + endpoint;
		Log.d("CallSocket", "SocketIOConnect url = " + strURL);
		m_SocketIO = null;
		try {
			m_SocketIO = new SocketIO(strURL, m_IOCallback);
		} catch (Exception e) {
			m_SocketIO = null;
			m_IOCallback.onError(new SocketIOException("Error on connect."));
		}
	}

	public static void SocketIOClose() {
		Log.d("CallSocket", "SocketIOClose");
		// The field is cleared before disconnecting, so the SocketIOClose that onDisconnect queues
		// afterwards finds null and does nothing more.
		SocketIO oldSoc = m_SocketIO;
		m_SocketIO = null;
		if (oldSoc != null) {
			try {
				oldSoc.disconnect();
			} catch(Exception e) {
				;
			}
		}
	}

	public static boolean SocketIOsend(String msg) {
		Log.d("CallSocket", "SocketIOSend");
		boolean rt = false;
		try {
			final String fmsg = msg;
			// Sends on a new thread so the caller never blocks on the network; true only means the
			// thread was started, not that the message was delivered.
			new Thread() {
				public void run() {
					try {
						// m_SocketIO is read when the thread runs, so a connect or close in
						// between decides which connection, if any, receives the message; with
						// none, the exception is caught here and nothing is sent.
						m_SocketIO.send(fmsg);
					} catch(Exception ex) {
						;
					}
				}
			}.start();
			rt = true;
		} catch(Exception e) {
			;
		}
		return rt;
	}

	public static boolean SocketIOemit(String event, String msg) {
		Log.d("CallSocket", "SocketIOemit");
		boolean rt = false;
		try {
			final String fevent = event;
			final String fmsg = msg;
			new Thread() {
				public void run() {
					try {
						// Same threading and return rules as SocketIOsend, but with a named event.
						m_SocketIO.emit(fevent, fmsg);
					} catch(Exception ex) {
						;
					}
				}
			}.start();
			rt = true;
		} catch(Exception e) {
			;
		}
		return rt;
	}

	public static boolean isEnabledGPSService(){
		// Both GPS queries return this flag; it reflects the last check or provider callback, not
		// a live system query.
		return isLocationEnable;
	}

	public static boolean isAuthorizedGPSService(){
		return isLocationEnable;
	}

	public static void openGPSService(){
		// 既存のLocationManagerがあれば先に閉じる
		closeGPSService();

		if (mLocationManager==null){
			Log.d("Location", "openGPSService");

			//openGPSの可否を判別
			String provider = Settings.Secure.getString(sActivity.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

			// Location counts as on when the allowed-providers setting contains "gps" or
			// "network"; e.g. "network" alone turns it on, and neither substring turns it off.
			// Updates are requested in both cases.
			if(provider.indexOf("gps",0)<0 && provider.indexOf("network",0)<0) {
				// OFF
				isLocationEnable=false;
			} else {
				isLocationEnable=true;
			}

			//位置情報の開始
			mLocationManager = (LocationManager)sActivity.getSystemService(Context.LOCATION_SERVICE);
			requestLocationUpdates();
		}
	}

	public static void closeGPSService(){
		// Unregisters this activity as the listener, quits the looper thread the registration ran
		// on, and nulls the manager so that openGPSService initialises again.
		if (mLocationManager!=null){
			Log.d("Location", "closeGPSService");
			//位置情報の停止
			mLocationManager.removeUpdates(sActivity);

			// HandlerThreadのリソースを解放
			if (locationThreadHandler != null) {
				locationThreadHandler = null;
			}
			if (locationThread != null) {
				locationThread.quit();
				locationThread = null;
			}

			mLocationManager = null;
		}
	}

	// 	----------------------------------------
	//  位置情報の取得
	//  ----------------------------------------
	private static Handler locationThreadHandler = null;
	/**
	 * Looper thread on which the listener is registered, so live location callbacks arrive on this
	 * thread and not on the UI thread.
	 */
	private static HandlerThread locationThread = null;

	public void onLocationChanged(Location location) {
		// Called when a new location is found by the network location provider.
		Log.d("Location", "onLocationChanged.");

		// Called on locationThread for live updates, or on the caller's thread for the last-known
		// replay in requestLocationUpdates; the coordinates go straight to native
		// didUpdateToLocation, latitude first.
		final double longitude = location.getLongitude();
		final double latitude  = location.getLatitude();

		didUpdateToLocation(latitude, longitude);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d("Location", "onStatusChanged.");
		// OUT_OF_SERVICE marks location off; AVAILABLE from gps or network registers updates again
		// on a new thread and marks location on; TEMPORARILY_UNAVAILABLE changes nothing.
		switch (status){
			case LocationProvider.OUT_OF_SERVICE	: Log.d("Location","OUT_OF_SERVICE.");
			isLocationEnable=false;
			break;

			case LocationProvider.TEMPORARILY_UNAVAILABLE :Log.d("Location", "TEMPORARILY_UNAVAILABLE.");
			break;

			case LocationProvider.AVAILABLE				  :
				if (provider.equals("gps")|| provider.equals("network"))
				{
					//位置情報の測定再開
					requestLocationUpdates();

					isLocationEnable=true;

				}
				break;
		}
	}

	public void onProviderEnabled(String provider) {
		Log.d("Location", "onProviderEnabled.");
		isLocationEnable = true;
	}

	public void onProviderDisabled(String provider) {
		Log.d("Location", "onProviderDisabled.");
		isLocationEnable = false;
	}

	private static void requestLocationUpdates()
	{
		Log.d("Location", "requestLocationUpdates()");

		// Picks the best enabled provider for coarse accuracy at low power; if there is none,
		// location is marked off and nothing is registered. mLocationManager must already be set.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		//方角・速度・高度は不要
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setAltitudeRequired(false);

		final String provider = mLocationManager.getBestProvider(criteria, true);

		if (provider == null) {
			Log.d("Location", "LOCATION_DISABLE");

			isLocationEnable = false;
		} else {
			Log.d("Location", "BestProvider is " + provider);

			try {
				// HandlerThread生成 (the one from an earlier request is quit first)
				if (locationThread != null) {
					// Quitting the earlier thread keeps only one looper alive when this runs again
					// from onStatusChanged.
					locationThread.quit();
				}
				locationThread = new HandlerThread("locationThread");
				locationThread.start();

				locationThreadHandler = new Handler(locationThread.getLooper());
				locationThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						// Registering from the handler thread binds the callbacks to its looper;
						// updates arrive at most every 3000 ms and only after at least 1 m of
						// movement.
						mLocationManager.requestLocationUpdates(
								provider,
								LOCATION_UPDATE_MIN_TIME,
								LOCATION_UPDATE_MIN_DISTANCE,
								sActivity);
					}
				});

			} catch(Exception e){
				// 途中でエラーになった場合も一応、隠す
			}

			//既に取得している場合は取得
			Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// Replays a cached fix at once, network first and then gps, so native code gets a
			// position before the first live update; nothing is sent if neither provider has one.
			if(location != null)
			{
				Log.d("Location", "LastKnownLocation [network]");
				sActivity.onLocationChanged(location);
			}
			else{
				location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(location != null)
				{
					Log.d("Location", "LastKnownLocation [gps]");
					sActivity.onLocationChanged(location);
				}
			}
		}
	}

	/**
	 * Implemented in native code; the socket handlers above call these only on the GL thread,
	 * through queueEvent.
	 */
	public native static void	SocketIOonConnect();
	public native static void	SocketIOonClose();
	public native static void	SocketIOonMessage(String msg);
	public native static void	SocketIOonError();
	public native static void	SocketIOonEventMessage(String event, String msg);
	public native static boolean	SocketIOReconnect();
	public native static int		SocketIOgetReconnectCount();

	/**
	 * getStorePublicKey supplies the key for storeOpen, didUpdateToLocation receives location
	 * fixes, and webviewCallCpp receives the parameter of api-popolo webviewCall URLs.
	 */
	public static native String  getStorePublicKey();
	public static native void  	soundMute();
	public static native void    soundRestart();
	public static native void didFailWithError();
	public static native void didUpdateToLocation(double latitude, double longitude);
	public static native void webviewCallCpp(String param);
	public static native void customUrlCallback(String scheme, String param);

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    /**
     * Sign-in results from the base class are not acted on here.
     */
    @Override
    public void onSignInFailed() {
	}

    @Override
    public void onSignInSucceeded() {
	}

}
