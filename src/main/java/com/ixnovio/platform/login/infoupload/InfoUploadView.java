/*
 * Builds the new-account form with SimpleForm: a nickname field, a gender radio group, a birthday
 * field, an avatar button and a save button. The avatar button stores the chosen picture in
 * InfoUploadController. Save builds a fresh model from the form, stores it in the controller and
 * uploads it with the birthday, and SignUpController.finishSignUp runs only after the server
 * accepts it.
 */
package com.ixnovio.platform.login.infoupload;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixnovio.platform.helper.ui.SimpleForm;
import com.ixnovio.platform.login.KNPlatformLoginActivity;
import com.ixnovio.platform.login.LoginPage;
import com.ixnovio.platform.login.signup.SignUpController;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Login dialog page where a new account sets nickname, gender, birthday and avatar.
 */
public class InfoUploadView extends LoginPage {
	private KNPlatformLoginActivity activity;
	private Handler handler;

	public InfoUploadView(KNPlatformLoginActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void createView() {
		SimpleForm form = new SimpleForm(activity);
		final EditText nickname = form.field("k9_info_nickname_hint", false);
		final RadioGroup gender = new RadioGroup(activity);
		gender.setOrientation(RadioGroup.HORIZONTAL);
		for (InfoUploadModel.GENDER g : InfoUploadModel.GENDER.values()) {
			RadioButton button = new RadioButton(activity);
			// Ids are ordinal plus one, e.g. MALE 1, FEMALE 2, OTHER 3; save subtracts one to get
			// the enum back.
			button.setId(g.ordinal() + 1);
			// Label keys come from the lowercased enum name, e.g. k9_info_upload_profile_female.
			button.setText(KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_" + g.name().toLowerCase()));
			gender.addView(button);
		}
		// OTHER starts checked, so a checked id exists when save runs even if the user never
		// touches the group.
		gender.check(InfoUploadModel.GENDER.OTHER.ordinal() + 1);
		form.addView(gender);
		final EditText birthday = form.field("k9_info_birthday_hint", false);
		form.button("k9_info_avatar_text", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No ImageView or size is given, so the picture is only kept as the controller's
				// file for the next save.
				InfoUploadController.getInstance().editAvatar(activity, null, 0, true, new InfoUploadController.AvatarUpdateListener() {
					@Override
					public void onAvatarUpdate(java.io.File file) {
						InfoUploadController.getInstance().setFile(file);
					}
				});
			}
		});
		form.button("k9_info_save_text", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new model replaces whatever model a third-party login stored in the
				// controller, so the upload uses only what is typed here.
				InfoUploadModel model = new InfoUploadModel();
				model.setNickname(nickname.getText().toString().trim());
				// The checked id minus one indexes values(), e.g. id 2 gives FEMALE.
				model.setGender(InfoUploadModel.GENDER.values()[gender.getCheckedRadioButtonId() - 1]);
				InfoUploadController.getInstance().setModel(model);
				// The birthday is trimmed and sent as typed; an empty field sends an empty string.
				InfoUploadController.getInstance().uploadInfo(activity, handler, birthday.getText().toString().trim(), new Runnable() {
					@Override
					public void run() {
						SignUpController.getInstance().finishSignUp(activity, handler);
					}
				});
			}
		});
		frameBound = form.inFrame();
	}
}
