/*
 * Fills the chat room page by turning each JSON message from the chat domain into a row of the
 * shared dashboard list.
 */
package com.ixnovio.platform.dashboard.chat;

import android.os.Handler;

import com.ixnovio.platform.dashboard.DashboardListView;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.Constants;

import org.json.JSONObject;

/**
 * The dashboard's chat room page, under the community tab: the room's messages, each with its
 * sender's avatar and nickname.
 */
public class ChatView extends DashboardListView {

	public ChatView(KNPlatformDashboardActivity activity, Handler handler) {
		super(activity, handler, Constants.GET_CHAT_MESSAGE);
	}

	@Override
	protected String domain() {
		return Constants.CHAT_DOMAIN;
	}

	@Override
	protected void addRow(JSONObject item) {
		// optString turns missing keys into empty strings, and the null listener leaves chat rows
		// with no tap action.
		addRow(item.optString("avatar"), item.optString("nickname"), item.optString("content"), null);
	}
}
