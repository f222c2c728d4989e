package com.ixnovio.platform.helper;

/**
 * Compares dotted version names such as "3.9.16".
 */
public class VersionHelper {

	/**
	 * @return 0 when both versions are equal, -1 when version is newer than key, 1 when it is older
	 */
	public static int compareKey(String version, String key) {
		String[] a = version.split("\\.");
		String[] b = key.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parse(a[i]) : 0;
			int y = i < b.length ? parse(b[i]) : 0;
			if (x != y) {
				return x > y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String part) {
		String digits = part.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
