/*
 * Resolves resource ids by name and type through Resources.getIdentifier against the running app's
 * package, and loads strings and drawables from those ids. Every lookup goes through getId, which
 * returns 0 when no resource of that name and type exists. Only getString turns that 0 into a
 * value; the id getters return it to their callers unchanged.
 */
package com.ixnovio.platform.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks up the platform's resources by name in the host app's package.
 */
public class KNPlatformResource {
	private static KNPlatformResource instance;

	private KNPlatformResource() {
	}

	public static synchronized KNPlatformResource getInstance() {
		if (instance == null) {
			instance = new KNPlatformResource();
		}
		return instance;
	}

	private int getId(Context context, String name, String type) {
		// Names are resolved in the package of the app that is running, so a name such as
		// "k9_common_dialog_retry_text" must exist there as the requested type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * @return the string, or "" when there is no string of that name
	 */
	public String getString(Context context, String name) {
		int id = getStringResourceId(context, name);
		return id == 0 ? "" : context.getString(id);
	}

	public int getStringResourceId(Context context, String name) {
		return getId(context, name, "string");
	}

	public int getDrawableResourceId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public Drawable getDrawable(Context context, String name) {
		return context.getResources().getDrawable(getDrawableResourceId(context, name));
	}

	public int getAnimationResourceId(Context context, String name) {
		return getId(context, name, "anim");
	}

	public int getStyleResourceId(Context context, String name) {
		return getId(context, name, "style");
	}

	public int getRawResourceId(Context context, String name) {
		return getId(context, name, "raw");
	}
}
