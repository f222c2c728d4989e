/*
 * Volley image listener that fills an ImageView with a fetched bitmap and fades it in, or shows a
 * resource image when the bitmap is missing or the request fails. The constructor resolves the
 * external-storage image folder into path. onResponse uses path when type is 1 to save the bitmap
 * as a JPEG through saveToSdcard and hand the file to the info-upload controller. Types 0 and 2
 * only display the bitmap.
 */
package com.ixnovio.platform.helper.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Volley calls onResponse possibly several times per request and onErrorResponse on failure; both
 * write straight into view, so they must run where the view may be touched.
 */
public class CustomImageListener implements ImageLoader.ImageListener {
	private static final String TAG = "CustomImageListener";
	private int defaultImageResId;
	private int errorImageResId;
	private ImageView view;
	/**
	 * The fade length in milliseconds, used by the alpha animation and, cast to int, by the
	 * TransitionDrawable crossfade.
	 */
	protected static final long ANIMATION_DURATION_MS = 300;
	private Resources mResources;
	/**
	 * Absolute folder path ending in a separator, so file names can be appended directly; it stays
	 * unset when external storage is not mounted.
	 */
	private String path;
	private int type;

	/**
	 * Creates a new image listener.
	 * 
	 * @param view
	 *            ImageView which will be used to display the image.
	 * @param defaultImageResId
	 *            Resource ID of the image to be used as a placeholder until
	 *            the network image is loaded.
	 * @param errorImageResId
	 *            Resource ID of the image to be used if the netwrok response
	 *            fails.
	 */
	public CustomImageListener(ImageView view, int defaultImageResId,
			int errorImageResId,int type) {
		this.defaultImageResId = defaultImageResId;
		this.errorImageResId = errorImageResId;
		this.view = view;
		this.type = type;
		// These resources come from the root activity rather than from the view, and are used only
		// to wrap the bitmap on the pre-Honeycomb path.
		mResources = KNPlatform.getInstance().getRootActivity().getResources();
		// The folder lookup needs a Context only for its no-storage toast; the view's own context
		// is preferred and the root activity is the fallback.
		if (view != null && view.getContext() != null) {
			getImageStorageFolder(view.getContext());
		} else {
			getImageStorageFolder(KNPlatform.getInstance().getRootActivity());
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A resource id of 0 means no error image, so the view keeps whatever it showed before.
		if (errorImageResId != 0) {
			view.setImageBitmap(BitmapFactory.decodeResource(KNPlatform
					.getInstance().getRootActivity().getResources(),
					errorImageResId));
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		// Volley's ImageLoader can deliver a null bitmap on the immediate call when the image is
		// not cached yet; that case falls to the default placeholder below.
		Bitmap bitmap = response.getBitmap();
		if (bitmap != null) {
			// View.setAlpha and animate() exist from API 11, so older devices crossfade with a
			// TransitionDrawable instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Alpha is reset first so every display fades from invisible to opaque over 300
				// ms.
				view.setAlpha(0f);
				if (type == 0) {
					view.setImageBitmap(bitmap);
					view.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS);
				}else if (type == 1){
					view.setImageBitmap(bitmap);
					view.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS);
					// The millisecond timestamp in the name gives each save its own file, for
					// example path + "3rdAvatar_<millis>.jpg". saveToSdcard returns null on
					// failure and that value is passed on as is.
					File f = saveToSdcard(bitmap, new File(path+"3rdAvatar_"+System.currentTimeMillis()+".jpg"));
					InfoUploadController.getInstance().setFile(f);
				}else if (type == 2){
					view.setImageBitmap(bitmap);
					view.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS);
				}
			} else {
				// The layers go from transparent to the bitmap, so startTransition fades the image
				// in over the same 300 ms.
				TransitionDrawable td = new TransitionDrawable(
						new Drawable[] {
								new ColorDrawable(android.graphics.Color.TRANSPARENT),
								new BitmapDrawable(mResources, bitmap) });
				view.setImageDrawable(td);
				td.startTransition((int) ANIMATION_DURATION_MS);
			}
		} else if (defaultImageResId != 0) {
			view.setImageBitmap(BitmapFactory.decodeResource(KNPlatform
					.getInstance().getRootActivity().getResources(),
					defaultImageResId));
		}
	}
	
	/**
	 * Writes bm as a JPEG at quality 90 and returns the same File on success. It returns null when
	 * bm is null or when opening or writing the stream throws. The finally block closes the stream
	 * even when compress or flush throws.
	 */
	private File saveToSdcard(Bitmap bm, File file) {
        try {
            if (bm == null) {
            	file = null;
            } else {
	            OutputStream outStream;
				outStream = new FileOutputStream(file);
				try {
					bm.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
					outStream.flush();
				} finally {
					outStream.close();
				}
	            file.setLastModified(System.currentTimeMillis());
            }
        } catch (FileNotFoundException e) {
        	file = null;
        } catch (IOException e) {
        	file = null;
        }
        return file;
    }
	
	/**
	 * 获取图片存储文件夹路径.
	 */
	private void getImageStorageFolder(Context context) {
		// path starts empty, so the lookup always runs from the constructor; the check keeps a
		// second call from redoing it.
		if (TextUtils.isEmpty(path)) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				// The resulting path looks like <external root>/com.ixnovio.platform/images/ with
				// a trailing separator.
				String folder = "com.ixnovio.platform" + File.separator + "images"
						+ File.separator;
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + File.separator + folder;
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
			} else {
				// Without mounted storage, path is left unset and the user sees a localized
				// no-sdcard message instead.
				String error = KNPlatformResource.getInstance().getString(
						context, "k9_avatar_upload_no_sdcard_text");
				Toast.makeText(context, error, Toast.LENGTH_LONG).show();
			}
		}
	}
}
