/*
 * Base of the login dialog's pages: a subclass builds frameBound, which stays null until then, and
 * the dialog places it with params, which fill the parent in both directions.
 */
package com.ixnovio.platform.login;

import android.widget.RelativeLayout;

/**
 * A page of the login dialog: the frame that createView builds, filling the page's place.
 */
public class LoginPage {
	protected RelativeLayout frameBound;
	protected final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

	public RelativeLayout getFrameBound() {
		return frameBound;
	}

	public RelativeLayout.LayoutParams getParams() {
		return params;
	}
}
