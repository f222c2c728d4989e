/*
 * A singleton that links three flows. The poll hands each announced ad list to getAd, load fetches
 * the ads of a type over Volley for a listener, and image and show turn one ad into a tappable
 * view or dialog. An ad is a JSONObject read by the keys title, image and url, and replies carry
 * ads in a "list" array. The cached list is guarded by the instance lock, because getAd runs on
 * the poll's thread while getPopupAd is read by other callers.
 */
package com.ixnovio.platform.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the popup ads that the poll reply's "xp" part announces, loads the ads of a type from the
 * ad server and shows an ad: its image, which opens the ad's link when tapped.
 */
public class AdManager {
	private static final String TAG = "AdManager";
	private static AdManager instance;
	/**
	 * Replaced as a whole on each poll; index 0 is the ad getPopupAd returns.
	 */
	private final List<JSONObject> ads = new ArrayList<JSONObject>();
	/**
	 * Created on the first image call, then reused for every later image.
	 */
	private ImageLoader loader;

	public interface AdListener {
		void onAds(List<JSONObject> ads);

		void onError();
	}

	private AdManager() {
	}

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	/** Runs on the poll's own thread: keeps the announced ads for the next popup. */
	public synchronized void getAd(JSONObject xp) {
		// Cleared and then refilled, so a poll whose xp is null or has no list leaves no popup ad.
		ads.clear();
		ads.addAll(list(xp));
		KLog.d(TAG, "popup ads: " + ads.size());
	}

	/** The first ad the last poll announced, or null. */
	public synchronized JSONObject getPopupAd() {
		return ads.isEmpty() ? null : ads.get(0);
	}

	public synchronized void clear() {
		ads.clear();
	}

	/** Asks the ad server for the ads of this type; the listener runs on the UI thread. */
	public void load(String type, final AdListener listener) {
		AdRequestModel model = new AdRequestModel();
		model.setBasicParams();
		model.setType(type);
		KLog.d(TAG, model.toUrl());
		CustomVolleyRequest request = new CustomVolleyRequest(model.toUrl(), new HashMap<String, String>(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A missing error key reads as -1, so only an explicit error of 0 counts
						// as success. An empty list still goes to onAds.
						if (response.optInt("error", -1) == 0) {
							listener.onAds(list(response));
						} else {
							listener.onError();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onError();
					}
				});
		// The request goes on the shared queue that VolleyQueue returns for the application
		// context.
		RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity()
				.getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}

	/** The ad's image; a tap opens the ad's link. */
	public ImageView image(final Activity activity, final JSONObject ad) {
		// Built from the first caller's queue and the shared LRU image cache.
		if (loader == null) {
			RequestQueue mQueue = VolleyQueue.get(activity.getApplicationContext());
			loader = new ImageLoader(mQueue, LruImageCache.getInstance());
		}
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setContentDescription(ad.optString("title"));
		// The view is returned before the image arrives; the listener is handed the view so it can
		// fill it later.
		loader.get(ad.optString("image"), new CustomImageListener(image, 0, 0, 2));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tap starts a new ACTION_VIEW activity for the ad's url.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.optString("url"))));
			}
		});
		return image;
	}

	/**
	 * Shows the ad in a dialog at the gravity: full screen, or four fifths of the screen's width
	 * and a third of its height. Back or a touch outside closes it.
	 */
	public void show(final JSONObject ad, final int gravity, final boolean fullScreen) {
		final Activity activity = KNPlatform.getInstance().getRootActivity();
		// The game may ask from its own thread; the dialog is built on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Styled by the CommonDialog style resource, which is looked up by name.
				Dialog dialog = new Dialog(activity,
						KNPlatformResource.getInstance().getStyleResourceId(activity, "CommonDialog"));
				dialog.setCanceledOnTouchOutside(true);
				DisplayMetrics dm = activity.getResources().getDisplayMetrics();
				// Sizes come from the display metrics at show time; for example, on a 1080x1920
				// screen the non-full-screen window is 864x640.
				dialog.setContentView(image(activity, ad), fullScreen
						? new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels)
						: new ViewGroup.LayoutParams(dm.widthPixels * 4 / 5, dm.heightPixels / 3));
				// Gravity is set on the dialog's window, so position 1 from AdView pins the ad to
				// the top.
				dialog.getWindow().setGravity(gravity);
				dialog.show();
			}
		});
	}

	/**
	 * Collects the entries of "list" in order. A null response or a missing list gives an empty
	 * list, and entries that are not objects come through as null.
	 */
	private static List<JSONObject> list(JSONObject response) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray list = response == null ? null : response.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			found.add(list.optJSONObject(i));
		}
		return found;
	}
}
