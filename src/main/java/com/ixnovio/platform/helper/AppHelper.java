package com.ixnovio.platform.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.ixnovio.platform.KNPlatform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-level helpers: manifest meta-data, today's date and the store page of a game.
 */
public class AppHelper {

	/**
	 * @return the application meta-data value as text, or "" when it is missing
	 */
	public static String getMetadata(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			Object value = data == null ? null : data.get(key);
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * @return today's date as yyyy-MM-dd
	 */
	public static String formatDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * Opens the store page of the platform game with this app id. Its package follows the
	 * platform's pattern region.ixnovio.k{appId}.c{channel code}.
	 */
	public static void launchGooglePlayStore(Context context, String appId) {
		KNPlatform platform = KNPlatform.getInstance();
		String pkg = platform.getConfiguration().getRegion().name().toLowerCase() + ".ixnovio.k" + appId + ".c" + platform.getChcode();
		String market = platform.isAmazonMarket() ? Constants.AMAZON_PLAY_WEB_SCHEMA : Constants.GOOGLE_PLAY_MARKET_SCHEMA;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market + pkg));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse(Constants.GOOGLE_PLAY_WEB_SCHEMA + pkg));
			context.startActivity(intent);
		}
	}
}
