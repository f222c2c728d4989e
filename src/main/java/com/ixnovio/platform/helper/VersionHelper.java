package com.ixnovio.platform.helper;

/**
 * Compares dotted version names such as "3.9.16".
 */
public class VersionHelper {

	/**
	 * @return 0 when both versions are equal, -1 when version is newer than key, 1 when it is older
	 */
	public static int compareKey(String version, String key) {
		String[] versionParts = version.split("\\.");
		String[] keyParts = key.split("\\.");
		for (int i = 0; i < Math.max(versionParts.length, keyParts.length); i++) {
			int versionNumber = i < versionParts.length ? parse(versionParts[i]) : 0;
			int keyNumber = i < keyParts.length ? parse(keyParts[i]) : 0;
			if (versionNumber != keyNumber) {
				return versionNumber > keyNumber ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String part) {
		String digits = part.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
