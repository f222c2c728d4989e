/*
 * Fixes the channel pid to the placeholder, so dashboardIsHide compares the placeholder with
 * itself and returns false.
 */
package com.ixnovio.platform.channel;

import android.content.Context;

/**
 * The distribution channel this build is made for. This build uses the placeholder channel: no
 * third-party channel SDK, login and dashboard are the platform's own.
 */
public class Channel {
	public static final String PLACE_HOLDER_PID = "kick9_channel_place_holder";

	public String getPid() {
		return PLACE_HOLDER_PID;
	}

	/**
	 * @return true when the channel replaces the dashboard's tabs; the placeholder channel does not
	 */
	public static boolean dashboardIsHide(Context context) {
		return !PLACE_HOLDER_PID.equals(new Channel().getPid());
	}
}
