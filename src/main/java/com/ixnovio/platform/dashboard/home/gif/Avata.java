/*
 * Builds a round avatar inside a RelativeLayout, layered as an optional animated GIF behind, the
 * picture in the middle, and an optional ring drawable on top. All three fill the parent, and
 * children drawn later cover earlier ones. createHeadView() has to run before getFrameBound()
 * returns anything.
 */
package com.ixnovio.platform.dashboard.home.gif;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.CircleImageView;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * The user's round avatar (from the thumb URL) with the animation and ring of the chosen effect
 * ("electric", "bluelight", "natural" or "fireball"), filling its parent.
 */
public class Avata {
	private final Context context;
	private final String thumb;
	private final String effect;
	/**
	 * Null until createHeadView() runs, and replaced with a new layout on each call.
	 */
	private RelativeLayout frameBound;

	public Avata(Context context, String thumb, String effect) {
		this.context = context;
		this.thumb = thumb;
		this.effect = effect;
	}

	public void createHeadView() {
		KNPlatformResource res = KNPlatformResource.getInstance();
		frameBound = new RelativeLayout(context);
		String circle = null;
		// Any other effect, including null, sets circle to null and yields a plain avatar with no
		// GIF or ring.
		if ("electric".equals(effect) || "bluelight".equals(effect) || "natural".equals(effect)) {
			circle = "new_k9_effect_" + effect;
		} else if ("fireball".equals(effect)) {
			// The ring name for "fireball" is "new_k9_effect_fire", not built from the effect
			// string like the other three.
			circle = "new_k9_effect_fire";
		}
		if (circle != null) {
			GifView gifView = new GifView(context);
			// The GIF raw resource is looked up by the effect string itself. GifView draws nothing
			// when the lookup returns 0.
			gifView.setMovieResource(res.getRawResourceId(context, effect));
			frameBound.addView(gifView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		CircleImageView avatar = new CircleImageView(context);
		avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Also used as the loading and error image when a thumb URL is given.
		int defaultAvatar = res.getDrawableResourceId(context, "k9_avatar_na_pic");
		if (TextUtils.isEmpty(thumb)) {
			avatar.setImageResource(defaultAvatar);
		} else {
			// A new ImageLoader is built per avatar, but LruImageCache.getInstance() gives them
			// one shared memory cache.
			ImageLoader loader = new ImageLoader(VolleyQueue.get(context), LruImageCache.getInstance());
			loader.get(thumb, new CustomImageListener(avatar, defaultAvatar, defaultAvatar, 0));
		}
		// Added after the GIF, so the picture covers the animation wherever it is opaque.
		frameBound.addView(avatar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The ring is added last so it sits on top of the picture.
		if (circle != null) {
			ImageView ring = new ImageView(context);
			ring.setImageResource(res.getDrawableResourceId(context, circle));
			frameBound.addView(ring, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public RelativeLayout getFrameBound() {
		return frameBound;
	}
}
