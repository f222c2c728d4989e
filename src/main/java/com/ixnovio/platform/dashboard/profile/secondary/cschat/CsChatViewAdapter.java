/*
 * Lists chat messages from a TreeMap it shares with its caller. Each getView call builds a fresh
 * row: a grey line with sender and time, then a text bubble or a picture. A picture uses its local
 * bitmap when present; otherwise it is fetched by URL through Volley's ImageLoader, backed by the
 * shared LruImageCache.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Shows the shared message map in ascending id order: the user's own messages on the right, CS
 * messages on the left, each with its sender and time above the text or picture.
 */
public class CsChatViewAdapter extends BaseAdapter {
    private KNPlatformDashboardActivity activity;
    /**
     * The caller's map itself, not a copy, so entries the caller adds or replaces show up in
     * getCount and getView.
     */
    private TreeMap<Integer, CsChatModel> models;
    private ImageLoader loader;
    private float scale;

    public CsChatViewAdapter(KNPlatformDashboardActivity activity, TreeMap<Integer, CsChatModel> models) {
        this.activity = activity;
        this.models = models;
        // The same orientation rule for scale as the edit dialogs.
        this.scale = activity.isLandscape() ? activity.getHeightScale() : activity.getWidthScale();
        this.loader = new ImageLoader(VolleyQueue.get(activity.getApplicationContext()), LruImageCache.getInstance());
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public CsChatModel getItem(int position) {
        // Positions follow ascending key order, so position 0 is the lowest id; each call copies
        // the map's values into a new list.
        return new ArrayList<CsChatModel>(models.values()).get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the message id at that position.
        return new ArrayList<Integer>(models.keySet()).get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built on every call; convertView is not reused.
        CsChatModel model = getItem(position);
        int padding = (int) (16 * scale);

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        // CS messages (msgType true) sit on the left and the user's own on the right.
        row.setGravity(model.getMsgType() ? Gravity.LEFT : Gravity.RIGHT);
        row.setPadding(padding, 0, padding, 0);

        TextView title = new TextView(activity);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.NEW_TEXT_SIZE_20 * scale));
        title.setTextColor(Color.GRAY);
        title.setText(model.getName() + "  " + formatDate(model.getDate()));
        row.addView(title);

        if (model.isImage()) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            image.setMaxWidth((int) (300 * scale));
            image.setMaxHeight((int) (300 * scale));
            // A local bitmap takes priority over the URL, so a picture held in memory shows
            // without a download.
            if (model.getBitmap() != null) {
                image.setImageBitmap(model.getBitmap());
            } else if (!TextUtils.isEmpty(model.getText())) {
                // Default and error resource 0 mean no placeholder shows while loading or after a
                // failure.
                loader.get(model.getText(), ImageLoader.getImageListener(image, 0, 0));
            }
            row.addView(image);
        } else {
            TextView text = new TextView(activity);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (UIUtils.NEW_TEXT_SIZE_24 * scale));
            text.setTextColor(Color.BLACK);
            // CS bubbles are white and the user's are light green.
            text.setBackgroundColor(model.getMsgType() ? Color.WHITE : 0xFFC8F0B4);
            text.setPadding(padding, padding / 2, padding, padding / 2);
            text.setText(model.getText());
            row.addView(text);
        }
        return row;
    }

    /**
     * Dates are milliseconds since the epoch; anything else is shown as it is.
     */
    private String formatDate(String date) {
        try {
            // Formats in the device's default time zone; "0" shows as 01/01/1970 00:00 in UTC.
            return new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).format(new Date(Long.parseLong(date)));
        } catch (NumberFormatException e) {
            // Long.parseLong(null) also throws NumberFormatException, so a null date shows as
            // empty text.
            return date == null ? "" : date;
        }
    }
}
