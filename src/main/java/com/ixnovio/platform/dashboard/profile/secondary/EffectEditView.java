/*
 * Shows the four effect rings in a row, highlights the tapped one, and on OK saves the chosen name
 * on the server. On success it stores the name under EffectEditModel's key, closes the dialog and
 * sends an EffectInfoModel to profileHandler.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.EffectInfoModel;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;

/**
 * Dialog content that picks the avatar's effect and saves it on the server.
 */
public class EffectEditView extends EditDialogView {
	/**
	 * EFFECTS and CIRCLES are parallel: index i names an effect and its ring drawable, so both
	 * arrays must keep the same order and length.
	 */
	private static final String[] EFFECTS = {"electric", "bluelight", "natural", "fireball"};
	private static final String[] CIRCLES = {"new_k9_effect_electric", "new_k9_effect_bluelight",
			"new_k9_effect_natural", "new_k9_effect_fire"};
	private final ImageView[] views = new ImageView[EFFECTS.length];
	/**
	 * Index into EFFECTS of the highlighted effect.
	 */
	private int selected;

	public EffectEditView(KNPlatformDashboardActivity activity, Handler handler, Handler dismissHandler, Handler profileHandler) {
		super(activity, handler, dismissHandler, profileHandler, 8);
	}

	public void createView() {
		createFrame("k9_dashboard_profile_effect");
		LinearLayout row = new LinearLayout(activity);
		for (int i = 0; i < EFFECTS.length; i++) {
			final int index = i;
			views[i] = new ImageView(activity);
			views[i].setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, CIRCLES[i]));
			views[i].setTag(EFFECTS[i]);
			views[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
				}
			});
			row.addView(views[i], new LinearLayout.LayoutParams((int) (120 * scale), (int) (120 * scale)));
		}
		body.addView(row);
		// Always starts on the first effect, whichever effect is saved.
		select(0);
		addButtons();
	}

	private void select(int index) {
		selected = index;
		for (int i = 0; i < views.length; i++) {
			// Background 0 is transparent, so only the selected ring shows the title colour behind
			// it.
			views[i].setBackgroundColor(i == index ? UIUtils.DIALOG_TITLE_COLOR : 0);
		}
	}

	@Override
	protected void onConfirm() {
		// Copied to a final local so the callback saves the effect chosen at the tap, not a later
		// selection.
		final int index = selected;
		request(Constants.POST_USER_EFFECT, Constants.POST_USER_EFFECT_METHOD, "/effect/" + EFFECTS[index], new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				PreferenceUtils.saveString(activity, new EffectEditModel().getPath(), EFFECTS[index]);
				// finish gets no item, so no profile row is updated; the new effect reaches the
				// profile only through the message sent below.
				finish(null, null);
				EffectInfoModel effect = new EffectInfoModel();
				effect.setName(EFFECTS[index]);
				effect.setCircle(CIRCLES[index]);
				Message msg = Message.obtain(profileHandler, 0, 9, 0, effect);
				msg.sendToTarget();
			}
		});
	}
}
