/*
 * Lets the user take or choose a picture, optionally has the system crop it square, decodes the
 * result, saves it as a JPEG and hands that file to InfoUploadController and the caller's
 * listener. pick stores the target view, the crop flag and the listener in the shared singleton
 * and opens the camera or the album. The host activity must pass its activity results to
 * doActivityResult, which may start a crop and is then called again with the crop's code. Because
 * this state lives in the one instance, a second pick before the result arrives replaces the first
 * one's view and listener.
 */
package com.ixnovio.platform.login.infoupload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ixnovio.platform.login.infoupload.InfoUploadController.AvatarUpdateListener;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes the picture that the camera (7999) or the album (8000) returns for an avatar or a support
 * message; an avatar is first cropped square (8001 after the camera, 8002 after the album).
 */
public class UploadAvatarHelper {
	/**
	 * Each crop code is its source code plus 2, and doActivityResult depends on that to choose the
	 * crop's request code.
	 */
	public static final int CAMERA = 7999, ALBUM = 8000, CROP_CAMERA = 8001, CROP_ALBUM = 8002;
	private static UploadAvatarHelper instance;
	private Bitmap avatarBitmap;
	private ImageView avatar;
	/**
	 * When true, a camera or album result goes through the crop step before it is decoded.
	 */
	private boolean crop;
	private AvatarUpdateListener listener;

	private UploadAvatarHelper() {
	}

	public static synchronized UploadAvatarHelper getInstance() {
		if (instance == null) {
			instance = new UploadAvatarHelper();
		}
		return instance;
	}

	void pick(final Activity activity, ImageView avatar, boolean crop, AvatarUpdateListener listener) {
		this.avatar = avatar;
		this.crop = crop;
		this.listener = listener;
		KNPlatformResource res = KNPlatformResource.getInstance();
		new AlertDialog.Builder(activity).setItems(new String[] {res.getString(activity, "k9_avatar_take_photo"),
				res.getString(activity, "k9_avatar_choose_photo")}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
						} else {
							activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), ALBUM);
						}
					}
				}).show();
	}

	public void doActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// The default source is the crop output file, which is what codes 8001 and 8002 leave
		// behind; any code other than CAMERA or ALBUM decodes from this file.
		Uri source = Uri.fromFile(file(activity, "k9_crop.jpg"));
		if (requestCode == ALBUM) {
			source = data == null ? null : data.getData();
		} else if (requestCode == CAMERA) {
			// The camera hands back its picture in the "data" extra.
			Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
			// The camera's bitmap is saved to a file first, because the crop intent is given a URI
			// and not a bitmap.
			File taken = photo == null ? null : save(activity, photo);
			source = taken == null ? null : Uri.fromFile(taken);
		}
		// Only the first result of a pick is cropped: 7999 + 2 = 8001 and 8000 + 2 = 8002, and
		// those codes fall through to the decode below.
		if (crop && (requestCode == CAMERA || requestCode == ALBUM) && source != null) {
			activity.startActivityForResult(new Intent("com.android.camera.action.CROP").setDataAndType(source, "image/*")
					.putExtra("crop", "true").putExtra("aspectX", 1).putExtra("aspectY", 1).putExtra("outputX", 300)
					.putExtra("outputY", 300)
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file(activity, "k9_crop.jpg"))), requestCode + 2);
			return;
		}
		// Cleared first so an earlier picture can't survive a failed decode. With no source or an
		// unreadable stream the bitmap stays null, so the controller's file is set to null and the
		// listener receives null.
		avatarBitmap = null;
		try (InputStream in = activity.getContentResolver().openInputStream(source)) {
			avatarBitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The decoded picture gets its own timestamped file, so the upload file is never the crop
		// file itself.
		File file = avatarBitmap == null ? null : save(activity, avatarBitmap);
		InfoUploadController.getInstance().setFile(file);
		// The image view is updated only when a file was written.
		if (file != null && avatar != null) {
			avatar.setImageBitmap(avatarBitmap);
		}
		if (listener != null) {
			listener.onAvatarUpdate(file);
		}
	}

	/** Writes the picture as a new JPEG file to upload; null when it can't be written. */
	public File save(Context context, Bitmap bitmap) {
		// The name carries the current time in milliseconds; at time 123 it would be
		// k9_upload_123.jpg. JPEG quality is 90 of 100.
		File file = file(context, "k9_upload_" + System.currentTimeMillis() + ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The external cache folder is preferred; when getExternalCacheDir returns null the app's
	 * internal files folder is used.
	 */
	private static File file(Context context, String name) {
		File dir = context.getExternalCacheDir();
		return new File(dir != null ? dir : context.getFilesDir(), name);
	}

	public Bitmap getAvatarBitmap() {
		return avatarBitmap;
	}
}
