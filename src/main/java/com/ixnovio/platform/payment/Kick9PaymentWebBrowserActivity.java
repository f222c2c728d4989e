package com.ixnovio.platform.payment;

import android.app.Activity;

/**
 * The payment page of a direct charge, at the "url" extra. It reports the result to
 * Charge.listener.
 */
public class Kick9PaymentWebBrowserActivity extends Activity {
}
