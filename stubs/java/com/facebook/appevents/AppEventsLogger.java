// Stand-in for the Facebook Android SDK's app events logger: nothing is sent.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void activateApp(Context context, String applicationId) {
    }
}
