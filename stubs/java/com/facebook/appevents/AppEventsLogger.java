// Stand-in for the Facebook Android SDK's app events logger: activation is counted, nothing is sent.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static int activations;

    public static void activateApp(Context context) {
        activations++;
    }

    public static void activateApp(Context context, String applicationId) {
        activations++;
    }
}
