/*
 * Keeps the shared sign-on store up to date. share() passes an account to this service as intent
 * extras. onStartCommand then rewrites the whole store file with every line except those of that
 * uid, and adds the new line when a token is given. Requests run one at a time in onStartCommand
 * and are not redelivered if the process stops.
 */
package com.ixnovio.platform.login.sso;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixnovio.platform.helper.KLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Service through which platform apps on one device share their single sign-on accounts.
 * KNPlatform.init starts it; a login hands it this app's account and a logout takes it back.
 */
public class ISsoService extends Service {
	private static final String TAG = "ISsoService";

	/**
	 * Keeps this account in the shared store that SsoController reads, in place of any line of
	 * the same uid, or only drops that line when loginToken is null.
	 */
	public static void share(Context context, String uid, String loginToken, String nickname) {
		// A null or empty uid starts nothing, so the store is left unchanged.
		if (!TextUtils.isEmpty(uid)) {
			context.startService(new Intent(context, ISsoService.class).putExtra("uid", uid)
					.putExtra("login_token", loginToken).putExtra("nickname", nickname));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("uid")) {
			String uid = intent.getStringExtra("uid");
			String loginToken = intent.getStringExtra("login_token");
			File file = SsoController.getStoreFile();
			try {
				StringBuilder lines = new StringBuilder();
				if (file.exists()) {
					try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
						String line;
						while ((line = in.readLine()) != null) {
							// Lines are matched on the uid followed by the separator, so uid 12
							// removes "12###..." but keeps "123###...".
							if (!line.startsWith(uid + "###")) {
								lines.append(line).append('\n');
							}
						}
					}
				}
				// A null token means the uid's line is only removed. A null nickname is written as
				// the text null.
				if (loginToken != null) {
					lines.append(uid).append("###").append(loginToken).append("###")
							.append(intent.getStringExtra("nickname")).append('\n');
				}
				// The platform folder may not exist yet, and the file is written over rather than
				// appended to.
				file.getParentFile().mkdirs();
				try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
					out.write(lines.toString());
				}
			} catch (IOException e) {
				KLog.e(TAG, e.toString());
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
