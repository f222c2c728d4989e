/*
 * Renders each MessageModel as a fixed-size row with a title (bold when unread), a date, a
 * one-line preview and an icon, and opens the message's detail screen on tap. Row views are built
 * in code once and recycled through a ViewHolder kept in the view's tag, so all per-item state is
 * set again on every getView call. A tap also passes the message id to the activity's message view
 * before forwarding to a new detail view.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends ArrayAdapter<MessageModel> {

	private KNPlatformDashboardActivity activity;
	private Handler handler;
	
	private int width;
	private float scale_w;
	private float scale_h;
	private boolean isLandscape;
	private boolean isHome;
	
	/**
	 * Resource id 0 is passed because getView builds every row itself and never inflates a layout.
	 */
	public MessageAdapter(KNPlatformDashboardActivity context, Handler handler, List<MessageModel> models
			, boolean isLandscape, boolean isHome) {
		super(context, 0, models);
		
		this.activity = context;
		this.handler = handler;
		
		this.width = activity.getContentWidth();
		this.scale_w = activity.getWidthScale();
		this.scale_h = activity.getHeightScale();
		this.isLandscape = isLandscape;
		this.isHome = isHome;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final MessageModel model = getItem(position);
		// Only a fresh row builds the view tree; recycled rows reuse the holder stored in their
		// tag.
		if (convertView == null) {
			// Landscape rows are wider: with scale_w of 1.0 a row is 897 px wide in landscape and
			// 623 px in portrait. Portrait row height is scaled by scale_w.
			int itemWidth = isLandscape ? (int) (897 * scale_w) : (int) (623 * scale_w);
	        int itemHeight = isLandscape ? (int) (113 * scale_h) : (int) (113 * scale_w);
	        
	        // Icon size and margins use scale_h in both orientations.
	        int icon_w = (int) (28 * scale_h);
			int icon_h = (int) (30 * scale_h);
			
			// Text sizes are in pixels, scaled by the height factor in landscape and the width
			// factor in portrait.
			int word_px = (int) (UIUtils.SMALL_TEXT_SIZE * (isLandscape ? scale_h : scale_w));
			
			holder = new ViewHolder();
			RelativeLayout itemView = new RelativeLayout(activity);
			AbsListView.LayoutParams convertViewParams = new AbsListView.LayoutParams(
		            itemWidth, itemHeight);
			itemView.setLayoutParams(convertViewParams);
			RelativeLayout listItem = new RelativeLayout(activity);
			listItem.setBackgroundResource(
					KNPlatformResource.getInstance()
					.getDrawableResourceId(activity, "new_k9_dashboard_sys_msg_unread_bg"));
			RelativeLayout.LayoutParams listItemParams = new RelativeLayout.LayoutParams(
					itemWidth, itemHeight);
			listItemParams.leftMargin = 0;
			listItemParams.topMargin = 0;
			listItem.setLayoutParams(listItemParams);
			holder.listItem = listItem;
			
	        LinearLayout itembg = new LinearLayout(activity);
	        itembg.setOrientation(LinearLayout.VERTICAL);
	        RelativeLayout.LayoutParams itembgParams = new RelativeLayout.LayoutParams(
	        		itemWidth, itemHeight);
	        itembgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        itembgParams.addRule(RelativeLayout.CENTER_VERTICAL);
			listItem.addView(itembg, itembgParams);
	        
	        ImageView mailIcon = new ImageView(activity);
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
					icon_w, icon_h);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			iconParams.rightMargin = (int) (27 * scale_h);
			iconParams.bottomMargin = (int) (21 * scale_h);
			listItem.addView(mailIcon, iconParams);
			holder.icon = mailIcon;
	        
	        TextView title = new TextView(activity);
	        title.setGravity(Gravity.CENTER_VERTICAL);
	        title.setTextSize(TypedValue.COMPLEX_UNIT_PX , word_px);
	        title.setSingleLine(true);
	        title.setTextColor(UIUtils.BG_WHITE);
	        title.setMaxWidth(isLandscape ? (int) (411 * scale_w) : (int) (360 * scale_w));
	        LinearLayout.LayoutParams params = 
		            new LinearLayout.LayoutParams(
		            LayoutParams.WRAP_CONTENT,
		            isLandscape ? (int) (45 * scale_h) : (int) (45 * scale_w));
	        params.leftMargin = (int) (23 * scale_w);
	        params.topMargin = (int) (7 * scale_h);
	        itembg.addView(title, params);
	        holder.title = title;
	        
	        TextView date = new TextView(activity);
	        date.setGravity(Gravity.CENTER_VERTICAL);
	        date.setTextSize(TypedValue.COMPLEX_UNIT_PX , 
	        		(int) (UIUtils.MINIMUM_TEXT_SIZE * (isLandscape ? scale_h : scale_w)));
	        date.setSingleLine(true);
	        date.setTextColor(UIUtils.BINNER_NOTE_TIME_COLOR);
	        date.setMaxWidth(isLandscape ? (int) (245 * scale_w) : (int) (205 * scale_w));
	        LinearLayout.LayoutParams dateParams = 
		            new LinearLayout.LayoutParams(
		            LayoutParams.WRAP_CONTENT,
		            LayoutParams.WRAP_CONTENT);
	        dateParams.leftMargin = (int) (23 * scale_w);
	        dateParams.topMargin = 0;
	        itembg.addView(date, dateParams);
	        holder.date = date;
	        
	        TextView content = new TextView(activity);
	        content.setGravity(Gravity.TOP);
	        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
	        		(int) (UIUtils.NEW_TEXT_SIZE_20 * (isLandscape? scale_h : scale_w)));
	        content.setSingleLine(true);
	        content.setMaxWidth(isLandscape ? (int) (769 * scale_w) : (int) (490 * scale_w));
	        content.setEllipsize(TruncateAt.END);
	        content.setTextColor(UIUtils.TXT_COLOR_HINT_GREY);
	        LinearLayout.LayoutParams contentParams = 
		            new LinearLayout.LayoutParams(
		            LayoutParams.WRAP_CONTENT,
		            isLandscape ? (int) (45 * scale_h) : (int) (45 * scale_w));
	        contentParams.leftMargin = (int) (23 * scale_w);
	        contentParams.topMargin = 0;
	        itembg.addView(content, contentParams);
	        holder.content = content;
	        
	        if (model.getIsRead()) {
	        	listItem.setBackgroundResource(
						KNPlatformResource.getInstance()
						.getDrawableResourceId(activity, "new_k9_dashboard_sys_msg_read_bg"));
			} else {
				listItem.setBackgroundResource(
						KNPlatformResource.getInstance()
						.getDrawableResourceId(activity, "new_k9_dashboard_sys_msg_unread_bg"));
			}
	        
	        itemView.addView(listItem);
	        convertView = itemView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The background is reset on each call because a recycled row may have shown an item with
		// the other read state; both states use the same icon.
		if (model.getIsRead()) {
			holder.listItem.setBackgroundResource(
					KNPlatformResource.getInstance()
					.getDrawableResourceId(activity, "new_k9_dashboard_sys_msg_read_bg"));
			holder.icon.setImageResource(
					KNPlatformResource.getInstance()
					.getDrawableResourceId(activity, "new_k9_dashboard_item_option"));
		} else {
			holder.listItem.setBackgroundResource(
					KNPlatformResource.getInstance()
					.getDrawableResourceId(activity, "new_k9_dashboard_sys_msg_unread_bg"));
			holder.icon.setImageResource(
					KNPlatformResource.getInstance()
					.getDrawableResourceId(activity, "new_k9_dashboard_item_option"));
		}
		
		// Unread titles are bolded over their whole length with a span. Read titles get plain
		// text, which also drops any span left by a recycled row. The span path needs a non-null
		// title, since SpannableString is built from it.
		if (model.getIsRead()) {
			holder.title.setText(model.getTitle());
		} else {
			String text = model.getTitle();
	        Spannable sp = new SpannableString(text);
	        sp.setSpan(new StyleSpan(Typeface.BOLD),
	                0, text.length(),
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.title.setText(sp);
			
		}
		
		// Empty or null content is cleared explicitly so a recycled row never keeps the previous
		// item's preview.
		if (!TextUtils.isEmpty(model.getContent())) {
			holder.content.setText(model.getContent());
		} else {
			holder.content.setText("");
		}
		
		// The date string holds seconds since the epoch and is turned into milliseconds, so "60"
		// becomes 60000 ms. A non-numeric value makes Long.valueOf throw NumberFormatException.
		// The formatter uses the device's default time zone.
		Date date = new Date(Long.valueOf(model.getDate()) * 1000);
		holder.date.setText(new SimpleDateFormat("MM/dd/yyyy").format(date));

		// The listener is set again on every call so it captures this position's model rather than
		// the one the row was first built for.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new detail view for this message id, carrying isHome through
				// to it.
				MessageDetailView detailView = new MessageDetailView(activity, handler, model.getId(), isHome);
				detailView.createView();
				
				// Marked while the list is on screen, so its rows are laid out again when it is back.
				activity.messageView.updateView(model.getId());
				activity.forward(detailView.getFrameBound());
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the per-row views so a recycled row can be rebound without searching its children.
	 */
	static class ViewHolder {
		public RelativeLayout listItem;
        public ImageView icon;
        public TextView title;
        public TextView date;
        public TextView content;
    }
}
