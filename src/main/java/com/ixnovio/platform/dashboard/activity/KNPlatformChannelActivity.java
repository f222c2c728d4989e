package com.ixnovio.platform.dashboard.activity;

import android.app.Activity;

/**
 * Screen of a third-party channel's own payment; the platform binds billing while it lives.
 */
public class KNPlatformChannelActivity extends Activity {
}
