/*
 * For US and CN platform builds, builds a scaled dashboard around whatever view a subclass passes
 * to setContentView. The dashboard is a full-screen frame holding a centered background panel, an
 * animated avatar, a five-tab navigation bar, a back button and a return-to-game image. onCreate
 * first calls isLandscape(), which measures the display and sets the width and height scale
 * factors that every later pixel size depends on, then builds the view tree and the bar for the
 * current orientation. A tab tap goes through onClick to setChecked, which swaps that tab's
 * selected and unselected layers and resizes every tab, and then to the matching abstract handler
 * in the subclass. On other platforms none of this is built, and the subclass view becomes the
 * window content unchanged.
 */
package com.ixnovio.platform.dashboard.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.dashboard.home.gif.Avata;
import com.ixnovio.platform.dashboard.profile.secondary.EffectEditModel;
import com.ixnovio.platform.dashboard.profile.secondary.avatar.CircleImageView;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Subclasses supply the five tab handlers and call setContentView with their page. The base class
 * keeps the view tree and all tab widgets as fields so that setChecked and the getters can reach
 * them after onCreate. The activity itself is the click listener for the five tab roots.
 */
public abstract class BaseDashboardActivity extends FragmentActivity implements OnClickListener{
	public static final int REQUEST_CODE = 9999;
	/**
	 * Raw display width in pixels, overwritten by every isLandscape() call; frameBound is given
	 * exactly this width.
	 */
	private int width_;
	private int height_;
	
	/**
	 * Pixels per design unit vertically: display height divided by 750 in landscape or by 1334 in
	 * portrait. On a 2668x1500 landscape screen it is 2.0, so a 738-unit panel becomes 1476 px.
	 */
	private float scale_h;
	/**
	 * Pixels per design unit horizontally, the width-side partner of scale_h. On a 1500x2668
	 * portrait screen it is 1500/750 = 2.0.
	 */
	private float scale_w;
	
	/**
	 * Orientation captured once in onCreate. setChecked, the navigator builders and the getters
	 * read this cached value rather than measuring again, so it stays fixed for the activity's
	 * life.
	 */
	private boolean isLandscape;
	
	private RelativeLayout frameBound;			//游戏framelayout
	private RelativeLayout content;				//游戏业务panel
	
	/**
	 * Background panel centered in frameBound. It holds the avatar layer, content, the tab menu
	 * and the back button, so all of these move with the panel.
	 */
	private RelativeLayout container;
	
	/**
	 * Fixed size and margins of content inside container, chosen in onCreate from the orientation
	 * and the channel hide flag.
	 */
	private LayoutParams contentParams;
	private LayoutParams containerParams;
	
	/**
	 * Full-screen size for frameBound, passed to super.setContentView each time a subclass
	 * installs a page.
	 */
	private LayoutParams frameBoundParams;
	
	
	/**
	 * Rounded button whose click only finishes the activity; subclasses reach it through
	 * getBackView.
	 */
	private CustomButton backView;
	/**
	 * Image whose click finishes the activity with a fade-out and then calls onBackGamePressed,
	 * which disables it so a second tap does nothing.
	 */
	private ImageView backGameView;
	
	/**
	 * Holds the view produced by Avata. It starts INVISIBLE, and nothing in this class shows it;
	 * that is left to code that gets it from getGifView.
	 */
	private RelativeLayout gifLayout;				//gif framelayout
	private CircleImageView avatar;
	
	//导航栏
	private RelativeLayout home;  //首页
	/**
	 * Tab roots (home is declared just above). Each is a clickable RelativeLayout that onClick
	 * matches by identity. All five are always built, even when the saved tab string leaves some
	 * of them out of the menu.
	 */
	private RelativeLayout forum; //论坛
	private RelativeLayout chat;	//community
	private RelativeLayout games; //游戏推荐
	private RelativeLayout toolset; //工具箱
	
	/**
	 * Highlighted layer of each tab: pressed background, large icon and white label. For a valid
	 * index, setChecked makes only the chosen tab's layer VISIBLE.
	 */
	private RelativeLayout homeSelectLayout;	
	private RelativeLayout forumSelectLayout;	
	private RelativeLayout chatSelectLayout;	
	private RelativeLayout gamesSelectLayout;	
	private RelativeLayout toolsetSelectLayout;	

	/**
	 * Plain layer of each tab: small icon and green label, overlaid on the same tab root.
	 * setChecked shows it on every tab except the chosen one.
	 */
	private RelativeLayout homeUnSelectLayout;	
	private RelativeLayout forumUnSelectLayout;	
	private RelativeLayout chatUnSelectLayout;
	private RelativeLayout gamesUnSelectLayout;	
	private RelativeLayout toolsetUnSelectLayout;

	
	/**
	 * Large icons placed inside the select layers.
	 */
	private RelativeLayout homeIcon;
	private RelativeLayout forumIcon;
	private RelativeLayout chatIcon;
	private RelativeLayout gamesIcon;
	private RelativeLayout toolsetIcon;

	/**
	 * White labels placed under the large icons in the select layers.
	 */
	private TextView homeSelectText;
	private TextView forumSelectText;
	private TextView chatSelectText;
	private TextView gamesSelectText;
	private TextView toolsetSelectText;
	
	/**
	 * Small icons placed inside the unselect layers.
	 */
	private RelativeLayout homeShadow;
	private RelativeLayout forumShadow;
	private RelativeLayout chatShadow;
	private RelativeLayout gamesShadow;
	private RelativeLayout toolShadow;
	
	/**
	 * Green labels in the unselect layers. setChecked re-applies their layout params on the four
	 * tabs that are not chosen.
	 */
	private TextView homeShadowText;
	private TextView forumShadowText;
	private TextView chatShadowText;
	private TextView gamesShadowText;
	private TextView toolShadowText;
	
	/**
	 * Measures the screen first, because isLandscape() sets the scale fields that every size below
	 * multiplies. Outside US/CN nothing else is built, and frameBound, content and all tab fields
	 * stay null. Sizes are in design units: a 1121x738 panel with 938x692 content in landscape, or
	 * a 678x1227 panel with 642x968 content in portrait. With both scales at 2.0 the landscape
	 * panel is 2242x1476 px.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLandscape = isLandscape();
        // Builds frameBound > container > (gifLayout, content) before the bar. The order matters:
        // the navigator builders add the menu and back button to container and the return-to-game
        // image to frameBound, so both must already exist.
        if(KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()){			
        	//游戏背景控件
        	int width = isLandscape?(int)(1121*scale_w):(int)(678*scale_w);
 			int height = isLandscape?(int)(738*scale_h):(int)(1227*scale_h);
 			int content_w = isLandscape?(int)(938*scale_w):(int)(642*scale_w);
 			int content_h = isLandscape?(int)(692*scale_h):(int)(968*scale_h);
			// In landscape the panel is pinned to the top center. The portrait branch only centers
			// it horizontally, which leaves it at RelativeLayout's default top position.
			if(isLandscape){
				frameBound = new RelativeLayout(this);
				frameBoundParams = new LayoutParams(width_, height_);
				frameBound.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_black_bg"));
				
				content = new RelativeLayout(this);
				
				container = new RelativeLayout(this);
				container.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_bg"));
				containerParams = new LayoutParams(width, height);
				containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				frameBound = new RelativeLayout(this);
				frameBoundParams = new LayoutParams(width_, height_);
				frameBound.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_black_bg_portrait"));
				
				content = new RelativeLayout(this);
	     	    // Only the portrait branch makes content transparent here, but setContentView does
	     	    // so again in both orientations before any page is shown.
	     	    content.setBackgroundColor(Color.TRANSPARENT);
				
				container = new RelativeLayout(this);
				container.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_bg_portrait"));
				containerParams = new LayoutParams(width, height);
				containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
				
			// The hide flag changes only the portrait margins. When hidden, every side gets 80
			// units; when shown, the margins are 121 top, 140 bottom, 17 left and 20 right.
			// Landscape uses the same margins either way.
			boolean ishide = Channel.dashboardIsHide(this); 

			if (ishide) {

				contentParams = new LayoutParams(content_w, content_h);
				// Landscape content starts 170 units from the left. That clears the tab column,
				// which starts 27 units in and is 133 wide, ending at 160.
				contentParams.topMargin = isLandscape?(int)(29*scale_h):(int)(80*scale_h);
				contentParams.bottomMargin = isLandscape?(int)(17*scale_h):(int)(80*scale_h);
				contentParams.leftMargin = isLandscape?(int)(170*scale_w):(int)(80*scale_w);
				contentParams.rightMargin = isLandscape?(int)(13*scale_w):(int)(80*scale_w);
			} else {
				contentParams = new LayoutParams(content_w, content_h);
				contentParams.topMargin = isLandscape?(int)(29*scale_h):(int)(121*scale_h);
				contentParams.bottomMargin = isLandscape?(int)(17*scale_h):(int)(140*scale_h);
				contentParams.leftMargin = isLandscape?(int)(170*scale_w):(int)(17*scale_w);
				contentParams.rightMargin = isLandscape?(int)(13*scale_w):(int)(20*scale_w);
			}
			
			// 动态加载avata
			String thumb = PreferenceUtils.loadString(this, "thumb", "");
			// The avatar is built from two saved strings: the thumb under key "thumb" and the
			// effect under whatever key EffectEditModel.getPath() returns, both defaulting to
			// empty. changeAvata repeats these steps later to refresh it.
			String effectKey = new EffectEditModel().getPath();
			String effect = PreferenceUtils.loadString(this, effectKey, "");
			// 根据thumb和effect获取头像gif动态路径
			Avata avata = new Avata(this, thumb, effect);
			avata.createHeadView();
			gifLayout = new RelativeLayout(this);
 			gifLayout.addView(avata.getFrameBound());
			// The avatar box is 110 design units square and uses one scale for both sides so it
			// stays square: scale_h in landscape, scale_w in portrait. At scale 2.0 it is 220x220
			// px.
			LayoutParams lp1  = new LayoutParams(isLandscape?(int)(110 * scale_h):(int)(110 * scale_w),isLandscape?(int)(110 * scale_h):(int)(110 * scale_w));
 			lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
 			lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);  
 			
 			// The landscape left margin of 170 units equals content's left margin, so the avatar's
 			// left edge lines up with content. Portrait places it 16 units in and 106 down.
 			lp1.leftMargin = isLandscape?(int)(170*scale_w):(int)(16*scale_w);
 			KLog.d("123","scale_w:"+scale_w);
 			KLog.d("123","scale_h:"+scale_h);
 			lp1.topMargin = isLandscape?(int)(12*scale_h):(int)(106*scale_h);
 			gifLayout.setLayoutParams(lp1);	
 			// Added hidden; a subclass must fetch it through getGifView to show it.
 			gifLayout.setVisibility(View.INVISIBLE);
 			container.addView(gifLayout);

			// content is added after gifLayout, so wherever the two overlap, content draws on top
			// of the avatar.
			container.addView(content,contentParams);
			frameBound.addView(container,containerParams);

 			// Each builder re-checks the platform, creates the five tabs, and attaches the menu,
 			// the back button and the return-to-game image to the views created above.
 			if(isLandscape){
 				addNavigatorLandscape();
 			}else{
 				addNavigatorPortrait();
 			}
		}
    }
	
	/**
	 * In US/CN, subclass views never become the window root directly. They are placed inside
	 * content, and the prebuilt frameBound tree is installed instead. Each call replaces whatever
	 * view was in content before. Elsewhere the view itself is installed.
	 */
	@Override
	public void setContentView(View view) {
		if(KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()){
			content.removeAllViews();
			// The page fills content through MATCH_PARENT, so its size is the fixed content_w x
			// content_h set in onCreate, not the whole screen.
			content.addView(view,new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
			content.setBackgroundColor(Color.TRANSPARENT);
			// frameBound and frameBoundParams are only assigned in the US/CN branch of onCreate.
			super.setContentView(frameBound, frameBoundParams);
		}else{
			super.setContentView(view);
		}
	}
	
	/**
	 * Marks tab index 0 to 4 (home, forum, community, games, toolset) as selected. It shows that
	 * tab's select layer and hides its unselect layer, and does the reverse on the other four. It
	 * returns without changes when the channel hides the dashboard, outside US/CN, or for any
	 * index outside 0..4. Every tab view is built whether or not it is in the menu, so any of the
	 * five indices works even when that tab is not displayed.
	 */
	public void setChecked(int index){
		
		boolean isHide = Channel.dashboardIsHide(this);
		
		if (isHide)
		{
			return;
		}
				
		if(KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()){
			switch(index){
			case 0:
				homeSelectLayout.setVisibility(View.VISIBLE);
				forumSelectLayout.setVisibility(View.INVISIBLE);
				chatSelectLayout.setVisibility(View.INVISIBLE);
				gamesSelectLayout.setVisibility(View.INVISIBLE);
				toolsetSelectLayout.setVisibility(View.INVISIBLE);
				
				homeUnSelectLayout.setVisibility(View.INVISIBLE);
				forumUnSelectLayout.setVisibility(View.VISIBLE);
				chatUnSelectLayout.setVisibility(View.VISIBLE);
				gamesUnSelectLayout.setVisibility(View.VISIBLE);
				toolsetUnSelectLayout.setVisibility(View.VISIBLE);
				
				// Landscape selection stretches the chosen tab vertically to 133x152 units while
				// the rest get 133x130; at scale 2.0 that is 266x304 px against 266x260 px. The
				// four other tabs share one new LinearLayout.LayoutParams object. Their green
				// labels share one new RelativeLayout params object with a 33-unit bottom margin.
				if (isLandscape) {
					
					int tab_w = (int)(133*scale_w);
					int tab_h = (int)(130*scale_h);
					int tab_select_h = (int)(152*scale_h);
					
					LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(tab_w,tab_select_h);
					RelativeLayout.LayoutParams homeSelectLayoutParams = new RelativeLayout.LayoutParams(tab_w,tab_select_h);
					home.setLayoutParams(homeParams);
					homeSelectLayout.setLayoutParams(homeSelectLayoutParams);

					
					LinearLayout.LayoutParams forumlayoutParams = new LinearLayout.LayoutParams(tab_w,tab_h);
					forum.setLayoutParams(forumlayoutParams);
					chat.setLayoutParams(forumlayoutParams);
					games.setLayoutParams(forumlayoutParams);
					toolset.setLayoutParams(forumlayoutParams);
					
					LayoutParams unSelectLayoutParams= new RelativeLayout.LayoutParams(tab_w, tab_h);	
					forumUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					chatUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					gamesUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					toolsetUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					
					LayoutParams ShadowTextParams= new RelativeLayout.LayoutParams(tab_w, LayoutParams.WRAP_CONTENT);
					ShadowTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					ShadowTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					ShadowTextParams.bottomMargin = (int)(33*scale_h);
					forumShadowText.setLayoutParams(ShadowTextParams);
					chatShadowText.setLayoutParams(ShadowTextParams);
					gamesShadowText.setLayoutParams(ShadowTextParams);
					toolShadowText.setLayoutParams(ShadowTextParams);
				} else {
					int tab_select_w = (int)(152*scale_w);
					int tab_w = (int)(119*scale_w);
					int tab_h = (int)(116*scale_w);
					
					LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(tab_select_w,tab_h);
					RelativeLayout.LayoutParams homeSelectLayoutParams = new RelativeLayout.LayoutParams(tab_select_w,tab_h);
					home.setLayoutParams(homeParams);
					homeSelectLayout.setLayoutParams(homeSelectLayoutParams);

					
					LinearLayout.LayoutParams forumlayoutParams = new LinearLayout.LayoutParams(tab_w,tab_h);
					forum.setLayoutParams(forumlayoutParams);
					chat.setLayoutParams(forumlayoutParams);
					games.setLayoutParams(forumlayoutParams);
					toolset.setLayoutParams(forumlayoutParams);
					
					LayoutParams unSelectLayoutParams= new RelativeLayout.LayoutParams(tab_w, tab_h);	
					forumUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					chatUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					gamesUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					toolsetUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					
					LayoutParams ShadowTextParams= new RelativeLayout.LayoutParams(tab_w, LayoutParams.WRAP_CONTENT);
					ShadowTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					ShadowTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					ShadowTextParams.bottomMargin = (int)(34*scale_w);
					forumShadowText.setLayoutParams(ShadowTextParams);
					chatShadowText.setLayoutParams(ShadowTextParams);
					gamesShadowText.setLayoutParams(ShadowTextParams);
					toolShadowText.setLayoutParams(ShadowTextParams);
				}
				break;
			// Same steps as case 0 with forum as the chosen tab. The enlarged params keep the home
			// names but are applied to forum and its select layer.
			case 1:
				homeSelectLayout.setVisibility(View.INVISIBLE);
				forumSelectLayout.setVisibility(View.VISIBLE);
				chatSelectLayout.setVisibility(View.INVISIBLE);
				gamesSelectLayout.setVisibility(View.INVISIBLE);
				toolsetSelectLayout.setVisibility(View.INVISIBLE);
				
				homeUnSelectLayout.setVisibility(View.VISIBLE);
				forumUnSelectLayout.setVisibility(View.INVISIBLE);
				chatUnSelectLayout.setVisibility(View.VISIBLE);
				gamesUnSelectLayout.setVisibility(View.VISIBLE);
				toolsetUnSelectLayout.setVisibility(View.VISIBLE);
								
				// The sizes repeat case 0's landscape numbers; only the tab given the 152-unit
				// height changes.
				if (isLandscape) {
					int tab_w = (int)(133*scale_w);
					int tab_h = (int)(130*scale_h);
					int tab_select_h = (int)(152*scale_h);
					
					LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(tab_w,tab_select_h);
					RelativeLayout.LayoutParams homeSelectLayoutParams = new RelativeLayout.LayoutParams(tab_w,tab_select_h);
					forum.setLayoutParams(homeParams);
					forumSelectLayout.setLayoutParams(homeSelectLayoutParams);

					
					LinearLayout.LayoutParams forumlayoutParams = new LinearLayout.LayoutParams(tab_w,tab_h);
					home.setLayoutParams(forumlayoutParams);
					chat.setLayoutParams(forumlayoutParams);
					games.setLayoutParams(forumlayoutParams);
					toolset.setLayoutParams(forumlayoutParams);
					
					LayoutParams unSelectLayoutParams= new RelativeLayout.LayoutParams(tab_w, tab_h);	
					homeUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					chatUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					gamesUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					toolsetUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					
					LayoutParams ShadowTextParams= new RelativeLayout.LayoutParams(tab_w, LayoutParams.WRAP_CONTENT);
					ShadowTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					ShadowTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					ShadowTextParams.bottomMargin = (int)(33*scale_h);
					homeShadowText.setLayoutParams(ShadowTextParams);
					chatShadowText.setLayoutParams(ShadowTextParams);
					gamesShadowText.setLayoutParams(ShadowTextParams);
					toolShadowText.setLayoutParams(ShadowTextParams);
				} else {
					int tab_select_w = (int)(152*scale_w);
					int tab_w = (int)(119*scale_w);
					int tab_h = (int)(116*scale_w);
					
					LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(tab_select_w,tab_h);
					RelativeLayout.LayoutParams homeSelectLayoutParams = new RelativeLayout.LayoutParams(tab_select_w,tab_h);
					forum.setLayoutParams(homeParams);
					forumSelectLayout.setLayoutParams(homeSelectLayoutParams);

					
					LinearLayout.LayoutParams forumlayoutParams = new LinearLayout.LayoutParams(tab_w,tab_h);
					home.setLayoutParams(forumlayoutParams);
					chat.setLayoutParams(forumlayoutParams);
					games.setLayoutParams(forumlayoutParams);
					toolset.setLayoutParams(forumlayoutParams);
					
					LayoutParams unSelectLayoutParams= new RelativeLayout.LayoutParams(tab_w, tab_h);	
					homeUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					chatUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					gamesUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					toolsetUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					
					LayoutParams ShadowTextParams= new RelativeLayout.LayoutParams(tab_w, LayoutParams.WRAP_CONTENT);
					ShadowTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					ShadowTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					ShadowTextParams.bottomMargin = (int)(34*scale_w);
					homeShadowText.setLayoutParams(ShadowTextParams);
					chatShadowText.setLayoutParams(ShadowTextParams);
					gamesShadowText.setLayoutParams(ShadowTextParams);
					toolShadowText.setLayoutParams(ShadowTextParams);
				}
				break;
			// Community tab (field chat) chosen; home now takes the plain size and label params
			// along with forum, games and toolset.
			case 2:
				homeSelectLayout.setVisibility(View.INVISIBLE);
				forumSelectLayout.setVisibility(View.INVISIBLE);
				chatSelectLayout.setVisibility(View.VISIBLE);
				gamesSelectLayout.setVisibility(View.INVISIBLE);
				toolsetSelectLayout.setVisibility(View.INVISIBLE);
				
				homeUnSelectLayout.setVisibility(View.VISIBLE);
				forumUnSelectLayout.setVisibility(View.VISIBLE);
				chatUnSelectLayout.setVisibility(View.INVISIBLE);
				gamesUnSelectLayout.setVisibility(View.VISIBLE);
				toolsetUnSelectLayout.setVisibility(View.VISIBLE);
				
				if (isLandscape) {
					int tab_w = (int)(133*scale_w);
					int tab_h = (int)(130*scale_h);
					int tab_select_h = (int)(152*scale_h);
					
					LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(tab_w,tab_select_h);
					RelativeLayout.LayoutParams homeSelectLayoutParams = new RelativeLayout.LayoutParams(tab_w,tab_select_h);
					chat.setLayoutParams(homeParams);
					chatSelectLayout.setLayoutParams(homeSelectLayoutParams);

					
					LinearLayout.LayoutParams forumlayoutParams = new LinearLayout.LayoutParams(tab_w,tab_h);
					forum.setLayoutParams(forumlayoutParams);
					home.setLayoutParams(forumlayoutParams);
					games.setLayoutParams(forumlayoutParams);
					toolset.setLayoutParams(forumlayoutParams);
					
					LayoutParams unSelectLayoutParams= new RelativeLayout.LayoutParams(tab_w, tab_h);	
					forumUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					homeUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					gamesUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					toolsetUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					
					LayoutParams ShadowTextParams= new RelativeLayout.LayoutParams(tab_w, LayoutParams.WRAP_CONTENT);
					ShadowTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					ShadowTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					ShadowTextParams.bottomMargin = (int)(33*scale_h);
					homeShadowText.setLayoutParams(ShadowTextParams);
					forumShadowText.setLayoutParams(ShadowTextParams);
					gamesShadowText.setLayoutParams(ShadowTextParams);
					toolShadowText.setLayoutParams(ShadowTextParams);
				} else {
					int tab_select_w = (int)(152*scale_w);
					int tab_w = (int)(119*scale_w);
					int tab_h = (int)(116*scale_w);
					
					LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(tab_select_w,tab_h);
					RelativeLayout.LayoutParams homeSelectLayoutParams = new RelativeLayout.LayoutParams(tab_select_w,tab_h);
					chat.setLayoutParams(homeParams);
					chatSelectLayout.setLayoutParams(homeSelectLayoutParams);

					
					LinearLayout.LayoutParams forumlayoutParams = new LinearLayout.LayoutParams(tab_w,tab_h);
					forum.setLayoutParams(forumlayoutParams);
					home.setLayoutParams(forumlayoutParams);
					games.setLayoutParams(forumlayoutParams);
					toolset.setLayoutParams(forumlayoutParams);
					
					LayoutParams unSelectLayoutParams= new RelativeLayout.LayoutParams(tab_w, tab_h);	
					forumUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					homeUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					gamesUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					toolsetUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					
					LayoutParams ShadowTextParams= new RelativeLayout.LayoutParams(tab_w, LayoutParams.WRAP_CONTENT);
					ShadowTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					ShadowTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					ShadowTextParams.bottomMargin = (int)(34*scale_w);
					homeShadowText.setLayoutParams(ShadowTextParams);
					forumShadowText.setLayoutParams(ShadowTextParams);
					gamesShadowText.setLayoutParams(ShadowTextParams);
					toolShadowText.setLayoutParams(ShadowTextParams);
				}
				break;
			// Games tab chosen; the same landscape and portrait numbers as the other cases are
			// used.
			case 3:
				homeSelectLayout.setVisibility(View.INVISIBLE);
				forumSelectLayout.setVisibility(View.INVISIBLE);
				chatSelectLayout.setVisibility(View.INVISIBLE);
				gamesSelectLayout.setVisibility(View.VISIBLE);
				toolsetSelectLayout.setVisibility(View.INVISIBLE);
				
				homeUnSelectLayout.setVisibility(View.VISIBLE);
				forumUnSelectLayout.setVisibility(View.VISIBLE);
				chatUnSelectLayout.setVisibility(View.VISIBLE);
				gamesUnSelectLayout.setVisibility(View.INVISIBLE);
				toolsetUnSelectLayout.setVisibility(View.VISIBLE);
				
				if (isLandscape) {
					int tab_w = (int)(133*scale_w);
					int tab_h = (int)(130*scale_h);
					int tab_select_h = (int)(152*scale_h);
					
					LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(tab_w,tab_select_h);
					RelativeLayout.LayoutParams homeSelectLayoutParams = new RelativeLayout.LayoutParams(tab_w,tab_select_h);
					games.setLayoutParams(homeParams);
					gamesSelectLayout.setLayoutParams(homeSelectLayoutParams);

					
					LinearLayout.LayoutParams forumlayoutParams = new LinearLayout.LayoutParams(tab_w,tab_h);
					forum.setLayoutParams(forumlayoutParams);
					chat.setLayoutParams(forumlayoutParams);
					home.setLayoutParams(forumlayoutParams);
					toolset.setLayoutParams(forumlayoutParams);
					
					LayoutParams unSelectLayoutParams= new RelativeLayout.LayoutParams(tab_w, tab_h);	
					forumUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					chatUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					homeUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					toolsetUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					
					LayoutParams ShadowTextParams= new RelativeLayout.LayoutParams(tab_w, LayoutParams.WRAP_CONTENT);
					ShadowTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					ShadowTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					ShadowTextParams.bottomMargin = (int)(33*scale_h);
					homeShadowText.setLayoutParams(ShadowTextParams);
					forumShadowText.setLayoutParams(ShadowTextParams);
					chatShadowText.setLayoutParams(ShadowTextParams);
					toolShadowText.setLayoutParams(ShadowTextParams);
				} else {
					int tab_select_w = (int)(152*scale_w);
					int tab_w = (int)(119*scale_w);
					int tab_h = (int)(116*scale_w);
					
					LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(tab_select_w,tab_h);
					RelativeLayout.LayoutParams homeSelectLayoutParams = new RelativeLayout.LayoutParams(tab_select_w,tab_h);
					games.setLayoutParams(homeParams);
					gamesSelectLayout.setLayoutParams(homeSelectLayoutParams);

					
					LinearLayout.LayoutParams forumlayoutParams = new LinearLayout.LayoutParams(tab_w,tab_h);
					forum.setLayoutParams(forumlayoutParams);
					chat.setLayoutParams(forumlayoutParams);
					home.setLayoutParams(forumlayoutParams);
					toolset.setLayoutParams(forumlayoutParams);
					
					LayoutParams unSelectLayoutParams= new RelativeLayout.LayoutParams(tab_w, tab_h);	
					forumUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					chatUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					homeUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					toolsetUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					
					LayoutParams ShadowTextParams= new RelativeLayout.LayoutParams(tab_w, LayoutParams.WRAP_CONTENT);
					ShadowTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					ShadowTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					ShadowTextParams.bottomMargin = (int)(34*scale_w);
					homeShadowText.setLayoutParams(ShadowTextParams);
					forumShadowText.setLayoutParams(ShadowTextParams);
					chatShadowText.setLayoutParams(ShadowTextParams);
					toolShadowText.setLayoutParams(ShadowTextParams);
				}
				break;
			// Toolset chosen. Its label is left untouched, and the four other labels, including
			// home's, get the shared plain params.
			case 4:
				homeSelectLayout.setVisibility(View.INVISIBLE);
				forumSelectLayout.setVisibility(View.INVISIBLE);
				chatSelectLayout.setVisibility(View.INVISIBLE);
				gamesSelectLayout.setVisibility(View.INVISIBLE);
				toolsetSelectLayout.setVisibility(View.VISIBLE);
				
				homeUnSelectLayout.setVisibility(View.VISIBLE);
				forumUnSelectLayout.setVisibility(View.VISIBLE);
				chatUnSelectLayout.setVisibility(View.VISIBLE);
				gamesUnSelectLayout.setVisibility(View.VISIBLE);
				toolsetUnSelectLayout.setVisibility(View.INVISIBLE);
				
				if (isLandscape) {
					int tab_w = (int)(133*scale_w);
					int tab_h = (int)(130*scale_h);
					int tab_select_h = (int)(152*scale_h);
					
					LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(tab_w,tab_select_h);
					RelativeLayout.LayoutParams homeSelectLayoutParams = new RelativeLayout.LayoutParams(tab_w,tab_select_h);
					toolset.setLayoutParams(homeParams);
					toolsetSelectLayout.setLayoutParams(homeSelectLayoutParams);

					
					LinearLayout.LayoutParams forumlayoutParams = new LinearLayout.LayoutParams(tab_w,tab_h);
					forum.setLayoutParams(forumlayoutParams);
					chat.setLayoutParams(forumlayoutParams);
					games.setLayoutParams(forumlayoutParams);
					home.setLayoutParams(forumlayoutParams);
					
					LayoutParams unSelectLayoutParams= new RelativeLayout.LayoutParams(tab_w, tab_h);	
					forumUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					chatUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					gamesUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					homeUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					
					LayoutParams ShadowTextParams= new RelativeLayout.LayoutParams(tab_w, LayoutParams.WRAP_CONTENT);
					ShadowTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					ShadowTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					ShadowTextParams.bottomMargin = (int)(33*scale_h);
					homeShadowText.setLayoutParams(ShadowTextParams);
					forumShadowText.setLayoutParams(ShadowTextParams);
					chatShadowText.setLayoutParams(ShadowTextParams);
					gamesShadowText.setLayoutParams(ShadowTextParams);
				} else {
					int tab_select_w = (int)(152*scale_w);
					int tab_w = (int)(119*scale_w);
					int tab_h = (int)(116*scale_w);
					
					LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(tab_select_w,tab_h);
					RelativeLayout.LayoutParams homeSelectLayoutParams = new RelativeLayout.LayoutParams(tab_select_w,tab_h);
					toolset.setLayoutParams(homeParams);
					toolsetSelectLayout.setLayoutParams(homeSelectLayoutParams);

					
					LinearLayout.LayoutParams forumlayoutParams = new LinearLayout.LayoutParams(tab_w,tab_h);
					forum.setLayoutParams(forumlayoutParams);
					chat.setLayoutParams(forumlayoutParams);
					games.setLayoutParams(forumlayoutParams);
					home.setLayoutParams(forumlayoutParams);
					
					LayoutParams unSelectLayoutParams= new RelativeLayout.LayoutParams(tab_w, tab_h);	
					forumUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					chatUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					gamesUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					homeUnSelectLayout.setLayoutParams(unSelectLayoutParams);
					
					LayoutParams ShadowTextParams= new RelativeLayout.LayoutParams(tab_w, LayoutParams.WRAP_CONTENT);
					ShadowTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					ShadowTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					ShadowTextParams.bottomMargin = (int)(34*scale_w);
					homeShadowText.setLayoutParams(ShadowTextParams);
					forumShadowText.setLayoutParams(ShadowTextParams);
					chatShadowText.setLayoutParams(ShadowTextParams);
					gamesShadowText.setLayoutParams(ShadowTextParams);
				}
				break;
			}			
		}
	}
	
	/**
	 * Called after setChecked has already switched the bar, so a handler sees its tab highlighted.
	 * Each runs from onClick on the UI thread.
	 */
	protected abstract void onHomePressed();
	protected abstract void onForumPressed();
	protected abstract void onCommunityPressed();
	protected abstract void onToolPressed();
	protected abstract void onGamesPressed();
	
	/**
	 * Matches the clicked view by identity against the five tab roots; any other view using this
	 * listener falls through and nothing happens. While the channel hides the dashboard, tab taps
	 * are ignored entirely. Otherwise the bar is highlighted first and then the subclass handler
	 * runs.
	 */
	@Override
	public void onClick(View v) {
		if(v == home){		
			if(!Channel.dashboardIsHide(this)){
				setChecked(0);
				onHomePressed();
			}
		}
		else if(v == forum){			
			if(!Channel.dashboardIsHide(this)){
				setChecked(1);
				onForumPressed();
			}
		}
		else if(v == chat){			
			if(!Channel.dashboardIsHide(this)){
				setChecked(2);
				onCommunityPressed();
			}
		}
		else if(v == games){
			if(!Channel.dashboardIsHide(this)){
				setChecked(3);
				onGamesPressed();
			}
		}
		else if(v == toolset){			
			if(!Channel.dashboardIsHide(this)){
				setChecked(4);
				onToolPressed();
			}
		}
	}
	
	/**
	 * Runs after finish() in the return-to-game listeners. Disabling the image blocks repeat taps
	 * while the activity closes, and the analytics event is sent with no parameters. The method is
	 * public and not final, so a subclass override replaces both steps unless it calls super.
	 */
	public void onBackGamePressed(){
		backGameView.setEnabled(false);
		FirebaseAnalytics.onEvent(this, "new_click_back_game_button", null);
	}
	
	/**
	 * Handles only the back key's ACTION_DOWN: it finishes with the same fade-out as the
	 * return-to-game image and returns true so nothing else sees the event. Every other event,
	 * including the back key's ACTION_UP, goes to FragmentActivity. Because this runs before the
	 * view hierarchy gets the event, views never receive a back-key press.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			// Enter animation 0 means no animation for the activity being revealed; only the exit
			// fade runs. The call comes right after finish() so that the transition applies to
			// this finish.
			overridePendingTransition(0, KNPlatformResource.getInstance().getAnimationResourceId(this, "new_k9_back_game_fadeout"));
			ret = true;
		}
		else
			ret = super.dispatchKeyEvent(event);
		
		return ret;
	}
	
	/**
	 * Builds the horizontal bottom bar for portrait. Each tab root stacks two overlaid layers, a
	 * select layer and an unselect layer, and toggling their visibility is how selection is shown.
	 * Home starts selected and wider, and the other four start plain. Only tabs listed in the
	 * saved "dashboardtabs" string join the bar, in that string's order.
	 */
	private void addNavigatorPortrait(){
		
		if(KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()){
			
			int back_h = (int)(39*scale_w);
			int back_w = (int)(97*scale_h);
			int back_game_w = isLandscape?(int)(70*scale_w):(int)(70*scale_w);
			int back_game_h = isLandscape?(int)(110*scale_h):(int)(110*scale_h);
			// Tab sizes in design units: 152 wide when selected, 119 otherwise, all 116 high.
			// Every one is multiplied by scale_w, so tabs scale with screen width alone. At
			// scale_w 1.44 (1080 px wide) that is 218, 171 and 167 px.
			int tab_select_w = (int)(152*scale_w);
			int tab_w = (int)(119*scale_w);
			int tab_h = (int)(116*scale_w);
			
			LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(tab_select_w,tab_h);
			home = new RelativeLayout(this);
			home.setOnClickListener(this);
			
			RelativeLayout.LayoutParams homeSelectLayoutParams = new RelativeLayout.LayoutParams(tab_select_w,tab_h);
			homeSelectLayout = new RelativeLayout(this);
			homeSelectLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_pressed_bg_portrait"));
			
			// Icons and labels are pinned to the tab's bottom edge and centered. The large icon
			// sits 60 units up and the white label 27 units up, so the label falls below the icon.
			RelativeLayout.LayoutParams homeIconParams = new RelativeLayout.LayoutParams((int)(51*scale_w),(int)(50*scale_w));
			homeIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			homeIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			homeIconParams.bottomMargin = (int)(60*scale_w);
			homeIcon = new RelativeLayout(this);
			homeIcon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_home_pressed_portrait"));
			
			RelativeLayout.LayoutParams homeSelectTextParams = new RelativeLayout.LayoutParams(tab_select_w,LayoutParams.WRAP_CONTENT);
			homeSelectTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			homeSelectTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			homeSelectTextParams.bottomMargin = (int)(27*scale_w);
			homeSelectText = new TextView(this);
			homeSelectText.setGravity(Gravity.CENTER_HORIZONTAL);
			// Text size is given in raw pixels (COMPLEX_UNIT_PX), so the scaled value is the final
			// size with no density conversion. In this builder isLandscape is false, so white
			// labels scale by scale_h while green labels use scale_w.
			homeSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_24* (isLandscape?scale_w:scale_h)));
			homeSelectText.setTextColor(UIUtils.BG_WHITE);
			homeSelectText.setSingleLine();
			homeSelectText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_home"));
			
			// One params object is shared by all five unselect layers, and ShadowTextParams below
			// is shared by all five green labels. setChecked later swaps in new shared objects for
			// the four plain tabs.
			LayoutParams unSelectLayoutParams= new RelativeLayout.LayoutParams(tab_w, tab_h);
			
			homeUnSelectLayout = new RelativeLayout(this);
			
			// The plain icon is smaller (33x32 units against 51x50) but keeps the 60-unit bottom
			// margin. Its green label sits 34 units up, slightly higher than the white label.
			RelativeLayout.LayoutParams homeShadowParams = new RelativeLayout.LayoutParams((int)(33*scale_w),(int)(32*scale_w));
			homeShadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			homeShadowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			homeShadowParams.bottomMargin = (int)(60*scale_w);
			homeShadow = new RelativeLayout(this);
			homeShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_home_portrait"));
			
			LayoutParams ShadowTextParams= new RelativeLayout.LayoutParams(tab_w, LayoutParams.WRAP_CONTENT);
			ShadowTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ShadowTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			ShadowTextParams.bottomMargin = (int)(34*scale_w);
			homeShadowText = new TextView(this);		
			homeShadowText.setGravity(Gravity.CENTER_HORIZONTAL);
			homeShadowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_18* scale_w));
			homeShadowText.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			homeShadowText.setSingleLine();
			homeShadowText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_home"));
			
			// Initial state: home shows its select layer, and the four tabs below start with their
			// unselect layer shown. This matches what setChecked(0) produces.
			homeSelectLayout.setVisibility(View.VISIBLE);
			homeUnSelectLayout.setVisibility(View.INVISIBLE);
			
			homeSelectLayout.addView(homeIcon,homeIconParams);
			homeSelectLayout.addView(homeSelectText,homeSelectTextParams);
			
			homeUnSelectLayout.addView(homeShadow,homeShadowParams);
			homeUnSelectLayout.addView(homeShadowText,ShadowTextParams);
			
			// The select layer is added first, so the unselect layer would draw over it if both
			// were visible. Visibility, not order, decides which one appears.
			home.addView(homeSelectLayout,homeSelectLayoutParams);
			home.addView(homeUnSelectLayout,unSelectLayoutParams);
			
			LinearLayout.LayoutParams forumParams = new LinearLayout.LayoutParams(tab_w,tab_h);
			forum = new RelativeLayout(this);
			forum.setOnClickListener(this);
			
			// As in every tab, the select layer is sized for the wide 152-unit state even while
			// hidden. setChecked applies the same size when this tab is chosen.
			RelativeLayout.LayoutParams forumSelectLayoutParams = new RelativeLayout.LayoutParams(tab_select_w,tab_h);
			forumSelectLayout = new RelativeLayout(this);
			forumSelectLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_pressed_bg_portrait"));
			
			RelativeLayout.LayoutParams forumIconParams = new RelativeLayout.LayoutParams((int)(47*scale_w),(int)(43*scale_w));
			forumIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			forumIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			forumIconParams.bottomMargin = (int)(60*scale_w);
			forumIcon = new RelativeLayout(this);
			forumIcon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_forum_pressed_portrait"));
			
			RelativeLayout.LayoutParams forumSelectTextParams = new RelativeLayout.LayoutParams(tab_select_w,LayoutParams.WRAP_CONTENT);
			forumSelectTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			forumSelectTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			forumSelectTextParams.bottomMargin = (int)(27*scale_w);
			forumSelectText = new TextView(this);
			forumSelectText.setGravity(Gravity.CENTER_HORIZONTAL);
			forumSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_24* (isLandscape?scale_w:scale_h)));
			forumSelectText.setTextColor(UIUtils.BG_WHITE);
			forumSelectText.setSingleLine();
			forumSelectText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_forum"));	
			
			forumUnSelectLayout = new RelativeLayout(this);
			
			RelativeLayout.LayoutParams forumShadowParams = new RelativeLayout.LayoutParams((int)(31*scale_w),(int)(30*scale_w));
			forumShadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			forumShadowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			forumShadowParams.bottomMargin = (int)(60*scale_w);
			forumShadow = new RelativeLayout(this);
			forumShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_forum_portrait"));
			
			forumShadowText = new TextView(this);		
			forumShadowText.setGravity(Gravity.CENTER_HORIZONTAL);
			forumShadowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_18* scale_w));
			forumShadowText.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			forumShadowText.setSingleLine();
			forumShadowText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_forum"));	
			
			forumSelectLayout.setVisibility(View.INVISIBLE);
			forumUnSelectLayout.setVisibility(View.VISIBLE);
			
			forumSelectLayout.addView(forumIcon,forumIconParams);
			forumSelectLayout.addView(forumSelectText,forumSelectTextParams);
			
			forumUnSelectLayout.addView(forumShadow,forumShadowParams);
			forumUnSelectLayout.addView(forumShadowText,ShadowTextParams);
			
			forum.addView(forumSelectLayout,forumSelectLayoutParams);
			forum.addView(forumUnSelectLayout,unSelectLayoutParams);
			
			LinearLayout.LayoutParams chatParams = new LinearLayout.LayoutParams(tab_w,tab_h);
			chat = new RelativeLayout(this);
			chat.setOnClickListener(this);
			
			RelativeLayout.LayoutParams chatSelectLayoutParams = new RelativeLayout.LayoutParams(tab_select_w,tab_h);
			chatSelectLayout = new RelativeLayout(this);
			chatSelectLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_pressed_bg_portrait"));
			
			RelativeLayout.LayoutParams chatIconParams = new RelativeLayout.LayoutParams((int)(50*scale_w),(int)(43*scale_w));
			chatIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			chatIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			chatIconParams.bottomMargin = (int)(60*scale_w);
			chatIcon = new RelativeLayout(this);
			chatIcon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_community_pressed_portrait"));
			
			RelativeLayout.LayoutParams chatSelectTextParams = new RelativeLayout.LayoutParams(tab_select_w,LayoutParams.WRAP_CONTENT);
			chatSelectTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			chatSelectTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			chatSelectTextParams.bottomMargin = (int)(27*scale_w);
			chatSelectText = new TextView(this);
			chatSelectText.setGravity(Gravity.CENTER_HORIZONTAL);
			chatSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_24* (isLandscape?scale_w:scale_h)));
			chatSelectText.setTextColor(UIUtils.BG_WHITE);
			chatSelectText.setSingleLine();
			chatSelectText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_community"));	
			
			chatUnSelectLayout = new RelativeLayout(this);
			
			RelativeLayout.LayoutParams chatShadowParams = new RelativeLayout.LayoutParams((int)(36*scale_w),(int)(30*scale_w));
			chatShadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			chatShadowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			chatShadowParams.bottomMargin = (int)(60*scale_w);
			chatShadow = new RelativeLayout(this);
			chatShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_community_portrait"));
			
			chatShadowText = new TextView(this);		
			chatShadowText.setGravity(Gravity.CENTER_HORIZONTAL);
			chatShadowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_18* scale_w));
			chatShadowText.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			chatShadowText.setSingleLine();
			chatShadowText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_community"));	
				
			chatSelectLayout.setVisibility(View.INVISIBLE);
			chatUnSelectLayout.setVisibility(View.VISIBLE);
			
			chatSelectLayout.addView(chatIcon,chatIconParams);
			chatSelectLayout.addView(chatSelectText,chatSelectTextParams);
			
			chatUnSelectLayout.addView(chatShadow,chatShadowParams);
			chatUnSelectLayout.addView(chatShadowText,ShadowTextParams);
			
			chat.addView(chatSelectLayout,chatSelectLayoutParams);
			chat.addView(chatUnSelectLayout,unSelectLayoutParams);
			
			LinearLayout.LayoutParams gamesParams = new LinearLayout.LayoutParams(tab_w,tab_h);
			games = new RelativeLayout(this);
			games.setOnClickListener(this);
			
			RelativeLayout.LayoutParams gamesSelectLayoutParams = new RelativeLayout.LayoutParams(tab_select_w,tab_h);
			gamesSelectLayout = new RelativeLayout(this);
			gamesSelectLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_pressed_bg_portrait"));
			
			RelativeLayout.LayoutParams gamesIconParams = new RelativeLayout.LayoutParams((int)(56*scale_w),(int)(35*scale_w));
			gamesIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			gamesIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			gamesIconParams.bottomMargin = (int)(63*scale_w);
			gamesIcon = new RelativeLayout(this);
			gamesIcon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_games_pressed_portrait"));
			
			RelativeLayout.LayoutParams gamesSelectTextParams = new RelativeLayout.LayoutParams(tab_select_w,LayoutParams.WRAP_CONTENT);
			gamesSelectTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			gamesSelectTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			gamesSelectTextParams.bottomMargin = (int)(27*scale_w);
			gamesSelectText = new TextView(this);
			gamesSelectText.setGravity(Gravity.CENTER_HORIZONTAL);
			gamesSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_24* (isLandscape?scale_w:scale_h)));
			gamesSelectText.setTextColor(UIUtils.BG_WHITE);
			gamesSelectText.setSingleLine();
			gamesSelectText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_games"));	
			
			gamesUnSelectLayout = new RelativeLayout(this);
			
			RelativeLayout.LayoutParams gamesShadowParams = new RelativeLayout.LayoutParams((int)(39*scale_w),(int)(23*scale_w));
			gamesShadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			gamesShadowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			gamesShadowParams.bottomMargin = (int)(63*scale_w);
			gamesShadow = new RelativeLayout(this);
			gamesShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_games_portrait"));
			
			gamesShadowText = new TextView(this);		
			gamesShadowText.setGravity(Gravity.CENTER_HORIZONTAL);
			gamesShadowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_18* scale_w));
			gamesShadowText.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			gamesShadowText.setSingleLine();
			gamesShadowText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_games"));	
				
			gamesSelectLayout.setVisibility(View.INVISIBLE);
			gamesUnSelectLayout.setVisibility(View.VISIBLE);
			
			gamesSelectLayout.addView(gamesIcon,gamesIconParams);
			gamesSelectLayout.addView(gamesSelectText,gamesSelectTextParams);
			
			gamesUnSelectLayout.addView(gamesShadow,gamesShadowParams);
			gamesUnSelectLayout.addView(gamesShadowText,ShadowTextParams);
						
			games.addView(gamesSelectLayout,gamesSelectLayoutParams);
			games.addView(gamesUnSelectLayout,unSelectLayoutParams);
			
			LinearLayout.LayoutParams toolParams = new LinearLayout.LayoutParams(tab_w,tab_h);
			toolset = new RelativeLayout(this);
			toolset.setOnClickListener(this);
			
			RelativeLayout.LayoutParams toolSelectLayoutParams = new RelativeLayout.LayoutParams(tab_select_w,tab_h);
			toolsetSelectLayout = new RelativeLayout(this);
			toolsetSelectLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_pressed_bg_portrait"));
			
			RelativeLayout.LayoutParams toolsetIconParams = new RelativeLayout.LayoutParams((int)(44*scale_w),(int)(44*scale_w));
			toolsetIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			toolsetIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			toolsetIconParams.bottomMargin = (int)(60*scale_w);
			toolsetIcon = new RelativeLayout(this);
			toolsetIcon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_toolset_pressed_portrait"));
			
			RelativeLayout.LayoutParams toolsetSelectTextParams = new RelativeLayout.LayoutParams(tab_select_w,LayoutParams.WRAP_CONTENT);
			toolsetSelectTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			toolsetSelectTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			toolsetSelectTextParams.bottomMargin = (int)(27*scale_w);
			toolsetSelectText = new TextView(this);		
			toolsetSelectText.setGravity(Gravity.CENTER_HORIZONTAL);
			toolsetSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_24* (isLandscape?scale_w:scale_h)));
			toolsetSelectText.setTextColor(UIUtils.BG_WHITE);
			toolsetSelectText.setSingleLine();
			toolsetSelectText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_toolset"));	
			
			toolsetUnSelectLayout = new RelativeLayout(this);
			
			RelativeLayout.LayoutParams toolShadowParams = new RelativeLayout.LayoutParams((int)(31*scale_w),(int)(32*scale_w));
			toolShadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			toolShadowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			toolShadowParams.bottomMargin = (int)(60*scale_w);
			toolShadow = new RelativeLayout(this);
			toolShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_toolset_portrait"));
			
			toolShadowText = new TextView(this);		
			toolShadowText.setGravity(Gravity.CENTER_HORIZONTAL);
			toolShadowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_18* scale_w));
			toolShadowText.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			toolShadowText.setSingleLine();
			toolShadowText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_toolset"));	
				
			toolsetSelectLayout.setVisibility(View.INVISIBLE);
			toolsetUnSelectLayout.setVisibility(View.VISIBLE);
			
			toolsetSelectLayout.addView(toolsetIcon,toolsetIconParams);
			toolsetSelectLayout.addView(toolsetSelectText,toolsetSelectTextParams);
			
			toolsetUnSelectLayout.addView(toolShadow,toolShadowParams);
			toolsetUnSelectLayout.addView(toolShadowText,ShadowTextParams);
			
			toolset.addView(toolsetSelectLayout,toolSelectLayoutParams);
			toolset.addView(toolsetUnSelectLayout,unSelectLayoutParams);
				
			// The menu is 630x116 units at the bottom of container, inset 24 units from the left
			// and 16 from the bottom; the width uses scale_w and the height scale_h. The initial
			// row of 152 + 4x119 = 628 units fits inside it.
			int menu_with = (int)(630*scale_w);
			int menu_height = (int)(116*scale_h);
			
			LinearLayout menu = new LinearLayout(this);
			menu.setOrientation(LinearLayout.HORIZONTAL);
			menu.setBackgroundColor(Color.TRANSPARENT);
			
			RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(menu_with,menu_height);
			menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			menuParams.leftMargin = (int)(24*scale_w);
			menuParams.bottomMargin = (int)(16*scale_h);
			menu.setLayoutParams(menuParams);
			
			// 每个字符'0'..'4'对应一个标签页，按顺序加入导航栏
			String tabs = PreferenceUtils.loadString(this, "dashboardtabs", "0");
			KLog.d("BaseDashboardActivity", tabs);
			
			// The default "0" gives home only, and an empty string leaves the bar empty.
			// Characters outside '0'..'4' fall through the switch and are skipped. Each digit
			// should appear at most once, because addView throws IllegalStateException for a child
			// that already has a parent. For example, "0314" gives home, games, forum, toolset.
			int len = tabs.length();
			char tabChar;
			
			for(int i=0; i<len; i++){
				
				tabChar = tabs.charAt(i);
				// Subtracting 0x30 turns a digit character into its number, so '3' gives 3.
				int tabIndex = tabChar - 0x30;
				
				switch(tabIndex){
					case 0:
						menu.addView(home,homeParams);	
						break;
					case 1:
						menu.addView(forum,forumParams);	
						break;
					case 2:
						menu.addView(chat,chatParams);	
						break;
					case 3:
						menu.addView(games,gamesParams);	
						break;
					case 4:
						menu.addView(toolset,toolParams);	
						break;
				}	
			}
			
			// menu already carries its params from setLayoutParams, so addView without params
			// keeps them.
			container.addView(menu);

			// The back button sits 33 units in and 138 down inside container, so it moves with the
			// panel. The return-to-game image goes into frameBound instead, pinned to the screen's
			// right edge.
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(back_w, back_h);	
			backParams.topMargin = (int)(138*scale_h);		
			backParams.leftMargin = (int)(33*scale_w);			

			backView = new CustomButton(this);
			backView.setText(KNPlatformResource.getInstance().getString(this, "k9_back_key_text"));
			backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape?(int)(UIUtils.NEW_TEXT_SIZE_24*scale_w) : (int)(UIUtils.NEW_TEXT_SIZE_24*scale_h));
			UIUtils.setRoundCornerBackgroundDrawable(backView, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
			// The plain back button only finishes, with the default transition and no analytics
			// event, unlike the return-to-game listener below.
			backView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			RelativeLayout.LayoutParams backGameParams = new RelativeLayout.LayoutParams(back_game_w,back_game_h);
			backGameParams.topMargin = (int)(127*scale_h);
			backGameParams.rightMargin = (int)(3*scale_w);
			backGameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			backGameView = new ImageView(this);	
			backGameView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_back_game_landscape"));
			// finish() comes first and overridePendingTransition right after it so that the fade
			// applies. onBackGamePressed then disables the image and logs the event.
			backGameView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(0, KNPlatformResource.getInstance().getAnimationResourceId(BaseDashboardActivity.this, "new_k9_back_game_fadeout"));
					onBackGamePressed();
				}
			});		
			
			container.addView(backView, backParams);		
			frameBound.addView(backGameView, backGameParams);
		}
	}
	
	/**
	 * Builds the vertical left-hand bar for landscape using the same two-layer tab design as the
	 * portrait builder. Tabs are 133 units wide (scale_w) and 130 high, and the selected tab is
	 * 152 high (scale_h). Most icon and label sizes here scale by scale_h rather than scale_w.
	 */
	private void addNavigatorLandscape(){
		if(KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()){
			int back_game_w = (int)(75*scale_w);
			int back_game_h = (int)(117*scale_h);
			int tab_w = (int)(133*scale_w);
			int tab_h = (int)(130*scale_h);
			int tab_select_h = (int)(152*scale_h);
			
			// At scale 2.0 home starts at 266x304 px and the other tabs at 266x260 px.
			LinearLayout.LayoutParams homeParams = new LinearLayout.LayoutParams(tab_w,tab_select_h);
			home = new RelativeLayout(this);
			home.setOnClickListener(this);
			
			RelativeLayout.LayoutParams homeSelectLayoutParams = new RelativeLayout.LayoutParams(tab_w,tab_select_h);
			// Only home's select layer is centered in its tab. The other select layers have no
			// position rule, so they sit at their tab's top-left.
			homeSelectLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);	
			homeSelectLayout = new RelativeLayout(this);
			homeSelectLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_pressed_bg_landscape"));
			
			// Landscape icons sit 66 units above the tab bottom and white labels 30 units up; the
			// home icon is 54x52 units.
			RelativeLayout.LayoutParams homeIconParams = new RelativeLayout.LayoutParams((int)(54*scale_h),(int)(52*scale_h));
			homeIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			homeIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			homeIconParams.bottomMargin = (int)(66*scale_h);
			homeIcon = new RelativeLayout(this);
			homeIcon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_home_pressed_landscape"));
			
			RelativeLayout.LayoutParams homeSelectTextParams = new RelativeLayout.LayoutParams(tab_w,LayoutParams.WRAP_CONTENT);
			homeSelectTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			homeSelectTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			homeSelectTextParams.bottomMargin = (int)(30*scale_h);
			homeSelectText = new TextView(this);
			homeSelectText.setGravity(Gravity.CENTER_HORIZONTAL);
			homeSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_24* (isLandscape?scale_w:scale_h)));
			homeSelectText.setTextColor(UIUtils.BG_WHITE);
			homeSelectText.setSingleLine();
			homeSelectText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_home"));
			
			LayoutParams unSelectLayoutParams= new RelativeLayout.LayoutParams(tab_w, tab_h);
			
			homeUnSelectLayout = new RelativeLayout(this);
			
			RelativeLayout.LayoutParams homeShadowParams = new RelativeLayout.LayoutParams((int)(33*scale_h),(int)(32*scale_h));
			homeShadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			homeShadowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			homeShadowParams.bottomMargin = (int)(66*scale_h);
			homeShadow = new RelativeLayout(this);
			homeShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_home_landscape"));
			
			LayoutParams ShadowTextParams= new RelativeLayout.LayoutParams(tab_w, LayoutParams.WRAP_CONTENT);
			ShadowTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			ShadowTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The green labels share a 33-unit bottom margin, the same value setChecked uses for
			// landscape.
			ShadowTextParams.bottomMargin = (int)(33*scale_h);
			homeShadowText = new TextView(this);		
			homeShadowText.setGravity(Gravity.CENTER_HORIZONTAL);
			homeShadowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_18* scale_h));
			homeShadowText.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			homeShadowText.setSingleLine();
			homeShadowText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_home"));
			
			homeSelectLayout.setVisibility(View.VISIBLE);
			homeUnSelectLayout.setVisibility(View.INVISIBLE);
			
			homeSelectLayout.addView(homeIcon,homeIconParams);
			homeSelectLayout.addView(homeSelectText,homeSelectTextParams);
			
			homeUnSelectLayout.addView(homeShadow,homeShadowParams);
			homeUnSelectLayout.addView(homeShadowText,ShadowTextParams);
			
			home.addView(homeSelectLayout,homeSelectLayoutParams);
			home.addView(homeUnSelectLayout,unSelectLayoutParams);
			
			LinearLayout.LayoutParams forumParams = new LinearLayout.LayoutParams(tab_w,tab_h);
			forum = new RelativeLayout(this);
			forum.setOnClickListener(this);
			
			RelativeLayout.LayoutParams forumSelectLayoutParams = new RelativeLayout.LayoutParams(tab_w,tab_select_h);
			forumSelectLayout = new RelativeLayout(this);
			forumSelectLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_pressed_bg_landscape"));
			
			RelativeLayout.LayoutParams forumIconParams = new RelativeLayout.LayoutParams((int)(42*scale_h),(int)(39*scale_h));
			forumIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			forumIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			forumIconParams.bottomMargin = (int)(66*scale_h);
			forumIcon = new RelativeLayout(this);
			forumIcon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_forum_pressed_landscape"));
			
			RelativeLayout.LayoutParams forumSelectTextParams = new RelativeLayout.LayoutParams(tab_w,LayoutParams.WRAP_CONTENT);
			forumSelectTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			forumSelectTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			forumSelectTextParams.bottomMargin = (int)(30*scale_h);
			forumSelectText = new TextView(this);
			forumSelectText.setGravity(Gravity.CENTER_HORIZONTAL);
			forumSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_24* (isLandscape?scale_w:scale_h)));
			forumSelectText.setTextColor(UIUtils.BG_WHITE);
			forumSelectText.setSingleLine();
			forumSelectText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_forum"));
			
			forumUnSelectLayout = new RelativeLayout(this);
			
			RelativeLayout.LayoutParams forumShadowParams = new RelativeLayout.LayoutParams((int)(33*scale_h),(int)(31*scale_h));
			forumShadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			forumShadowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			forumShadowParams.bottomMargin = (int)(66*scale_h);
			forumShadow = new RelativeLayout(this);
			forumShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_forum_landscape"));
			
			forumShadowText = new TextView(this);		
			forumShadowText.setGravity(Gravity.CENTER_HORIZONTAL);
			forumShadowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_18* scale_h));
			forumShadowText.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			forumShadowText.setSingleLine();
			forumShadowText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_forum"));
			
			forumSelectLayout.setVisibility(View.INVISIBLE);
			forumUnSelectLayout.setVisibility(View.VISIBLE);
			
			forumSelectLayout.addView(forumIcon,forumIconParams);
			forumSelectLayout.addView(forumSelectText,forumSelectTextParams);
			
			forumUnSelectLayout.addView(forumShadow,forumShadowParams);
			forumUnSelectLayout.addView(forumShadowText,ShadowTextParams);
			
			forum.addView(forumSelectLayout,forumSelectLayoutParams);
			forum.addView(forumUnSelectLayout,unSelectLayoutParams);
			
			LinearLayout.LayoutParams chatParams = new LinearLayout.LayoutParams(tab_w,tab_h);
			chat = new RelativeLayout(this);
			chat.setOnClickListener(this);
			
			RelativeLayout.LayoutParams chatSelectLayoutParams = new RelativeLayout.LayoutParams(tab_w,tab_select_h);
			chatSelectLayout = new RelativeLayout(this);
			chatSelectLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_pressed_bg_landscape"));
			
			RelativeLayout.LayoutParams chatIconParams = new RelativeLayout.LayoutParams((int)(55*scale_h),(int)(46*scale_h));
			chatIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			chatIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			chatIconParams.bottomMargin = (int)(66*scale_h);
			chatIcon = new RelativeLayout(this);
			chatIcon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_community_pressed_landscape"));
			
			RelativeLayout.LayoutParams chatSelectTextParams = new RelativeLayout.LayoutParams(tab_w,LayoutParams.WRAP_CONTENT);
			chatSelectTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			chatSelectTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			chatSelectTextParams.bottomMargin = (int)(30*scale_h);
			chatSelectText = new TextView(this);
			chatSelectText.setGravity(Gravity.CENTER_HORIZONTAL);
			// The community white label uses size 22 while the other four use 24.
			chatSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_22* (isLandscape?scale_w:scale_h)));
			chatSelectText.setTextColor(UIUtils.BG_WHITE);
			chatSelectText.setSingleLine();
			chatSelectText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_community"));
			
			chatUnSelectLayout = new RelativeLayout(this);
			
			RelativeLayout.LayoutParams chatShadowParams = new RelativeLayout.LayoutParams((int)(36*scale_w),(int)(30*scale_w));
			chatShadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			chatShadowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			chatShadowParams.bottomMargin = (int)(66*scale_h);
			chatShadow = new RelativeLayout(this);
			chatShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_community_landscape"));
			
			chatShadowText = new TextView(this);		
			chatShadowText.setGravity(Gravity.CENTER_HORIZONTAL);
			chatShadowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_18* scale_h));
			chatShadowText.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			chatShadowText.setSingleLine();
			chatShadowText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_community"));
				
			chatSelectLayout.setVisibility(View.INVISIBLE);
			chatUnSelectLayout.setVisibility(View.VISIBLE);
			
			chatSelectLayout.addView(chatIcon,chatIconParams);
			chatSelectLayout.addView(chatSelectText,chatSelectTextParams);
			
			chatUnSelectLayout.addView(chatShadow,chatShadowParams);
			chatUnSelectLayout.addView(chatShadowText,ShadowTextParams);
			
			chat.addView(chatSelectLayout,chatSelectLayoutParams);
			chat.addView(chatUnSelectLayout,unSelectLayoutParams);
			
			LinearLayout.LayoutParams gamesParams = new LinearLayout.LayoutParams(tab_w,tab_h);
			games = new RelativeLayout(this);
			games.setOnClickListener(this);
			
			RelativeLayout.LayoutParams gamesSelectLayoutParams = new RelativeLayout.LayoutParams(tab_w,tab_select_h);
			gamesSelectLayout = new RelativeLayout(this);
			gamesSelectLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_pressed_bg_landscape"));
			
			RelativeLayout.LayoutParams gamesIconParams = new RelativeLayout.LayoutParams((int)(53*scale_h),(int)(30*scale_h));
			gamesIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			gamesIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			gamesIconParams.bottomMargin = (int)(75*scale_h);
			gamesIcon = new RelativeLayout(this);
			gamesIcon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_games_pressed_landscape"));
			
			RelativeLayout.LayoutParams gamesSelectTextParams = new RelativeLayout.LayoutParams(tab_w,LayoutParams.WRAP_CONTENT);
			gamesSelectTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			gamesSelectTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			gamesSelectTextParams.bottomMargin = (int)(30*scale_h);
			gamesSelectText = new TextView(this);
			gamesSelectText.setGravity(Gravity.CENTER_HORIZONTAL);
			gamesSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_24* (isLandscape?scale_w:scale_h)));
			gamesSelectText.setTextColor(UIUtils.BG_WHITE);
			gamesSelectText.setSingleLine();
			gamesSelectText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_games"));
			
			gamesUnSelectLayout = new RelativeLayout(this);
			
			RelativeLayout.LayoutParams gamesShadowParams = new RelativeLayout.LayoutParams((int)(40*scale_h),(int)(23*scale_h));
			gamesShadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			gamesShadowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			gamesShadowParams.bottomMargin = (int)(66*scale_h);
			gamesShadow = new RelativeLayout(this);
			gamesShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_games_landscape"));
			
			gamesShadowText = new TextView(this);		
			gamesShadowText.setGravity(Gravity.CENTER_HORIZONTAL);
			gamesShadowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_18* scale_h));
			gamesShadowText.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			gamesShadowText.setSingleLine();
			gamesShadowText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_games"));
				
			gamesSelectLayout.setVisibility(View.INVISIBLE);
			gamesUnSelectLayout.setVisibility(View.VISIBLE);
			
			gamesSelectLayout.addView(gamesIcon,gamesIconParams);
			gamesSelectLayout.addView(gamesSelectText,gamesSelectTextParams);
			
			gamesUnSelectLayout.addView(gamesShadow,gamesShadowParams);
			gamesUnSelectLayout.addView(gamesShadowText,ShadowTextParams);
						
			games.addView(gamesSelectLayout,gamesSelectLayoutParams);
			games.addView(gamesUnSelectLayout,unSelectLayoutParams);
			
			LinearLayout.LayoutParams toolParams = new LinearLayout.LayoutParams(tab_w,tab_h);
			toolset = new RelativeLayout(this);
			toolset.setOnClickListener(this);
			
			RelativeLayout.LayoutParams toolSelectLayoutParams = new RelativeLayout.LayoutParams(tab_w,tab_select_h);
			toolsetSelectLayout = new RelativeLayout(this);
			toolsetSelectLayout.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_pressed_bg_landscape"));
			
			RelativeLayout.LayoutParams toolsetIconParams = new RelativeLayout.LayoutParams((int)(49*scale_h),(int)(50*scale_h));
			toolsetIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			toolsetIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			toolsetIconParams.bottomMargin = (int)(66*scale_h);
			toolsetIcon = new RelativeLayout(this);
			toolsetIcon.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_toolset_pressed_landscape"));
			
			RelativeLayout.LayoutParams toolsetSelectTextParams = new RelativeLayout.LayoutParams(tab_w,LayoutParams.WRAP_CONTENT);
			toolsetSelectTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			toolsetSelectTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			toolsetSelectTextParams.bottomMargin = (int)(30*scale_w);
			toolsetSelectText = new TextView(this);		
			toolsetSelectText.setGravity(Gravity.CENTER_HORIZONTAL);
			toolsetSelectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_24* (isLandscape?scale_w:scale_h)));			
			toolsetSelectText.setTextColor(UIUtils.BG_WHITE);
			toolsetSelectText.setSingleLine();
			toolsetSelectText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_toolset"));	
			
			toolsetUnSelectLayout = new RelativeLayout(this);
			
			RelativeLayout.LayoutParams toolShadowParams = new RelativeLayout.LayoutParams((int)(33*scale_h),(int)(33*scale_h));
			toolShadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			toolShadowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			toolShadowParams.bottomMargin = (int)(66*scale_h);
			toolShadow = new RelativeLayout(this);
			toolShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_tab_toolset_landscape"));
			
			toolShadowText = new TextView(this);		
			toolShadowText.setGravity(Gravity.CENTER_HORIZONTAL);
			toolShadowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(UIUtils.NEW_TEXT_SIZE_18* scale_h));
			toolShadowText.setTextColor(UIUtils.BUTTON_COLOR_COMMONDAILOG_GREEN);
			toolShadowText.setSingleLine();
			toolShadowText.setText(KNPlatformResource.getInstance().getString(this, "k9_menu_bar_toolset"));
				
			toolsetSelectLayout.setVisibility(View.INVISIBLE);
			toolsetUnSelectLayout.setVisibility(View.VISIBLE);
			
			toolsetSelectLayout.addView(toolsetIcon,toolsetIconParams);
			toolsetSelectLayout.addView(toolsetSelectText,toolsetSelectTextParams);
			
			toolsetUnSelectLayout.addView(toolShadow,toolShadowParams);
			toolsetUnSelectLayout.addView(toolShadowText,ShadowTextParams);
			
			toolset.addView(toolsetSelectLayout,toolSelectLayoutParams);
			toolset.addView(toolsetUnSelectLayout,unSelectLayoutParams);
				
			// The menu column is 133x673 units, placed 27 units from the left and 40 down. The
			// initial stack of 152 + 4x130 = 672 units fits inside it.
			int menu_with = (int)(133*scale_w);
			int menu_height = (int)(673*scale_h);
			
			LinearLayout menu = new LinearLayout(this);
			menu.setOrientation(LinearLayout.VERTICAL);
			
			RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(menu_with,menu_height);
			menuParams.addRule(RelativeLayout.ALIGN_BOTTOM);
			menuParams.topMargin = (int)(40*scale_h);
			menuParams.leftMargin = (int)(27*scale_w);
			menu.setLayoutParams(menuParams);
			
			// 每个字符'0'..'4'对应一个标签页，按顺序加入导航栏
			String tabs = PreferenceUtils.loadString(this, "dashboardtabs", "0");
			KLog.d("BaseDashboardActivity", tabs);
			
			// Same decoding as the portrait builder, except that each tab index is also logged.
			int len = tabs.length();
			char tabChar;
			
			int tabIndex;
			
			for(int i=0; i<len; i++){
				
				tabChar = tabs.charAt(i);
				tabIndex = tabChar - 0x30;
				KLog.d("BaseDashboardActivity", "temp="+tabIndex);
				
				switch(tabIndex){
					case 0:
						menu.addView(home,homeParams);	
						break;
					case 1:
						menu.addView(forum,forumParams);	
						break;
					case 2:
						menu.addView(chat,chatParams);	
						break;
					case 3:
						menu.addView(games,gamesParams);	
						break;
					case 4:
						menu.addView(toolset,toolParams);	
						break;
				}	
			}
			
			container.addView(menu);

			// The back button is 97x39 units at 190,42 inside container. The 75x117-unit
			// return-to-game image is pinned to the screen's right edge, 63 units in and 42 down.
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams((int)(97*scale_w),(int)(39*scale_h));				
			backParams.leftMargin = (int)(190*scale_w);
			backParams.topMargin = (int)(42*scale_h);			

			backView = new CustomButton(this);
			backView.setText(KNPlatformResource.getInstance().getString(this, "k9_back_key_text"));
			backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isLandscape?(int)(UIUtils.NEW_TEXT_SIZE_24*scale_w) : (int)(UIUtils.NEW_TEXT_SIZE_24*scale_h));
			UIUtils.setRoundCornerBackgroundDrawable(backView, isLandscape, scale_w, scale_h, UIUtils.BUTTON_RADIUS_LARGE, UIUtils.BUTTON_RADIUS_SMALL, UIUtils.BUTTON_SOLID_COLOR, UIUtils.BUTTON_STROKE_LARGE, UIUtils.BUTTON_STROKE_SMALL);
			backView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
				
			RelativeLayout.LayoutParams backGameParams = new RelativeLayout.LayoutParams(back_game_w,back_game_h);
			backGameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			backGameParams.topMargin = (int)(42*scale_h);
			backGameParams.rightMargin = (int)(63*scale_w);
			backGameView = new ImageView(this);
			backGameView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this,"new_k9_dashboard_back_game_landscape"));
			backGameView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(0, KNPlatformResource.getInstance().getAnimationResourceId(BaseDashboardActivity.this, "new_k9_back_game_fadeout"));
					onBackGamePressed();
				}
			});		
			
			container.addView(backView, backParams);		
			frameBound.addView(backGameView, backGameParams);
		}
	}
	
	/**
	 * Display width in pixels from the last isLandscape() call; getScreenWidth returns the same
	 * field.
	 */
	public int getWidth() {
		return width_;
	}
	
	/**
	 * Display height in pixels from the last isLandscape() call; getScreenHeight returns the same
	 * field.
	 */
	public int getHeight() {
		return height_;
	}
	
	/**
	 * Mirrors content_w from onCreate so subclasses can size their page. Landscape gives
	 * 938*scale_w whatever the hide flag says, and portrait gives 642*scale_w, for example 1284 px
	 * at scale 2.0. Outside US/CN it returns 0.
	 */
	public int getContentWidth(){
		int width = 0;
		
		if(KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()){
			width = isLandscape?(Channel.dashboardIsHide(this)?(int)(938 * scale_w):(int)(938 * scale_w)):(int)(642 * scale_w);
		}
		return width;
	}
	
	/**
	 * Mirrors content_h: 692*scale_h in landscape and 968*scale_h in portrait (1936 px at scale
	 * 2.0), or 0 outside US/CN.
	 */
	public int getContentHeight(){
		int height = 0;		
		if(KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()){
			height = isLandscape?(Channel.dashboardIsHide(this)?(int)(692 * scale_h):(int)(692 * scale_h)):(int)(968 * scale_h);
		}	
		return height;
	}
	
	public int getScreenWidth(){
		return width_;
	}
	
	public int getScreenHeight(){
		return height_;
	}
	
	/**
	 * Scale as of the last measurement. Multiplying a design-unit size by it matches how the
	 * dashboard sizes its own views.
	 */
	public float getWidthScale(){
		return scale_w;
	}
	
	public float getHeightScale(){
		return scale_h;
	}
	
	/**
	 * Cached orientation from onCreate. Unlike isLandscape(), it does not measure again or reset
	 * the scale fields.
	 */
	public boolean getIsLandscape(){
		return isLandscape;
	}
	
	/**
	 * Reads the default display's metrics and, as a side effect, overwrites width_, height_,
	 * scale_w and scale_h. It must therefore run before any size is computed, and calling it later
	 * changes the scales for all later work. Landscape means height strictly less than width, so a
	 * square screen counts as portrait. For example, 1920x1080 gives scale_w = 1920/1334 ≈ 1.439
	 * and scale_h = 1080/750 = 1.44.
	 */
	public boolean isLandscape() {
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width_ = dm.widthPixels;
		height_ = dm.heightPixels;
		
		// 以1334x750为设计稿尺寸计算缩放比例
		if(dm.heightPixels < dm.widthPixels){
			scale_w = width_/1334f;
			scale_h = height_/750f;
		}else{
			scale_w = width_/750f;
			scale_h = height_/1334f;
		}
		
	    return dm.heightPixels < dm.widthPixels;
	}
	
	/**
	 * Returns null outside US/CN, where no back button is built, so callers must check the result
	 * before use.
	 */
	public CustomButton getBackView(){
		return (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN())?backView:null;
	}
	
	/**
	 * The same rule applies to the avatar layer: null outside US/CN.
	 */
	public RelativeLayout getGifView(){
		return (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN())?gifLayout:null;
	}
	
	/**
	 * Rebuilds the avatar from the currently saved thumb and effect and swaps it into gifLayout,
	 * so call it after those preferences change. gifLayout is null outside US/CN, which makes this
	 * a no-op there. The layer's visibility is left as it was.
	 */
	public void changeAvata(){
		if (gifLayout != null) {
			String thumb = PreferenceUtils.loadString(this, "thumb", "");
			String effectKey = new EffectEditModel().getPath();
			String effect = PreferenceUtils.loadString(this, effectKey, "");
			// 根据thumb和effect获取头像gif动态路径
			Avata avata = new Avata(this, thumb, effect);
			avata.createHeadView();
			// The old view is removed before the new one is added, so the layer never holds two
			// avatars.
			gifLayout.removeAllViews();
 			gifLayout.addView(avata.getFrameBound());
		}	
	}
}
