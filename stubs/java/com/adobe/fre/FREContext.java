// Stand-in for Adobe AIR's native-extension context; the AIR runtime supplies the activity.
package com.adobe.fre;

import android.app.Activity;

public abstract class FREContext {
    public abstract Activity getActivity();
}
