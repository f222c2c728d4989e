/*
 * Hosts a payment screen. It reports its creation and destruction to KNPlatformLifeCycle and shows
 * or hides a non-cancelable loading dialog when messages reach its handler. Activity results
 * carrying the billing request code go to IABV3Helper.
 */
package com.ixnovio.platform.dashboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixnovio.platform.KNPlatformLifeCycle;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.iab.v3.IABV3Helper;

/**
 * Screen of a payment; the platform binds billing while it lives. Its handler shows the loading
 * dialog on SHOW_PROGRESS_DIALOG and hides it on HIDE_PROGRESS_DIALOG, and billing results are
 * handed to IABV3Helper.
 */
public class KNPlatformChannelActivity extends Activity {
	public final static int SHOW_PROGRESS_DIALOG = 11;
	public final static int HIDE_PROGRESS_DIALOG = 12;

	private CustomProgressDialog loadingDialog;

	/**
	 * Handler() with no Looper binds to the thread that builds the activity, so the dialog code in
	 * handleMessage runs on that thread.
	 */
	protected final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skipped while the activity is finishing, because a dialog shown on a closing window
			// has no valid window to attach to.
			if (msg.what == SHOW_PROGRESS_DIALOG && !isFinishing()) {
				loadingDialog = new CustomProgressDialog(KNPlatformChannelActivity.this);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.show();
			} else if (msg.what == HIDE_PROGRESS_DIALOG && loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KNPlatformLifeCycle.getInstance().onCreate(this, savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The platform is told before super.onDestroy(), while the activity is still intact.
		KNPlatformLifeCycle.getInstance().onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes stop at the default handling in super.
		if (requestCode == IABV3Helper.REQUEST_CODE) {
			IABV3Helper.getInstance().handleActivityResult(requestCode, resultCode, data);
		}
	}
}
