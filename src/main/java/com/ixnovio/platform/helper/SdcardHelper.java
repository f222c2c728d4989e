package com.ixnovio.platform.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small values kept on external storage, where they outlive a reinstall: the one-click (weak)
 * account as "account###password" and the debug log switch.
 */
public class SdcardHelper {
	private static final String WEAK_ACCOUNT = "weak_account";
	private static final String DEBUG_STATE = "debug";

	private static File file(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "com.ixnovio.platform");
		dir.mkdirs();
		return new File(dir, name);
	}

	private static String read(String name) {
		File f = file(name);
		if (!f.exists())
			return null;
		byte[] data = new byte[(int) f.length()];
		try (FileInputStream in = new FileInputStream(f)) {
			int n = in.read(data);
			return new String(data, 0, Math.max(n, 0), "UTF-8").trim();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String loadWeakAccount(Context context) {
		return read(WEAK_ACCOUNT);
	}

	public static void saveWeakAccount(Context context, String account, String pwd) {
		try (FileOutputStream out = new FileOutputStream(file(WEAK_ACCOUNT))) {
			out.write((account + "###" + pwd).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void removeWeakAccount(Context context) {
		file(WEAK_ACCOUNT).delete();
	}

	/**
	 * @return the debug switch ("0" off, "1" on), or null when none is stored
	 */
	public static String loadDebugState(Context context) {
		return read(DEBUG_STATE);
	}
}
