/*
 * Fills an edit dialog with a row of preset circular avatars, one of which is always highlighted.
 * On confirm, the chosen drawable is decoded to a bitmap and saved through UploadAvatarHelper. The
 * saved file goes to InfoUploadController, which then uploads the user info with the dialog's
 * handlers. createView() has to run before onConfirm, because it builds views and sets the
 * selection.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.CircleImageView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.UploadAvatarHelper;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Dialog content that picks one of the preset avatars and uploads it as the user's picture.
 */
public class AvatarEditView extends EditDialogView {
	/**
	 * Drawable resource names, in display order; selected indexes into this array.
	 */
	private static final String[] AVATARS = {"k9_avatar_male_pic", "k9_avatar_female_pic", "k9_avatar_na_pic"};
	/**
	 * One view per preset avatar, filled in createView().
	 */
	private final ImageView[] views = new ImageView[AVATARS.length];
	/**
	 * Index of the highlighted avatar, set to 0 by createView() and changed by taps.
	 */
	private int selected;

	public AvatarEditView(KNPlatformDashboardActivity activity, Handler handler, Handler dismissHandler, Handler profileHandler) {
		super(activity, handler, dismissHandler, profileHandler, 7);
	}

	public void createView() {
		createFrame("k9_dashboard_profile_avatar");
		LinearLayout row = new LinearLayout(activity);
		for (int i = 0; i < AVATARS.length; i++) {
			final int index = i;
			views[i] = new CircleImageView(activity);
			views[i].setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, AVATARS[i]));
			// The tag holds the resource name, so the view can be matched back to its preset.
			views[i].setTag(AVATARS[i]);
			int padding = (int) (8 * scale);
			views[i].setPadding(padding, padding, padding, padding);
			views[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
				}
			});
			row.addView(views[i], new LinearLayout.LayoutParams((int) (130 * scale), (int) (130 * scale)));
		}
		body.addView(row);
		// The first avatar is preselected, so confirming without a tap uploads
		// "k9_avatar_male_pic".
		select(0);
		addButtons();
	}

	private void select(int index) {
		selected = index;
		for (int i = 0; i < views.length; i++) {
			// Only the selected view gets the title colour; the rest are set to colour 0, which is
			// fully transparent.
			views[i].setBackgroundColor(i == index ? UIUtils.DIALOG_TITLE_COLOR : 0);
		}
	}

	@Override
	protected void onConfirm() {
		// The drawable id is looked up again by name, because the views do not keep their ids.
		int id = KNPlatformResource.getInstance().getDrawableResourceId(activity, AVATARS[selected]);
		// setFile has to come before uploadUserInfo, so that the upload sends the freshly saved
		// avatar.
		InfoUploadController.getInstance().setFile(
				UploadAvatarHelper.getInstance().save(activity, BitmapFactory.decodeResource(activity.getResources(), id)));
		InfoUploadController.getInstance().uploadUserInfo(activity, handler, dismissHandler, profileHandler, true);
	}
}
