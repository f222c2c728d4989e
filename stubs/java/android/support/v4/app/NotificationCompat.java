// Stand-in for the Android support library's NotificationCompat: a thin layer over Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder mBuilder;

		public Builder(Context context) {
			mBuilder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			mBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			mBuilder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			mBuilder.setContentText(text);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			mBuilder.setTicker(tickerText);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			mBuilder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setDefaults(int defaults) {
			mBuilder.setDefaults(defaults);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			mBuilder.setContentIntent(intent);
			return this;
		}

		public Builder setStyle(Style style) {
			// A null style throws NullPointerException in this stub, unlike the support library,
			// where null clears the style.
			mBuilder.setStyle(style.mStyle);
			return this;
		}

		public Notification build() {
			return mBuilder.build();
		}
	}

	public abstract static class Style {
		Notification.Style mStyle;
	}

	public static class BigTextStyle extends Style {
		public BigTextStyle() {
			mStyle = new Notification.BigTextStyle();
		}

		public BigTextStyle bigText(CharSequence cs) {
			((Notification.BigTextStyle) mStyle).bigText(cs);
			return this;
		}
	}
}
