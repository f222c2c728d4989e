// Stand-in for the Android support library's AlertDialog: its Builder is the framework AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

	/**
	 * Only the themed constructor exists here, and create() yields the framework dialog, unlike
	 * the support library's AlertDialog.Builder.
	 */
	public static class Builder extends android.app.AlertDialog.Builder {

		public Builder(Context context, int themeResId) {
			super(context, themeResId);
		}
	}
}
