/*
 * Provides static entry points into the dashboard. Most of them start the dashboard activity from
 * the platform's root activity and pass a PAGE ordinal in the "page" extra to choose the screen.
 * The forum entries also set "api" and "forumType", and the topic page adds "url". Screen
 * recording and picture compression open tool interfaces on the UI thread instead. The dashboard
 * button calls are passed on to the float menu class.
 */
package com.ixnovio.platform.api.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity.PAGE;
import com.ixnovio.platform.dashboard.toolset.FxService;
import com.ixnovio.platform.dashboard.toolset.LocalImgsDialog;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.resource.KNPlatformResource;

public class Dashboard {
	private static final String TAG = "Dashboard";

	public static void launchHome() {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		// Pages are identified by enum ordinal, so reordering PAGE changes the number sent, and
		// the receiving activity must map the same ordinal back.
		intent.putExtra("page", PAGE.HOME.ordinal());
		activity.startActivity(intent);
	}

	public static void launchUserProfile() {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		intent.putExtra("page", PAGE.PROFILE.ordinal());
		activity.startActivity(intent);
	}

	public static void launchForum() {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		// Forum launches carry the FORUM ordinal in both "api" and "page".
		intent.putExtra("api", PAGE.FORUM.ordinal());
		intent.putExtra("page", PAGE.FORUM.ordinal());
		// "forum" opens the forum itself, while launchForumDetailPage sends "detailPage" together
		// with a topic url.
		intent.putExtra("forumType", "forum");
		activity.startActivity(intent);
	}

	public static void launchForumDetailPage(String topicUrl) {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		intent.putExtra("api", PAGE.FORUM.ordinal());
		intent.putExtra("page", PAGE.FORUM.ordinal());
		// The topic address is passed on as given, without checks or encoding here.
		intent.putExtra("url", topicUrl);
		intent.putExtra("forumType", "detailPage");
		activity.startActivity(intent);
	}

	public static void launchCommunity() {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		intent.putExtra("page", PAGE.COMMUNITY.ordinal());
		activity.startActivity(intent);
	}

	public static void launchGameCenter() {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		intent.putExtra("page", PAGE.GAMES.ordinal());
		activity.startActivity(intent);
	}

	public static void launchToolset() {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		intent.putExtra("page", PAGE.TOOLSET.ordinal());
		activity.startActivity(intent);
	}

	public static void launchAccountEditView() {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		intent.putExtra("page", PAGE.ACCOUNT.ordinal());
		activity.startActivity(intent);
	}

	public static void launchCustomServiceChatRoom() {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		intent.putExtra("page", PAGE.CSCHAT.ordinal());
		activity.startActivity(intent);
	}

	public static void launchSystemMessage() {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		intent.putExtra("page", PAGE.NOTIFICATION.ordinal());
		activity.startActivity(intent);
	}

	public static void launchFeedbackPage() {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		// Feedback opens the same CSCHAT page as the customer service chat room.
		intent.putExtra("page", PAGE.CSCHAT.ordinal());
		activity.startActivity(intent);
	}

	public static void startScreenRecording() {
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		// The click event is logged before the version check, so it is recorded even on devices
		// that cannot record.
		FirebaseAnalytics.onEvent(activity, "new_click_video_recorder", null);
		// Build.VERSION.SDK is the API level as text and is parsed here; for example "19" gives
		// 19, which is below LOLLIPOP (21), so only the toast is shown.
		int androidVersion = Integer.valueOf(Build.VERSION.SDK);
		KLog.e(TAG, "android" + androidVersion);
		if (androidVersion >= Build.VERSION_CODES.LOLLIPOP) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					KLog.d(TAG, "version>=5.0");
					activity.getWindowManager().getDefaultDisplay();
					FxService ser = new FxService();
					// The service instance is used only for its class, which the intent targets;
					// "manual" is set to true on the start request.
					FxService service = ser.getService();
					Intent intent = new Intent(activity, service.getClass());
					activity.startService(intent.putExtra("manual", true));
				}
			});
		} else {
			// Older devices get a short toast with a localized message instead of recording.
			KLog.e(TAG, "android version is too low");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							activity,
							KNPlatformResource.getInstance().getString(
									activity, "k9_toolset_android_error"),
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	public static void startPictureCompress() {
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		// The dialog is a view, so it is built and shown on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LocalImgsDialog dialog = new LocalImgsDialog(activity);
				dialog.setInstance(dialog);
				dialog.showDialog();
			}
		});

	}

	public static void launchKICK9ChatRoomPage() {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		intent.putExtra("page", PAGE.CHATROOM.ordinal());
		activity.startActivity(intent);
	}

	public static void launchRechargeCenter() {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		Intent intent = new Intent(activity, KNPlatformDashboardActivity.class);
		// The recharge center opens the HOME page, the same as launchHome.
		intent.putExtra("page", PAGE.HOME.ordinal());
		activity.startActivity(intent);
	}

	public static void showDashboardButton() {
		// Both button methods only forward to the float menu class, without checking or holding
		// any state here.
		Kick9PlantformFloatMenu.showDashboardButton();
	}

	public static void hideDashboardButton() {
		Kick9PlantformFloatMenu.hideDashboardButton();
	}

}
