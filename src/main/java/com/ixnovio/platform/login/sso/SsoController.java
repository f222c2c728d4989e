/*
 * Reads the sign-on accounts that ISsoService writes and hands them to a listener; getStoreFile is
 * the one path that both classes use.
 */
package com.ixnovio.platform.login.sso;

import android.app.Activity;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import java.util.List;

/**
 * Finds the single sign-on accounts stored on this device.
 */
public class SsoController {
	private static SsoController instance;

	public interface OnSsoTokenCompleteListener {
		void onComplete(List<SsoModel> models);
	}

	private SsoController() {
	}

	public static synchronized SsoController getInstance() {
		if (instance == null) {
			instance = new SsoController();
		}
		return instance;
	}

	/**
	 * Reads the accounts that platform apps stored in the shared file "sso" of the platform's
	 * folder on external storage, one "uid###login_token###nickname" a line.
	 */
	public void querySsoToken(Activity activity, OnSsoTokenCompleteListener listener) {
		List<SsoModel> models = new ArrayList<SsoModel>();
		File file = getStoreFile();
		// With no file, or a read error, the listener still gets a list, either empty or holding
		// the lines read so far.
		if (file.exists()) {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
				String line;
				while ((line = in.readLine()) != null) {
					String[] parts = line.split("###");
					// Lines that don't split into exactly three parts are skipped. split drops
					// trailing empty strings, so "12###abc###", which has an empty nickname, gives
					// two parts and is skipped too.
					if (parts.length == 3) {
						models.add(new SsoModel(parts[0], parts[1], parts[2]));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The listener is called on the caller's thread before this method returns.
		listener.onComplete(models);
	}

	static File getStoreFile() {
		return new File(new File(Environment.getExternalStorageDirectory(), "com.ixnovio.platform"), "sso");
	}
}
