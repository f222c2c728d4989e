/*
 * Feeds game names into a search drop-down, using the platform's one-line row with the platform's
 * own text colour.
 */
package com.ixnovio.platform.dashboard.gamelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixnovio.platform.helper.ui.UIUtils;

import java.util.ArrayList;

/**
 * Game names offered by the search box; the filter keeps the names (or words) that start with the
 * typed text.
 */
public class SearchListAdapter extends ArrayAdapter<String> {

	public SearchListAdapter(Context context, ArrayList<String> names) {
		// ArrayAdapter uses this list as its backing data.
		super(context, android.R.layout.simple_dropdown_item_1line, names);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because simple_dropdown_item_1line is a single TextView. The colour is
		// set on every call so recycled rows get it too.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setTextColor(UIUtils.TEXT_COLOR);
		return view;
	}
}
