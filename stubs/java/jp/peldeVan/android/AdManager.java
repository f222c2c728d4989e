// Stand-in for the ad/LTV measurement SDK's manager: keeps the activity that conversions come from.
package jp.peldeVan.android;

import android.app.Activity;

public class AdManager {

    final Activity activity;

    public AdManager(Activity activity) {
        this.activity = activity;
    }
}
