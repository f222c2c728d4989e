package com.ixnovio.platform.helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signatures.
 */
public class SigHelper {

	/**
	 * @return the lower-case hex MD5 digest of the bytes
	 */
	public static String MD5(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
