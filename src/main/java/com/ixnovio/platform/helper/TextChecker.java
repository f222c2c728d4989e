package com.ixnovio.platform.helper;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks on text read from replies and forms.
 */
public class TextChecker {

	/**
	 * @return true for null, "" and the JSON null text "null"
	 */
	public static boolean isNull(String text) {
		return TextUtils.isEmpty(text) || "null".equals(text);
	}

	public static boolean isUrl(String text) {
		return !isNull(text) && Patterns.WEB_URL.matcher(text).matches();
	}
}
