/*
 * Holds state shared by the login flow and the profile pages: third-party logins and
 * InfoUploadView store a model here, the avatar picker stores a file, and the two upload methods
 * read both. uploadInfo sends the model's nickname and gender, a birthday and the optional file as
 * a multipart request to the info-upload endpoint, signed with the current user's token from
 * VariableManager. uploadUserInfo sends only the file, through EditDialogView's signed URL and
 * listeners. setModel, and setFile when a picture is wanted, must come before the matching upload,
 * since both read the fields as they stand at call time.
 */
package com.ixnovio.platform.login.infoupload;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.dashboard.profile.secondary.EditDialogView;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.KNPlatformLoginDialog;
import com.ixnovio.platform.login.VariableManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the profile fields and the picked picture of the info-upload and avatar pages, and
 * uploads them.
 */
public class InfoUploadController {
	private static InfoUploadController instance;
	/**
	 * The last model set wins; it may be a TwitterModel from a third-party login or a plain
	 * InfoUploadModel from the form.
	 */
	private InfoUploadModel model;
	/**
	 * Not cleared after an upload, so a later upload sends the same picture unless a new one is
	 * set.
	 */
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

	/** Lets the user take or choose a picture (cropped square when isAvatar); the file reaches listener. */
	public void editAvatar(Activity activity, ImageView avatar, int size, boolean isAvatar, AvatarUpdateListener listener) {
		UploadAvatarHelper.getInstance().pick(activity, avatar, isAvatar, listener);
	}

	/**
	 * Saves the info-upload page: the model's nickname and gender, the birthday and the picked
	 * avatar file, for the signed-in user. Runs onSaved when the server took them.
	 */
	public void uploadInfo(final Activity activity, final Handler handler, String birthday, final Runnable onSaved) {
		// Base parameters are set again on the stored model before signing.
		model.setBasicParams();
		String token = VariableManager.getInstance().getToken();
		// The signature covers the method name and this token, which is also appended to the URL,
		// so both come from one getToken read.
		model.calcSig(Constants.INFO_UPLOAD_METHOD, token);
		// Sent to PF_DOMAIN, not the login domain the login models use; uid and token are path
		// segments.
		String url = Constants.PF_DOMAIN + Constants.INFO_UPLOAD_PATH + Constants.INFO_UPLOAD_METHOD + model.pack()
				+ "/uid/" + Uri.encode(VariableManager.getInstance().getUserId()) + "/token/" + Uri.encode(token);
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickname", model.getNickname());
		// Gender is sent by enum name, e.g. FEMALE, so a model without a gender fails here with a
		// NullPointerException.
		params.put("gender", model.getGender().name());
		params.put("birthday", birthday);
		handler.sendEmptyMessage(KNPlatformLoginDialog.SHOW_PROGRESS_DIALOG);
		MultipartRequest request = new MultipartRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS_DIALOG);
				// A missing error field defaults to -1, so only an explicit 0 counts as success;
				// the returned nickname and thumb are stored before onSaved runs.
				if (response.optInt("error", -1) == 0) {
					PreferenceUtils.saveString(activity, "nickname", response.optString("nickname"));
					PreferenceUtils.saveString(activity, "thumb", response.optString("thumb"));
					onSaved.run();
				} else {
					CommonDialog.onErrorCode(activity, response.optString("msg"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(KNPlatformLoginDialog.HIDE_PROGRESS_DIALOG);
				CommonDialog.onRequsetError(activity);
			}
		}, file == null ? null : new File[] {file}, params);
		RequestQueue mQueue = VolleyQueue.get(activity.getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}

	/**
	 * Uploads the picked picture as the user's avatar. On success the new URL and the local file
	 * are kept as "thumb" and "thumb_local", 7 closes the avatar dialog and 8 redraws the profile.
	 */
	public void uploadUserInfo(final Activity activity, Handler handler, final Handler dismissHandler,
			final Handler profileHandler, boolean isAvatar) {
		// Captured once so the success listener stores the path of the file actually sent, even if
		// setFile runs before the reply.
		final File upload = file;
		handler.sendEmptyMessage(11);
		MultipartRequest request = new MultipartRequest(
				EditDialogView.signedUrl(activity, Constants.PF_DOMAIN + Constants.INFO_UPLOAD_PATH + Constants.INFO_UPLOAD_METHOD, ""),
				EditDialogView.listener(activity, handler, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						PreferenceUtils.saveString(activity, "thumb", response.optString("thumb"));
						PreferenceUtils.saveString(activity, "thumb_local", upload.getAbsolutePath());
						// The dialog is closed before the profile is redrawn, each through its own
						// caller-supplied handler.
						dismissHandler.sendEmptyMessage(7);
						profileHandler.sendEmptyMessage(8);
					}
				}), EditDialogView.errorListener(activity, handler), new File[] {upload}, new HashMap<String, String>());
		VolleyQueue.get(activity.getApplicationContext()).add(request);
	}
}
