/*
 * Builds the community tab on the shared dashboard list. A fixed chat-room entry is put in the
 * header, then each server item becomes a row whose tap hands its url to the dashboard activity's
 * forum view.
 */
package com.ixnovio.platform.dashboard.community;

import android.os.Handler;
import android.view.View;

import com.ixnovio.platform.dashboard.DashboardListView;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.resource.KNPlatformResource;

import org.json.JSONObject;

/**
 * The dashboard's community tab: the chat room, then the communities; tapping one opens its page
 * in the forum view.
 */
public class CommunityView extends DashboardListView {

	public CommunityView(KNPlatformDashboardActivity activity, Handler handler) {
		super(activity, handler, Constants.GET_COMMUNITY);
	}

	@Override
	public void createView() {
		// The base createView() has to run first so that header exists before the chat row is
		// added to it.
		super.createView();
		// This row has no icon and no description, only the localized chat-room title.
		header.addView(row(null, KNPlatformResource.getInstance().getString(activity, "k9_community_chat_room"), null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.setToChatView();
					}
				}));
	}

	@Override
	protected void addRow(JSONObject item) {
		// Read once when the row is built, and kept final so the click listener can capture it.
		final String url = item.optString("url");
		addRow(item.optString("icon"), item.optString("name"), item.optString("des"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setToForumView(url);
			}
		});
	}
}
