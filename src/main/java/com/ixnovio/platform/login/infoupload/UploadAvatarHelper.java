package com.ixnovio.platform.login.infoupload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Takes the picture that the camera or the album returns for an avatar or a support message.
 */
public class UploadAvatarHelper {
	private static UploadAvatarHelper instance;
	private Bitmap avatarBitmap;

	private UploadAvatarHelper() {
	}

	public static synchronized UploadAvatarHelper getInstance() {
		if (instance == null) {
			instance = new UploadAvatarHelper();
		}
		return instance;
	}

	public void doActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public Bitmap getAvatarBitmap() {
		return avatarBitmap;
	}
}
