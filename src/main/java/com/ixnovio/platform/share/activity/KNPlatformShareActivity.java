package com.ixnovio.platform.share.activity;

import android.app.Activity;

/**
 * Runs one Facebook share, game request, app invite or score post, chosen by the "type" extra,
 * and reports to the listener that Share holds.
 */
public class KNPlatformShareActivity extends Activity {
}
