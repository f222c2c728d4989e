package com.ixnovio.platform.dashboard.toolset;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a local picture (from the device's Pictures and DCIM folders) and writes a
 * smaller copy of it, at most 1280 pixels on its longer side as a JPEG, to the app's own pictures
 * folder.
 */
public class LocalImgsDialog {
	private static final String TAG = "LocalImgsDialog";
	private static final int MAX_SIDE = 1280;
	private static LocalImgsDialog instance;
	private final Activity activity;
	private Dialog dialog;

	public LocalImgsDialog(Activity activity) {
		this.activity = activity;
	}

	/** Keeps the dialog that is shown, for the picker's result. */
	public void setInstance(LocalImgsDialog dialog) {
		instance = dialog;
	}

	public void showDialog() {
		KNPlatformResource res = KNPlatformResource.getInstance();
		dialog = new Dialog(activity, res.getStyleResourceId(activity, "CommonDialog"));
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(UIUtils.BG_WHITE);
		list.addView(item(res.getString(activity, "k9_toolset_pick_picture")));
		List<File> pictures = localPictures();
		if (pictures.isEmpty()) {
			list.addView(item(res.getString(activity, "k9_toolset_no_picture")));
		}
		for (final File picture : pictures) {
			TextView item = item(picture.getName());
			item.setTextColor(UIUtils.EDIT_TXT_COLOR_GREEN);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					instance.compress(picture);
				}
			});
			list.addView(item);
		}
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(list);
		dialog.setContentView(scroll);
		dialog.show();
	}

	private TextView item(String text) {
		TextView item = new TextView(activity);
		item.setText(text);
		item.setTextColor(UIUtils.TEXT_COLOR);
		item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		item.setPadding(24, 16, 24, 16);
		return item;
	}

	private static List<File> localPictures() {
		List<File> pictures = new ArrayList<File>();
		for (String type : new String[] { Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM }) {
			File[] files = Environment.getExternalStoragePublicDirectory(type).listFiles();
			for (File file : files == null ? new File[0] : files) {
				if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp|bmp)")) {
					pictures.add(file);
				}
			}
		}
		return pictures;
	}

	/** Writes the smaller copy of the picture and tells the user where it is. */
	private void compress(File picture) {
		dialog.dismiss();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picture.getPath(), options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath(), options);
		String name = picture.getName().replaceAll("\\.[^.]*$", "") + "_small.jpg";
		File copy = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
		String message;
		if (bitmap == null) {
			message = KNPlatformResource.getInstance().getString(activity, "k9_toolset_compress_failed");
		} else {
			try {
				FileOutputStream out = new FileOutputStream(copy);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
				out.close();
				message = String.format(KNPlatformResource.getInstance().getString(activity, "k9_toolset_compress_done"),
						copy.getPath(), copy.length() / 1024, picture.length() / 1024);
			} catch (IOException e) {
				KLog.e(TAG, e.toString());
				message = KNPlatformResource.getInstance().getString(activity, "k9_toolset_compress_failed");
			}
		}
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		instance = null;
	}
}
