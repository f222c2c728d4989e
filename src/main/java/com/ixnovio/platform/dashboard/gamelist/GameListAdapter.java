/*
 * Builds each row of a game list entirely in code: a rounded icon, the app name, a three-line
 * description and a button, inside a rounded horizontal strip. Row sizes are worked out from the
 * dashboard activity's content width and scale factors, with the landscape flag choosing which
 * scale applies. Each bind checks whether an activity answers the game's custom intent action; if
 * one does, the button opens the game, otherwise it calls AppHelper.launchGooglePlayStore with the
 * app id. Tapping anywhere else on the row builds a GameDetailView and forwards it through the
 * activity. Icons load through a Volley ImageLoader, with a default icon shown until the load
 * answers.
 */
package com.ixnovio.platform.dashboard.gamelist;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.secondary.GameDetailView;
import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.RoundImageView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.List;

public class GameListAdapter extends BaseAdapter {

    /**
     * The hosting dashboard activity; it supplies sizes, resources and the package manager, and
     * forward() shows the detail view.
     */
    private KNPlatformDashboardActivity activity;
    private List<GameListModel> models;
    /**
     * Content size and scale factors are read from the activity once, in the constructor, and
     * reused for every row built afterwards.
     */
    private int width_, height_;
    private float scale_w, scale_h;
    private boolean isLandscape;

    private Handler handler;
    private ImageLoader loader;

    /**
     * Tag for the KLog line written when a row is tapped.
     */
    private static final String TAG = "CNGameListAdapter";

    public GameListAdapter(KNPlatformDashboardActivity activity, Handler handler, List<GameListModel> models, boolean isLandscape, float scale_w, float scale_h) {
        this.activity = activity;
        this.handler = handler;
        this.models = models;

        width_ = activity.getContentWidth();
        height_ = activity.getContentHeight();
        this.scale_w = activity.getWidthScale();
        this.scale_h = activity.getHeightScale();
        this.isLandscape = isLandscape;

        // Adapters share the one request queue, and decoded images go to the shared
        // LruImageCache instance, so icons already fetched elsewhere are served from memory.
        RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity().getApplicationContext());
        loader = new ImageLoader(mQueue, LruImageCache.getInstance());
    }

    /**
     * Child views of one row, stored as the row's tag so a recycled row can be rebound without
     * searching its hierarchy.
     */
    static class ViewHolder {
        RoundImageView gameIcon;
        TextView appName;
        TextView appInfo;
        TextView runButton;

        RatingBar ratingBar;
        ImageLoader loader;
    }

    /**
     * Shared by all getView calls, but each call assigns it before reading it, so it only ever
     * refers to the row being bound.
     */
    ViewHolder holder = null;

    @Override
    public int getCount() {
        // The list is held by reference, so this count follows whatever the caller's list holds at
        // the moment.
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GameListModel model = models.get(position);

        // A recycled row brings its ViewHolder back from the tag set when the row was first built.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }

        // Builds a row only when no recycled one is offered. Sizes are design units multiplied by
        // a scale: landscape mostly scales vertical sizes by scale_h, portrait uses scale_w. For
        // example, in portrait with scale_w 1.5, item_height is 270, the icon is 195 square, and
        // its container is (int)(60 + 195) = 255 square.
        if (convertView == null) {
            holder = new ViewHolder();
            int item_width = 0, item_height = 0;
            int ic_w = 0, ic_h = 0, icon_w, icon_h;
            int run_w, run_h, text_w, text_h, text_size_0, text_size_1;
            int item_gap_w = 0;
            float item_rd = 0;

            // Landscape leaves a 40-unit strip beside each row; portrait rows use the full content
            // width. With width_ 1280 and scale_w 1.0, a landscape row is 1240 wide.
            item_gap_w = isLandscape ? (int) (40.0f * scale_w) : 0;

            item_width = width_ - item_gap_w;
            item_height = isLandscape ? (int) (180.0f * scale_h) : (int) (180.f * scale_w);
            icon_w = isLandscape ? (int) (130.0f * scale_h) : (int) (130.0f * scale_w);
            icon_h = isLandscape ? (int) (130.0f * scale_h) : (int) (130.0f * scale_w);
            // The icon container is square and 40 scaled units larger than the icon, which leaves
            // room for the icon's 25-unit left margin.
            ic_w = isLandscape ? (int) (40.0f * scale_h + icon_w) : (int) (40.0f * scale_w + icon_h);
            ic_h = ic_w;
            run_w = isLandscape ? (int) (162.0f * scale_w) : (int) (122.0f * scale_w);
            run_h = isLandscape ? (int) (60.0f * scale_h) : (int) (60.0f * scale_h);
            text_w = isLandscape ? (int) (465.0f * scale_w) : (int) (241.0f * scale_w);
            text_h = isLandscape ? (int) (155.0f * scale_h) : (int) (216.0f * scale_w);
            text_size_0 = isLandscape ? (int) (24.0f * scale_h) : (int) (24.0f * scale_w);
            text_size_1 = isLandscape ? (int) (18.0f * scale_h) : (int) (18.0f * scale_w);
            item_rd = isLandscape ? 5.0f * scale_h : 5.0f * scale_w;

            holder.loader = loader;

            RelativeLayout item_parent = new RelativeLayout(activity);
            AbsListView.LayoutParams item_parent_p = new AbsListView.LayoutParams(item_width, item_height);
            item_parent.setLayoutParams(item_parent_p);
            item_parent.setBackgroundColor(Color.TRANSPARENT);

            // The strip fills the row's width and matches its height, and is centered vertically
            // inside the transparent parent.
            RelativeLayout.LayoutParams child_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, item_height);
            child_p.addRule(RelativeLayout.CENTER_VERTICAL);

            LinearLayout view_container = new LinearLayout(activity);
            view_container.setGravity(android.view.Gravity.CENTER_VERTICAL);
            view_container.setOrientation(LinearLayout.HORIZONTAL);
            view_container.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, item_rd, 0, 0, 1));

            RelativeLayout gameIconContainer = new RelativeLayout(activity);
            RelativeLayout.LayoutParams gameIcon_container_p = new RelativeLayout.LayoutParams(ic_w, ic_h);
            gameIcon_container_p.addRule(RelativeLayout.CENTER_VERTICAL);
            gameIconContainer.setLayoutParams(gameIcon_container_p);
            gameIconContainer.setBackgroundColor(Color.TRANSPARENT);

            RoundImageView gameIcon = new RoundImageView(this.activity);
            // Icon corner radius follows the same orientation rule as the other sizes: 10 units
            // times scale_h in landscape, times scale_w in portrait.
            int bRadius = isLandscape ? (int) (10 * scale_h) : (int) (10 * scale_w);
            gameIcon.setBorderRadius(bRadius);
            gameIcon.setType(1);
            RelativeLayout.LayoutParams gameIcon_p = new RelativeLayout.LayoutParams(icon_w, icon_h);
            gameIcon_p.addRule(RelativeLayout.CENTER_VERTICAL);
            gameIcon_p.leftMargin = isLandscape ? (int) (25 * scale_h) : (int) (25 * scale_w);
            holder.gameIcon = gameIcon;
            gameIconContainer.addView(gameIcon, gameIcon_p);


            LinearLayout textContainer = new LinearLayout(activity);
            textContainer.setId(10010);
            LinearLayout.LayoutParams textContainerParams = new LinearLayout.LayoutParams(text_w, text_h);
            textContainerParams.topMargin = isLandscape ? (int) (20 * scale_h) : (int) (35 * scale_w);
            textContainerParams.leftMargin = isLandscape ? (int) (20 * scale_w) : (int) (30 * scale_h);
            textContainer.setLayoutParams(textContainerParams);
            textContainer.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams textView_p = new LinearLayout.LayoutParams(text_w, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView appName = new TextView(this.activity);
            appName.setLayoutParams(textView_p);
            appName.setGravity(Gravity.LEFT);
            appName.setTextColor(Color.WHITE);
            // In landscape the name uses text_size_0; in portrait it uses 24 units times scale_h.
            appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? text_size_0 : 24.0f * scale_h);
            appName.setBackgroundColor(Color.TRANSPARENT);
            holder.appName = appName;
            textContainer.addView(appName);

            LinearLayout.LayoutParams textView_p_1 = new LinearLayout.LayoutParams(text_w, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView_p_1.topMargin = isLandscape ? (int) (8 * scale_h) : (int) (8 * scale_w);
            TextView appInfo = new TextView(this.activity);
            appInfo.setLayoutParams(textView_p_1);
            appInfo.setGravity(Gravity.LEFT | Gravity.TOP);
            appInfo.setBackgroundColor(Color.TRANSPARENT);
            appInfo.setTextColor(UIUtils.TXT_COLOR_HINT_GREY);
            appInfo.setLineSpacing(1.2f, 1.1f);
            // Exactly three lines are reserved, and longer descriptions are cut with an ellipsis
            // at the end.
            appInfo.setLines(3);
            appInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape ? (int) (UIUtils.NEW_TEXT_SIZE_19 * scale_h) : (int) (UIUtils.NEW_TEXT_SIZE_19 * scale_h));
            appInfo.setEllipsize(TextUtils.TruncateAt.END);
            textContainer.addView(appInfo);
            holder.appInfo = appInfo;

            LinearLayout.LayoutParams run_p = new LinearLayout.LayoutParams(run_w, run_h);
            run_p.leftMargin = isLandscape ? (int) (45 * scale_w) : (int) (30 * scale_w);
            TextView runButton = new TextView(this.activity);
            runButton.setLayoutParams(run_p);
            // On screens scaled above 1.0 the button uses the larger text size constant. For
            // example, a landscape scale_h of 1.2 gives NEW_TEXT_SIZE_28 * 1.2 pixels, while 0.9
            // gives NEW_TEXT_SIZE_24 * 0.9.
            if (isLandscape) {
                if (scale_h > 1.0f)
                    runButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_28 * scale_h);
                else
                    runButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_24 * scale_h);
            } else {
                if (scale_w > 1.0f)
                    runButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_28 * scale_w);
                else
                    runButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_24 * scale_w);
            }
            // The same scale threshold picks the outline width of the green rounded border: 2
            // above 1.0, otherwise 1.
            if (isLandscape) {
                if (scale_h > 1.0f) {
                    runButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, 2));
                } else {
                    runButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, 1));
                }
            } else {
                if (scale_w > 1.0f) {
                    runButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, 2));
                } else {
                    runButton.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 10, Color.TRANSPARENT, UIUtils.EDIT_TXT_COLOR_GREEN, 1));
                }
            }
            runButton.setTextColor(Color.WHITE);
            runButton.setGravity(Gravity.CENTER);
            TextPaint tp = runButton.getPaint();
            tp.setFakeBoldText(true);
            // The install label is only a starting value; every bind below sets the label again to
            // match the installed state.
            runButton.setText(KNPlatformResource.getInstance().getString(this.activity, "k9_gamelist_app_install"));

            holder.runButton = runButton;

            view_container.addView(gameIconContainer);
            view_container.addView(textContainer);
            // Children are added in order icon, text, button, which is their left-to-right order
            // in the horizontal strip.
            view_container.addView(runButton, run_p);
            item_parent.addView(view_container, child_p);
            // The new row becomes convertView, so the binding code below treats fresh and recycled
            // rows alike.
            convertView = item_parent;
            convertView.setTag(holder);
        }

        // Binding runs on every call, so each text and click listener must be set here; a recycled
        // row would otherwise keep the previous game's values.
        holder.appName.setText(model.getAppName());
        final Intent intent = new Intent();
        // The game counts as installed when some activity declares the action "com.ixnovio.k" plus
        // the app id with the default category. For example, app id "42" gives the action
        // "com.ixnovio.k42".
        intent.setAction(("com.ixnovio.k" + model.getAppId()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        // No matching activity: the button shows the install label, logs an install click event
        // and passes the app id to the store helper.
        if (resolveInfos.size() == 0) {
            TextPaint tp = holder.runButton.getPaint();
            tp.setFakeBoldText(true);
            holder.runButton.setText(KNPlatformResource.getInstance().getString(activity, "k9_gamelist_app_install"));
            holder.runButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalytics.onEvent(activity, "new_gamelist_install_click", null);
                    AppHelper.launchGooglePlayStore(activity, model.getAppId());
                }
            });
        } else {
            // A matching activity exists: the button is reset to the open label with white,
            // centered, bold text.
            TextPaint tp = holder.runButton.getPaint();
            tp.setFakeBoldText(true);
            holder.runButton.setTextColor(Color.WHITE);
            holder.runButton.setGravity(Gravity.CENTER);
            holder.runButton.setText(KNPlatformResource.getInstance().getString(activity, "k9_gamelist_app_open"));
            holder.runButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalytics.onEvent(activity, "new_gamelist_open_click", null);
                    Context context = activity;
                    // The intent was resolved at bind time, so the activity can be gone by the
                    // time of the tap; ActivityNotFoundException then leads to a long toast
                    // instead of a crash.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, KNPlatformResource.getInstance().getString(context, "k9_gamelist_failed_to_start_activity"), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }
            });
        }

        holder.appInfo.setText(model.getDes());

        // The icon view's tag is set to the URL requested below, replacing any URL left from an
        // earlier bind of this row.
        holder.gameIcon.setTag(model.getUrl());
        CustomImageListener listener = new CustomImageListener(holder.gameIcon,
                KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_game_list_default_icon"),
                KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_game_list_default_icon"),
                2);

        // The default icon is set before the request so a recycled row does not keep showing the
        // previous game's icon while the new one loads.
        holder.gameIcon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_game_list_default_icon")));
        // Volley's ImageLoader answers at once from the cache when it has the image; otherwise the
        // listener is called when the network response arrives.
        holder.loader.get(model.getUrl(), listener);

        // The row's own click opens the game's detail page. createView() must run before
        // getFrameBound() is passed to the activity's forward().
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.d(TAG, "appid: " + model.getAppId() + "====" + model.getAppName());
                FirebaseAnalytics.onEvent(activity, "new_gamelist_item_click", null);
                String appid = model.getAppId();
                GameDetailView gameDetailView = new GameDetailView(activity, handler, appid);
                gameDetailView.createView();
                activity.forward(gameDetailView.getFrameBound());
            }
        });

        return convertView;
    }


    /**
     * Builds a read-only RatingBar whose star graphics come from a single star bitmap, with the
     * bar five star-widths wide.
     */
    private RatingBar createRatingBar(int rate) {
        RatingBar rating = new RatingBar(activity);
        // RatingBar finds its layers by these three ids, so they must line up with the pieces
        // built below: background, then secondary progress, then progress.
        int[] requiredIds = new int[]{android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress};
        // Eight radii give each of the four corners a 5-pixel x and y radius.
        float[] roundedCorners = new float[]{5f, 5f, 5f, 5f, 5f, 5f, 5f, 5f};

        // The star bitmap is looked up by name in the activity's package; its width times five
        // sets the bar width and its height sets the bar height.
        Bitmap bitmap_select = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier("k9_dashboard_gamelist_rate_select", "drawable", activity.getPackageName()));
        LinearLayout.LayoutParams ratingBarParams = new LinearLayout.LayoutParams(bitmap_select.getWidth() * 5, bitmap_select.getHeight());
        // Disabled and not clickable, so the bar only displays a value and cannot be changed by
        // the user.
        rating.setEnabled(false);
        rating.setClickable(false);
        rating.setLayoutParams(ratingBarParams);

        Drawable[] pieces = new Drawable[3];
        for (int i = 0; i < 3; ++i) {
            ShapeDrawable sd;
            //selected shader
            sd = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
            // REPEAT across and CLAMP down draws a single row of stars repeated along the full
            // width of the shape.
            BitmapShader bitmapShader = new BitmapShader(bitmap_select, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            sd.getPaint().setShader(bitmapShader);
            ClipDrawable cd = new ClipDrawable(sd, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            // Layer 0 is the unclipped shape, drawn in full. Layers 1 and 2 are wrapped in
            // left-gravity horizontal ClipDrawables, which the progress bar clips by level to show
            // the filled portion from the left.
            if (i == 0) {
                pieces[i] = sd;
            } else {
                pieces[i] = cd;
            }
        }

        LayerDrawable ld = new LayerDrawable(pieces);
        // Assigns the required ids to the layers in the same order as the pieces array.
        for (int i = 0; i < 3; ++i) {
            ld.setId(i, requiredIds[i]);
        }

        rating.setProgressDrawable(ld);
        return rating;
    }
}
