/*
 * Hosts the login flow in one full-screen, non-cancelable dialog that swaps between an SSO panel,
 * an SNS panel and a ViewFlipper holding the login, sign-up, forget-password and info-upload
 * frames. Every child view gets the static innerHandler and moves between pages by posting message
 * codes to it. The handler pushes or pops the shared static pageStack, then either replaces the
 * dialog content or flips the flipper. The constructor must run before onCreate, because it builds
 * the handler, child views and flipper that onCreate fills. The back key is routed through
 * dispatchKeyEvent, which reads the top of pageStack to pick a message, and DISMISS_DIALOG empties
 * every frame and finishes the hosting activity.
 */
package com.ixnovio.platform.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PageStack;
import com.ixnovio.platform.helper.ScreenHelper;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.forget.ForgetPasswordView;
import com.ixnovio.platform.login.infoupload.InfoUploadView;
import com.ixnovio.platform.login.signup.SignUpView;
import com.ixnovio.platform.login.sns.SNSView;
import com.ixnovio.platform.login.sso.SsoModel;
import com.ixnovio.platform.login.sso.SsoView;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.List;

//这个Dialog本身很简单，就是为了适应多个view切换效果：
// 1、首先是sso的view，加载sso model list
// 2、然后是sns的view
// 3、最后是login的view，所有的login方式的装载
@SuppressLint("HandlerLeak")
public class KNPlatformLoginDialog extends Dialog {

	/**
	 * Message codes handled by innerHandler; child views and dispatchKeyEvent post them to move
	 * between pages.
	 */
	public static final int POP_SNS_VIEW_FROM_SSO = 0;//需要跳转到sns
	/**
	 * These three positional codes fall through to the BACK_SSO_FROM_SNS case, so they act exactly
	 * like code 1.
	 */
	public static final int BACK_SSO_FROM_SNS_LEFT = 17;
	public static final int BACK_SSO_FROM_SNS_MID = 18;
	public static final int BACK_SSO_FROM_SNS_RIGHT = 19;
	public static final int BACK_SSO_FROM_SNS = 1;
	public static final int POP_LOGIN_VIEW_FROM_SNS = 2;
	public static final int BACK_SNS_FROM_LOGIN = 3;
	public static final int POP_SIGN_UP_VIEW_FROM_LOGIN=4;
	public static final int BACK_LOGIN_VIEW = 5;
	public static final int POP_INFO_UPLOAD_VIEW_FROM_SIGN_UP = 6;
	public static final int POP_INFO_UPLOAD_FROM_THIRD_PARTY = 7;
	public static final int POP_FORGET_PASSWORD_FROM_LOGIN = 8;
	public static final int BACK_LOGIN_FROM_FORGET_PASSWORD = 9;
	public static final int POP_EASY_LOGIN_FROM_SNS=10;
	public static final int SHOW_PROGRESS_DIALOG=11;
	public static final int HIDE_PROGRESS_DIALOG=12;
	public static final int DISMISS_DIALOG=13;
	public static final int SHOW_TOAST = 14;
    public static final int POP_EASY_BIND = 15;
    public static final int SIGNUP_SCREEN_SHOT = 16;
    /**
     * Kept negative so it cannot clash with the other codes; the handler closes this dialog and
     * asks the activity to show login.
     */
    public static final int NEED_LOGIN = -1;
    public static final int KILL_PROCESS =20;

	private KNPlatformLoginDialog dialog;

	private KNPlatformLoginActivity mContext;
	private RelativeLayout Sso_View;// sso图框模块
	private RelativeLayout SNS_View;

	/**
	 * A non-empty list makes SSO the first page and is passed to SsoView; null or empty starts on
	 * SNS.
	 */
	private List<SsoModel> models;// sso图框的model
	private int width_;
	private int height_;
	private boolean isLandscape;
	private double scale_w;
	private double scale_h;
	public static boolean isEasyLoginView = false;
	/**
	 * Read from resources in the constructor; setSSoView compares it to choose the SSO slide-in
	 * animation.
	 */
	private static String snsTag;
	private SsoView ssoView;
	private SNSView snsView;
	private LoginView loginView;
	private SignUpView signUpView;
	private InfoUploadView doneView;
    private ForgetPasswordView forgetView;

	/**
	 * Static, so it outlives a single dialog: the constructor clears and reuses an existing stack.
	 * Its top decides which handler cases run and what the back key does.
	 */
	public static PageStack pageStack;

	/**
	 * Page identifiers kept on pageStack; dispatchKeyEvent reads the top entry to choose the back
	 * action.
	 */
	public enum PAGE {
		SSO, SNS, LOGIN,EASYLOGIN, THIRD_LOGIN, SIGN_UP,PHONE_VERIFY,EMAIL_PASSWORD,INFO_UPLOAD,FORGET,FORGET_VERIFY,FORGET_DONE,UNKOWN
	}
	private ViewFlipper mFlipper;
	private RelativeLayout flipperlayout;
	private LayoutParams flipperparams;


	/**
	 * Static and reassigned by each constructor, so getHandler returns the handler of the most
	 * recently built dialog.
	 */
	private static Handler innerHandler = null;

	public Handler getHandler() {
		return innerHandler;
	}

    /**
     * Asks whether to quit the game. API 21 and later use the Material alert theme, and earlier
     * versions use the default theme. Only Yes calls quit; Back just closes the alert.
     */
    private void showDialog() {
        if (Build.VERSION.SDK_INT >= 21) {
            AlertDialog.Builder exitDialog = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
            exitDialog.setIcon(android.R.drawable.ic_dialog_info);
            exitDialog.setTitle("Exit Game?");
            exitDialog.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            quit();
                        }
                    }).setNegativeButton("Back",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } else {
           AlertDialog builder = new AlertDialog.Builder(mContext)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("Exit Game?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            quit();
                        }
                    })
                    .setNegativeButton("Back", null)
                    .create();

                builder.show();
        }
    }

	/**
	 * Finishes the login activity and the platform root activity on the UI thread, then kills the
	 * current process.
	 */
	private void quit() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContext.finish();
                KNPlatform.getInstance().getRootActivity().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
		});
	}

	/**
	 * Builds the handler, page stack, child views and flipper; onCreate uses all of them, so it
	 * must not run before this.
	 */
	public KNPlatformLoginDialog(final KNPlatformLoginActivity context, final List<SsoModel> models,
                                 final Handler handler) {
		// The custom CommonDialog style is looked up by name through KNPlatformResource.
		super(context, KNPlatformResource.getInstance().getStyleResourceId(context, "CommonDialog"));//自定义样式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width_ = dm.widthPixels;
		height_ = dm.heightPixels;
		// Sizes are scaled against a 1334x750 design, with the axes swapped in portrait. For
		// example, a landscape 1920x1080 screen gives scale_w 1920/1334 ≈ 1.44 and scale_h
		// 1080/750 = 1.44.
		if (dm.heightPixels < dm.widthPixels) {// 横屏 以宽为基准
			isLandscape = true;
			scale_w = width_ / 1334f;
			scale_h = height_ / 750f;

		} else {// 竖屏 以高为基准
			isLandscape = false;
			scale_w = width_ / 750f;
			scale_h = height_ / 1334f;

		}
		mContext = context;
		this.models = models;
		snsTag = KNPlatformResource.getInstance().getString(mContext, "k9_sns_location_tag");
		// Created without an explicit looper, so every page transition runs on the thread that
		// built the dialog; msg.what picks the case.
		innerHandler = new Handler() {
			@Override
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) {
				KLog.d("KNPlatformLoginDialog", msg.what + "");
				switch (msg.what) {

					// A signup screenshot is taken of the flipper, with a toast shown only if
					// capture fails.
					case SIGNUP_SCREEN_SHOT:
						screenShot(context, "signup_email_", SIGNUP_SCREEN_SHOT);
						break;

					// Progress display goes to the activity handler passed into the constructor,
					// translated into the activity's own codes.
					case HIDE_PROGRESS_DIALOG:
						handler.sendEmptyMessage(KNPlatformLoginActivity.HIDE_PROGRESS_DIALOG);
						break;
					case SHOW_TOAST:
						Toast.makeText(context,(String) msg.obj,Toast.LENGTH_LONG).show();
						break;
					case SHOW_PROGRESS_DIALOG:
						handler.sendEmptyMessage(KNPlatformLoginActivity.SHOW_PROGRESS_DIALOG);
						break;

					// Saves the account and password from the message bundle into UIUtils for the
					// easy-login view, strips the flipper frames, then closes through
					// DISMISS_DIALOG. The peek check keeps a repeated message from doing this
					// twice.
					case POP_EASY_LOGIN_FROM_SNS:
						if(pageStack.peek()!=PAGE.EASYLOGIN){
							pageStack.push(PAGE.EASYLOGIN);
							if(loginView.getFrameBound()!=null&&loginView.getFrameBound().getParent()!=null){
								mFlipper.removeView(loginView.getFrameBound());
							}
							if(signUpView.getFrameBound()!=null&&signUpView.getFrameBound().getParent()!=null){
								mFlipper.removeView(signUpView.getFrameBound());
							}
							if(forgetView.getFrameBound()!=null&&forgetView.getFrameBound().getParent()!=null){
								mFlipper.removeView(forgetView.getFrameBound());
							}
							Bundle b = msg.getData();
							UIUtils.account = b.getString("account");
							UIUtils.pwd = b.getString("pwd");
							UIUtils.isEasyLoginView = true;
							innerHandler.sendEmptyMessage(DISMISS_DIALOG);
						}
						break;
					// Sign-up is removed first so showNext lands on forget-password: with children
					// login and forget, the flipper moves from index 0 to 1. The forget frame is
					// built lazily and added only when it has no parent.
					case POP_FORGET_PASSWORD_FROM_LOGIN:
						if(pageStack.peek()!=PAGE.FORGET){
							pageStack.push(PAGE.FORGET);

							if(signUpView.getFrameBound()!=null&&signUpView.getFrameBound().getParent()!=null){
								mFlipper.removeView(signUpView.getFrameBound());
							}
							if(forgetView.getFrameBound()==null){
								forgetView.createView();
							}
							if(forgetView.getFrameBound().getParent()==null){
								mFlipper.addView(forgetView.getFrameBound(),forgetView.getParams());
							}
							mFlipper.showNext();

						}
						break;
					// Pops the forget page and slides back to login, unless LOGIN is already on
					// top.
					case BACK_LOGIN_FROM_FORGET_PASSWORD:
						if(pageStack.peek()!=PAGE.LOGIN){

							pageStack.pop();
							mFlipper.showPrevious();
						}

						break;

					// The info-upload frame is created lazily and added only when detached, so
					// entering twice does not add it twice.
					case POP_INFO_UPLOAD_VIEW_FROM_SIGN_UP:
						if(pageStack.peek()!=PAGE.INFO_UPLOAD){
							pageStack.push(PAGE.INFO_UPLOAD);
							if(doneView.getFrameBound()==null){
								doneView.createView();
							}
							if(doneView.getFrameBound().getParent()==null){
								mFlipper.addView(doneView.getFrameBound(),doneView.getParams());
							}
							mFlipper.showNext();
						}
						break;
					// Removes every other flipper frame and makes the flipper layout the dialog
					// content, so info upload appears straight after a third-party login.
					case POP_INFO_UPLOAD_FROM_THIRD_PARTY:
						if(pageStack.peek()!=PAGE.INFO_UPLOAD){
							pageStack.push(PAGE.INFO_UPLOAD);
							if(loginView.getFrameBound()!=null&&loginView.getFrameBound().getParent()!=null){
								mFlipper.removeView(loginView.getFrameBound());
							}
							if(signUpView.getFrameBound()!=null&&signUpView.getFrameBound().getParent()!=null){
								mFlipper.removeView(signUpView.getFrameBound());
							}
							if(forgetView.getFrameBound()!=null&&forgetView.getFrameBound().getParent()!=null){
								mFlipper.removeView(forgetView.getFrameBound());
							}

							if(doneView.getFrameBound()==null){
								doneView.createView();
							}
							setContentView(flipperlayout, new LayoutParams(width_, height_));
							mFlipper.addView(doneView.getFrameBound(),doneView.getParams());
							mFlipper.showNext();
						}
						break;

					// Pops the top page and slides back one frame toward login; nothing happens
					// while LOGIN is on top.
					case BACK_LOGIN_VIEW:
						if(pageStack.peek()!=PAGE.LOGIN){
							pageStack.pop();
							mFlipper.showPrevious();

						}
						break;
					// Removing forget-password makes sign-up follow login in the flipper. The
					// sign-up frame was already built in onCreate, so only its parent is checked.
					case POP_SIGN_UP_VIEW_FROM_LOGIN:

						if(pageStack.peek()!=PAGE.SIGN_UP){
							pageStack.push(PAGE.SIGN_UP);

							if(forgetView.getFrameBound()!=null&&forgetView.getFrameBound().getParent()!=null){
								mFlipper.removeView(forgetView.getFrameBound());
							}

							if(signUpView.getFrameBound().getParent()==null){
								mFlipper.addView(signUpView.getFrameBound(), signUpView.getParams());
							}
							mFlipper.showNext();
						}

						break;
					// Pops, fades the flipper from opaque to transparent over 100 ms, and shows
					// the SNS panel only once the fade ends.
					case BACK_SNS_FROM_LOGIN:

						if(pageStack.peek()!=PAGE.SNS){

							pageStack.pop();
							UIUtils.runAlphaAnimation(mFlipper, 1.0f, 0.0f, 100L, new AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								@Override
								public void onAnimationEnd(Animation animation) {
									setSNSView();
								}
							});

						}
						break;
					case BACK_SSO_FROM_SNS_LEFT:
					case BACK_SSO_FROM_SNS_MID:
					case BACK_SSO_FROM_SNS_RIGHT:

					case BACK_SSO_FROM_SNS:
						// Restores the SSO panel and then calls setSNStag, the same order onCreate
						// uses.
						if(pageStack.peek()!=PAGE.SSO){
							pageStack.pop();
							setSSoView();
							setSNStag();
						}

						break;
					// Makes the flipper layout the dialog content; login is its first child, so no
					// showNext is needed.
					case POP_LOGIN_VIEW_FROM_SNS:

						if(pageStack.peek()!=PAGE.LOGIN){
							pageStack.push(PAGE.LOGIN);
							if(loginView.getFrameBound()==null){
								loginView.createView();
							}

							setContentView(flipperlayout, new LayoutParams(width_, height_));
						}

						break;
					// Skipped while LOGIN or SNS is on top; otherwise SNS is pushed and its frame
					// is built only once.
					case POP_SNS_VIEW_FROM_SSO:
						if(pageStack.peek()!=PAGE.LOGIN&&pageStack.peek()!=PAGE.SNS){
							pageStack.push(PAGE.SNS);
							if(snsView.getFrameBound()==null){
								// The flag tells SNSView whether any SSO models exist.
								snsView.createView(models!=null&&models.size()!=0);
							}
							setSNSView();
						}
						break;

					// Empties the flipper and each child frame and drops the view references
					// before dismissing the dialog and finishing the activity.
					case DISMISS_DIALOG:
						mFlipper.removeAllViews();

						if(ssoView!=null&&ssoView.getFrameBound()!=null){
							ssoView.getFrameBound().removeAllViews();
							ssoView=null;
						}
						if(snsView!=null&&snsView.getFrameBound()!=null){
							snsView.getFrameBound().removeAllViews();
							snsView=null;
						}
						if(loginView!=null&&loginView.getFrameBound()!=null){
							loginView.getFrameBound().removeAllViews();
							loginView=null;
						}
						if(signUpView!=null&&signUpView.getFrameBound()!=null){
							signUpView.getFrameBound().removeAllViews();
							signUpView=null;
						}
						if(doneView!=null&&doneView.getFrameBound()!=null){
							doneView.getFrameBound().removeAllViews();
							doneView=null;
						}
						dismiss();
						context.finish();
						// Clearing the easy-login flag means a later dialog starts in normal mode.
						UIUtils.isEasyLoginView = false;
						UIUtils.showToast();
						break;
                    case NEED_LOGIN:
                        dismiss();
                        handler.sendEmptyMessage(KNPlatformLoginActivity.SHOW_LOGIN);
                        break;
                    // Only shows the confirmation; the process ends only if the user chooses Yes.
                    case KILL_PROCESS:
                        showDialog();
                        break;
                    // A one-click account logged in: the root activity prompts to bind it, then the
                    // dialog closes as after any login.
                    case POP_EASY_BIND:
                        Activity root = KNPlatform.getInstance().getRootActivity();
                        new CommonDialog(root, KNPlatformResource.getInstance().getString(root, "k9_common_dialog_ok_text"), "",
                                KNPlatformResource.getInstance().getString(root, "k9_weak_bind_prompt_text") + " "
                                        + msg.getData().getString("account"), false).show();
                        innerHandler.sendEmptyMessage(DISMISS_DIALOG);
                        break;
					// Any code without a case only dismisses the dialog.
					default:
						dismiss();

						break;
				}
			}
		};
		// Reuses the static stack left by an earlier dialog after clearing it; otherwise creates a
		// new one.
		if(pageStack!=null){
			pageStack.clear();
			if(mFlipper!=null){
				mFlipper.removeAllViews();
			}

		}else{
			pageStack = new PageStack();
		}
		// The first page matches what onCreate shows: SSO when models exist, otherwise SNS.
		if (models != null && models.size() > 0) {
			pageStack.push(PAGE.SSO);
		} else {

			pageStack.push(PAGE.SNS);
		}
		// All child views share innerHandler, which is how their buttons drive navigation here.
		ssoView=new SsoView(context, innerHandler, models);
		snsView=new SNSView(context, innerHandler);
		loginView=new LoginView(context, innerHandler);
		signUpView=new SignUpView(context, innerHandler);
		doneView=new InfoUploadView(context, innerHandler);
		forgetView=new ForgetPasswordView(context, innerHandler);
		Sso_View = new RelativeLayout(context);
		// Each direction loads its own slide animations, so forward always slides left and back
		// always slides right. Callers only need showNext or showPrevious.
		mFlipper = new ViewFlipper(context){
			@Override
			public void showNext() {
				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slideout_left")));
				mFlipper.setInAnimation(AnimationUtils.loadAnimation(context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slidein_left")));
				super.showNext();
			}

			@Override
			public void showPrevious() {
				mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slideout_right")));
				mFlipper.setInAnimation(AnimationUtils.loadAnimation(context, KNPlatformResource.getInstance().getAnimationResourceId(context, "k9_slidein_right")));
				super.showPrevious();
			}
		};
		// Not cancelable, so the back key reaches dispatchKeyEvent instead of closing the dialog.
		this.setCancelable(false);
	}

	/**
	 * Captures the flipper through ScreenHelper using the given file name prefix. Only a null
	 * bitmap is reported, with a short toast whose text is found by resource name.
	 */
	private void screenShot(Activity loginActivity, String fileName, int flag) {
        final Bitmap shot = ScreenHelper.screenShot(fileName,
                mFlipper);

        if (null == shot) {
            int errorScreenID = loginActivity.getResources()
                    .getIdentifier("k9_weak_login_screenshot_error",
                            "string", loginActivity.getPackageName());
            final String errorScreenStr = loginActivity.getResources()
                    .getString(errorScreenID);

            Toast.makeText(loginActivity, errorScreenStr, Toast.LENGTH_SHORT)
                    .show();
        }
    }


	/**
	 * Recreates the SSO frame, makes it the dialog content and slides the SSO layout in. snsTag
	 * "2" selects k9_slidein_left, and any other value, including null, selects
	 * k9_slide_in_from_left.
	 */
	public void setSSoView() {
		ssoView.createView();
		KLog.d("setSSoView", (ssoView == null)+"" );
		KLog.d("setSSoView", (ssoView == null)+"" );
		setContentView(ssoView.getFrameBound(), ssoView.getParams());
		Animation ssoview_anim=null;
		if("0".equals(snsTag)){
			ssoview_anim = AnimationUtils.loadAnimation(mContext, KNPlatformResource.getInstance().getAnimationResourceId(mContext, "k9_slide_in_from_left"));
		}else if("2".equals(snsTag)){
			ssoview_anim = AnimationUtils.loadAnimation(mContext, KNPlatformResource.getInstance().getAnimationResourceId(mContext, "k9_slidein_left"));
		}else{
			ssoview_anim = AnimationUtils.loadAnimation(mContext, KNPlatformResource.getInstance().getAnimationResourceId(mContext, "k9_slide_in_from_left"));
		}
		KLog.d("setSSoView", (ssoView.getSsoLayout()==null)+"");
		ssoView.getSsoLayout().startAnimation(ssoview_anim);
	}

	/**
	 * sns设置
	 */
	public void setSNSView() {

		// Unlike the SSO frame, the SNS frame is built only once and reused on every return to
		// SNS.
		if(snsView.getFrameBound()==null){
			snsView.createView(models!=null&&models.size()!=0);
		}
		setContentView(snsView.getFrameBound(), snsView.getParams());
		Animation login_anim = AnimationUtils.loadAnimation(mContext, KNPlatformResource.getInstance().getAnimationResourceId(mContext, "new_k9_sns_anim"));
		snsView.getFrameBound().startAnimation(login_anim);
		login_anim.start();

	}

	/**
	 * Builds the SSO, SNS, login and sign-up frames, then shows SSO when models exist or SNS
	 * otherwise. It then loads the flipper and centers it in flipperlayout. The flipper becomes
	 * the content only when a handler case calls setContentView with flipperlayout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ssoView.createView();
		snsView.createView(models!=null&&models.size()!=0);
		loginView.createView();
		signUpView.createView();
		if (models != null && models.size() != 0) {

			setSSoView();
			setSNStag();
		} else {
			setSNSView();

		}
		flipperlayout = new RelativeLayout(mContext);
		// Order matters: login is index 0 and sign-up index 1, which the handler's showNext and
		// showPrevious calls rely on.
		mFlipper.addView(loginView.getFrameBound(), loginView.getParams());
		mFlipper.addView(signUpView.getFrameBound(), signUpView.getParams());
		flipperparams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		flipperparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		flipperparams.addRule(RelativeLayout.CENTER_VERTICAL);


		flipperlayout.addView(mFlipper,flipperparams);

	}
	/**
	 * Hands innerHandler to the SNS view; it is called right after the SSO panel is shown.
	 */
	private void setSNStag() {
		snsView.setSNStag(innerHandler);
	}

	/**
	 * Consumes every back-key down event. With two or more pages, the top page decides the
	 * message. Sign-up steps PHONE_VERIFY and EMAIL_PASSWORD go to the sign-up view's own handler
	 * with codes 2 and 4.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Log.i("k9dev", "pageStack.size():"+pageStack.size()+",pageStack.peek():"+pageStack.peek());
			if(pageStack.size()>=2){
					if(pageStack.peek()==PAGE.INFO_UPLOAD||pageStack.peek()==PAGE.THIRD_LOGIN){
						// 这两个页面不响应返回键
					}else if(pageStack.peek()==PAGE.SIGN_UP){
						innerHandler.sendEmptyMessage(BACK_LOGIN_VIEW);
					}else if(pageStack.peek()==PAGE.PHONE_VERIFY ){
						signUpView.getInnerHandler().sendEmptyMessage(2);
					}else if(pageStack.peek()==PAGE.EMAIL_PASSWORD){
						signUpView.getInnerHandler().sendEmptyMessage(4);
					}else if(pageStack.peek()==PAGE.SNS){
						innerHandler.sendEmptyMessage(BACK_SSO_FROM_SNS);
					}else if(pageStack.peek()==PAGE.LOGIN){
						innerHandler.sendEmptyMessage(BACK_SNS_FROM_LOGIN);
					} else if(pageStack.peek()==PAGE.FORGET){
						innerHandler.sendEmptyMessage(BACK_LOGIN_FROM_FORGET_PASSWORD);
					}
			}else{
				// With a single page only SSO reacts, by asking whether to quit; a lone SNS page
				// ignores back.
				if(pageStack.peek()==PAGE.SSO){
					innerHandler.sendEmptyMessage(KILL_PROCESS);
				}
			}
			return true;
		} else {
			// Any other key or action goes through normal dialog dispatch.
			return super.dispatchKeyEvent(event);
		}
	}

}
