package com.ixnovio.platform.dashboard.toolset;

import android.os.Handler;
import android.view.View;

import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.dashboard.DashboardListView;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.Constants;

import org.json.JSONObject;

/**
 * The dashboard's toolset tab: the tools the server offers. "videorecord" starts the screen
 * recorder, "compressbitmap" the picture compressor.
 */
public class ToolSetView extends DashboardListView {

	public ToolSetView(KNPlatformDashboardActivity activity, Handler handler) {
		super(activity, handler, Constants.TOOL_SET_PATH);
	}

	@Override
	protected void addRow(JSONObject item) {
		final String tag = item.optString("tag");
		addRow(item.optString("icon"), item.optString("name"), null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("videorecord".equals(tag)) {
					Dashboard.startScreenRecording();
				} else if ("compressbitmap".equals(tag)) {
					LocalImgsDialog dialog = new LocalImgsDialog(activity);
					dialog.setInstance(dialog);
					dialog.showDialog();
				}
			}
		});
	}
}
