package com.ixnovio.platform.login.infoupload;

import android.app.Activity;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;

/**
 * Keeps the profile fields and the picked picture of the info-upload and avatar pages, and
 * uploads them.
 */
public class InfoUploadController {
	private static InfoUploadController instance;
	private InfoUploadModel model;
	private File file;
	private ImageView avatar;
	private int avatarSize;

	public interface AvatarUpdateListener {
		void onAvatarUpdate(File file);
	}

	private InfoUploadController() {
	}

	public static synchronized InfoUploadController getInstance() {
		if (instance == null) {
			instance = new InfoUploadController();
		}
		return instance;
	}

	public void setModel(InfoUploadModel model) {
		this.model = model;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setAvatar(ImageView avatar, int size) {
		this.avatar = avatar;
		this.avatarSize = size;
	}

	public void editAvatar(Activity activity, ImageView avatar, int size, boolean isAvatar, AvatarUpdateListener listener) {
	}

	public void uploadUserInfo(Activity activity, Handler handler, Handler dismissHandler, Handler profileHandler, boolean isAvatar) {
	}
}
