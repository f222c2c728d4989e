/*
 * Exposes static entry points for Facebook features and plain text sharing. Feed shares, friend
 * invites, gifts, help requests, app invites and leaderboard score updates become intents for
 * KNPlatformShareActivity. Friend-list, request and leaderboard queries are forwarded to
 * controller singletons, and a floating Like button is shown in a popup. Each Facebook call except
 * the login check first looks up the platform's root activity and does nothing when it is null.
 * The intent-based calls keep their callback in a static field before launching, so each call
 * replaces the callback left by the previous call of the same kind.
 */
package com.ixnovio.platform.api.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.facebook.AccessToken;
import com.facebook.share.widget.LikeView;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.ad.AdTrack;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.share.activity.KNPlatformShareActivity;
import com.ixnovio.platform.share.facebook.FacebookFriendInviteController;
import com.ixnovio.platform.share.facebook.FacebookLeaderboardController;

import java.util.List;

/**
 *
 * Share API等分享接口。
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class Share {
	private static final String TAG = "Share";

	/**
	 * Callback for the current feed share. publishFacebookFeed overwrites it on every call, even
	 * when no root activity exists and nothing is launched.
	 */
	public static FacebookShareListener shareListener;

	/**
	 * Shared by inviteFacebookFriend, inviteFacebookFriendWithSendGift and
	 * inviteFacebookFriendWithAskForHelp, so the last of these calls decides which listener is
	 * held.
	 */
	public static FacebookFriendInviteListener facebookFriendInviteListener;

	/**
	 * Set by facebookAppInvite before its parameter check, so it is replaced even when that call
	 * ends in onError.
	 */
	public static FacebookInviteListener facebookInviteListener;

	/**
	 * Replaced on each setFacebookLeaderboardScore call; the score itself travels in the intent,
	 * and only the callback is kept here.
	 */
	public static FacebookSetLeaderboardScoreListener facebookSetLeaderboardScoreListener;

	/**
	 * The Like view and its popup are created together in createFacebookLikeButton. Only the popup
	 * reference is cleared on hide, and that null popup is what lets a new button be built.
	 */
	private static LikeView likeView;

	private static PopupWindow likePopWindow;

	/**
	 * Each value is sent as the "type" extra of an intent for KNPlatformShareActivity and names
	 * the kind of request that launched it; the three share types are chosen by the item's class
	 * in publishFacebookFeed.
	 */
	public static final String FACEBOOK_SHARE_LINK_TYPE = "facebook_share_link";

	public static final String FACEBOOK_SHARE_VIDEO_TYPE = "facebook_share_video";

	public static final String FACEBOOK_SHARE_PHOTO_TYPE = "facebook_share_photo";

	public static final String FACEBOOK_INVITE_FRIEND_TYPE = "facebook_invite_friend";

	public static final String FACEBOOK_ASKFOR_HELP_TYPE = "facebook_askfor_help";

	public static final String FACEBOOK_SEND_GIFT_TYPE = "facebook_send_gift";

	public static final String FACEBOOK_APP_INVITE = "facebook_app_invite";
	public static final String FACEBOOK_SET_LEADERBOARD = "facebook_set_leaderboard";

	/**
	 * Selects the branch in shareText. FACEBOOK goes through publishFacebookFeed, while EMAIL and
	 * SMS open a plain send-to intent with the caller's activity.
	 */
	public enum ShareType {
		FACEBOOK, EMAIL, SMS
	}

	/**
	 *
	 * Facebook feed分享监听器。
	 *
	 */
	public static class FacebookShareListener {

		/**
		 * 发起Facebook feed分享成功时调用此方法。
		 *
		 */
		public void onComplete() {
			// Records an analytics event with the app id as its value before logging. A subclass
			// that overrides onComplete without calling super skips this event.
			AdTrack.trackEventWithValue("kick9_facebook_share",KNPlatform.getInstance().getAppId());
			KLog.d("facebook", "FacebookShareListener-->onComplete");
		}

		/**
		 * 发起Facebook feed分享失败时调用此方法。
		 *
		 * @param error
		 *            分享失败时的错误信息
		 */
		public void onError(Error error) {
			// Failures are only logged; no analytics event is recorded for them.
			KLog.d("facebook", "FacebookShareListener-->onError");
		}
	}

	/**
	 *
	 * Facebook feed分享方法。
	 *
	 * @param facebookShareItem 分享内容
	 * @param listener 分享监听器
	 */
	public static void publishFacebookFeed(FacebookShareItem facebookShareItem,FacebookShareListener listener) {
		// The listener is stored before the activity check, so a call made while no root activity
		// exists still replaces the previous listener but launches nothing. The item is used
		// without a null check, so callers must pass one.
		shareListener = listener;
		Activity activity = KNPlatform.getInstance().getRootActivity();
		if (activity != null) {
			Intent intent = new Intent(activity, KNPlatformShareActivity.class);
			// Fields common to every item kind are copied first. Empty strings and null or empty
			// lists are left out of the intent rather than sent as blanks.
			if (!TextUtils.isEmpty(facebookShareItem.getPlaceId())) {
				intent.putExtra("placeId", facebookShareItem.getPlaceId());
			}
			if (facebookShareItem.getPeopleIds() != null && facebookShareItem.getPeopleIds().size() > 0) {
				intent.putExtra("peopleIds", facebookShareItem.getPeopleIds());
			}
			if (!TextUtils.isEmpty(facebookShareItem.getContentUrl())) {
				intent.putExtra("contentUrl", facebookShareItem.getContentUrl());
			}
			// The item's class picks the type extra and the extra fields that are added. For
			// example, a FacebookShareLinkItem with a title and an empty description gets type
			// facebook_share_link and contentTitle, but no contentDescription.
			if (facebookShareItem instanceof FacebookShareLinkItem) {
				intent.putExtra("type", FACEBOOK_SHARE_LINK_TYPE);
				FacebookShareLinkItem facebookShareLinkItem = (FacebookShareLinkItem) facebookShareItem;
				if (!TextUtils.isEmpty(facebookShareLinkItem.getContentTitle())) {
					intent.putExtra("contentTitle",facebookShareLinkItem.getContentTitle());
				}
				if (!TextUtils.isEmpty(facebookShareLinkItem.getContentDescription())) {
					intent.putExtra("contentDescription",facebookShareLinkItem.getContentDescription());
				}
				if (!TextUtils.isEmpty(facebookShareLinkItem.getImageUrl())) {
					intent.putExtra("imageUrl",facebookShareLinkItem.getImageUrl());
				}

			} else if (facebookShareItem instanceof FacebookSharePhotoItem) {
				intent.putExtra("type", FACEBOOK_SHARE_PHOTO_TYPE);
				FacebookSharePhotoItem facebookSharePhotoItem = (FacebookSharePhotoItem) facebookShareItem;
				if (facebookSharePhotoItem.getPhotos() != null && facebookSharePhotoItem.getPhotos().size() > 0) {
					intent.putExtra("photos",facebookSharePhotoItem.getPhotos());
				}
			} else if (facebookShareItem instanceof FacebookShareVideoItem) {
				intent.putExtra("type", FACEBOOK_SHARE_VIDEO_TYPE);
				FacebookShareVideoItem facebookShareVideoItem = (FacebookShareVideoItem) facebookShareItem;
				if (!TextUtils.isEmpty(facebookShareVideoItem.getContentTitle())) {
					intent.putExtra("contentTitle",facebookShareVideoItem.getContentTitle());
				}
				if (!TextUtils.isEmpty(facebookShareVideoItem.getContentDescription())) {
					intent.putExtra("contentDescription",facebookShareVideoItem.getContentDescription());
				}
				if (!TextUtils.isEmpty(facebookShareVideoItem.getVideoUrl())) {
					intent.putExtra("videoUrl",facebookShareVideoItem.getVideoUrl());
				}

				if (!TextUtils.isEmpty(facebookShareVideoItem.getPreviewPhoto())) {
					intent.putExtra("previewPhoto",facebookShareVideoItem.getPreviewPhoto());
				}
			} else {
				// An item of any other class ends the call here, so no activity starts, although
				// shareListener has already been replaced.
				return;
			}
			// The method returns once the activity is started and gives no result of its own.
			activity.startActivity(intent);
		}
	}

	/**
	 *
	 * Facebook好友邀请监听器。
	 *
	 */
	public static class FacebookFriendInviteListener {
		/**
		 * 发起Facebook好友邀请成功时调用此方法。
		 *
		 * @param requestId
		 *            邀请请求的ID
		 */
		public void onComplete(String requestId) {
			// Tracks an analytics event with the app id before logging, as the feed share listener
			// does; the request id is not used here.
			AdTrack.trackEventWithValue("kick9_facebook_friend_invite",KNPlatform.getInstance().getAppId());
			KLog.d("facebook", "FacebookFriendInviteListener-->onComplete");
		}

		/**
		 * 发起Facebook好友邀请失败时调用此方法。
		 *
		 * @param error
		 *            邀请失败时的错误信息
		 */
		public void onError(Error error) {
			KLog.d("facebook", "FacebookFriendInviteListener-->onError");
		}
	}

	/**
	 *
	 * 邀请Facebook好友。
	 *
	 * @param facebookFriendInviteItem
	 *            发起邀请的相关信息
	 * @param listener
	 *            邀请监听器
	 */
	public static void inviteFacebookFriend(
			FacebookFriendInviteItem facebookFriendInviteItem,
			FacebookFriendInviteListener listener) {
		// Stored before the activity check, as in the other launching methods. The three invite
		// variants share this field and differ only in the type extra they send.
		facebookFriendInviteListener = listener;
		Activity activity = KNPlatform.getInstance().getRootActivity();
		if (activity != null) {

			Intent intent = new Intent(activity, KNPlatformShareActivity.class);
			// Each optional text field is added only when it is non-empty. An item with only a
			// message set gives an intent carrying just type and message.
			intent.putExtra("type", FACEBOOK_INVITE_FRIEND_TYPE);
			if (!TextUtils.isEmpty(facebookFriendInviteItem.getTitle())) {
				intent.putExtra("title", facebookFriendInviteItem.getTitle());
			}
			if (!TextUtils.isEmpty(facebookFriendInviteItem.getMessage())) {
				intent.putExtra("message", facebookFriendInviteItem.getMessage());
			}
			if (!TextUtils.isEmpty(facebookFriendInviteItem.getData())) {
				intent.putExtra("data", facebookFriendInviteItem.getData());
			}
			if (!TextUtils.isEmpty(facebookFriendInviteItem.getObjectId())) {
				intent.putExtra("object_id",facebookFriendInviteItem.getObjectId());
			}
			if (!TextUtils.isEmpty(facebookFriendInviteItem.getTo())) {
				intent.putExtra("to", facebookFriendInviteItem.getTo());
			}
			activity.startActivity(intent);
		}
	}

	/**
	 *
	 * 通过Facebook发送礼物。
	 *
	 * @param facebookFriendInviteItem
	 *            发起邀请的相关信息
	 * @param listener
	 *            邀请监听器
	 */
	public static void inviteFacebookFriendWithSendGift(
			FacebookFriendInviteItem facebookFriendInviteItem,
			FacebookFriendInviteListener listener) {

		facebookFriendInviteListener = listener;
		Activity activity = KNPlatform.getInstance().getRootActivity();
		if (activity != null) {

			Intent intent = new Intent(activity, KNPlatformShareActivity.class);
			// Same extras as inviteFacebookFriend; only this type value marks the request as a
			// gift.
			intent.putExtra("type", FACEBOOK_SEND_GIFT_TYPE);
			if (!TextUtils.isEmpty(facebookFriendInviteItem.getTitle())) {
				intent.putExtra("title", facebookFriendInviteItem.getTitle());
			}
			if (!TextUtils.isEmpty(facebookFriendInviteItem.getMessage())) {
				intent.putExtra("message", facebookFriendInviteItem.getMessage());
			}
			if (!TextUtils.isEmpty(facebookFriendInviteItem.getData())) {
				intent.putExtra("data", facebookFriendInviteItem.getData());
			}
			if (!TextUtils.isEmpty(facebookFriendInviteItem.getObjectId())) {
				intent.putExtra("object_id",facebookFriendInviteItem.getObjectId());
			}
			if (!TextUtils.isEmpty(facebookFriendInviteItem.getTo())) {
				intent.putExtra("to", facebookFriendInviteItem.getTo());
			}
			activity.startActivity(intent);
		}

	}

	/**
	 *
	 * 请求Facebook好友帮助。
	 *
	 * @param facebookFriendInviteItem
	 *            发起邀请的相关信息
	 * @param listener
	 *            邀请监听器
	 */
	public static void inviteFacebookFriendWithAskForHelp(
			FacebookFriendInviteItem facebookFriendInviteItem,
			FacebookFriendInviteListener listener) {
		facebookFriendInviteListener = listener;
		Activity activity = KNPlatform.getInstance().getRootActivity();
		if (activity != null) {

			Intent intent = new Intent(activity, KNPlatformShareActivity.class);
			// Same extras again, tagged as a help request.
			intent.putExtra("type", FACEBOOK_ASKFOR_HELP_TYPE);
			if (!TextUtils.isEmpty(facebookFriendInviteItem.getTitle())) {
				intent.putExtra("title", facebookFriendInviteItem.getTitle());
			}
			if (!TextUtils.isEmpty(facebookFriendInviteItem.getMessage())) {
				intent.putExtra("message", facebookFriendInviteItem.getMessage());
			}
			if (!TextUtils.isEmpty(facebookFriendInviteItem.getData())) {
				intent.putExtra("data", facebookFriendInviteItem.getData());
			}
			if (!TextUtils.isEmpty(facebookFriendInviteItem.getObjectId())) {
				intent.putExtra("object_id",facebookFriendInviteItem.getObjectId());
			}
			if (!TextUtils.isEmpty(facebookFriendInviteItem.getTo())) {
				intent.putExtra("to", facebookFriendInviteItem.getTo());
			}
			activity.startActivity(intent);
		}
	}

	/**
	 *
	 * 获取Facebook好友列表监听器。
	 *
	 */
	public interface FacebookFriendListListener {

		/**
		 *
		 * 获取Facebook好友列表成功时调用此方法。
		 *
		 * @param facebookFriends
		 *             Facebook 好友列表
		 *
		 *   @see FacebookFriend
		 * @param limit
		 *            返回页最大的好友数
		 * @param offset
		 *            返回页中第一好友在好友列表中的位置
		 */
		void onComplete(List<FacebookFriend> facebookFriends, int limit,int offset);

		/**
		 *
		 * 获取Facebook好友列表失败时调用此方法。
		 *
		 * @param error
		 *            获取Facebook好友列表失败的错误信息
		 */
		void onError(Error error);
	}

	/**
	 *
	 * 获取Facebook好友列表。
	 *
	 * @param limit
	 *            最大的好友数
	 * @param offset
	 *            返回页中第一好友在好友列表中的位置
	 * @param facebookFriendListListener
	 *            获取Facebook好友列表监听器
	 */
	public static void getFacebookFriendList(int limit, int offset,
			FacebookFriendListListener facebookFriendListListener) {
		// The root activity only gates the call here; it is not passed to the controller.
		Activity activity = KNPlatform.getInstance().getRootActivity();
		if (activity != null) {
			if (!TextUtils.isEmpty(String.valueOf(limit))
					&& !TextUtils.isEmpty(String.valueOf(offset))) {
				// Limit and offset are handed over as decimal strings, so limit 20 and offset 40
				// become "20" and "40". The listener is passed straight through rather than kept
				// in a static field.
				FacebookFriendInviteController
						.getInstance()
						.facebookFriendList(
								String.valueOf(limit),
								String.valueOf(offset),
								facebookFriendListListener);
			} else {
				Error error = new Error();
				error.setCode(-6);
				error.setMessage("parameter can not be all empty");
				facebookFriendListListener.onError(error);
			}
		}
	}

	/**
	 *
	 * 获取已使用此应用的Facebook好友列表。
	 *
	 * @param limit
	 *            最大的好友数
	 * @param offset
	 *            返回页中第一好友在好友列表中的位置
	 * @param facebookFriendListListener
	 *            获取Facebook好友列表监听器
	 */
	public static void getFacebookAuthFriendList(int limit, int offset,
			FacebookFriendListListener facebookFriendListListener) {
		// Follows the same flow as getFacebookFriendList, but asks the controller only for friends
		// who already use this app.
		Activity activity = KNPlatform.getInstance().getRootActivity();
		if (activity != null) {
			if (!TextUtils.isEmpty(String.valueOf(limit))
					&& !TextUtils.isEmpty(String.valueOf(offset))) {
				FacebookFriendInviteController
						.getInstance()
						.facebookAuthFriendList(
								String.valueOf(limit),
								String.valueOf(offset),
								facebookFriendListListener);
			} else {
				Error error = new Error();
				error.setCode(-6);
				error.setMessage("parameter can not be all empty");
				facebookFriendListListener.onError(error);
			}
		}
	}

	/**
	 *
	 * 获取Facebook请求信息列表监听器。
	 *
	 */
	public interface FacebookGetRequestListListener {
		/**
		 *
		 * 获取Facebook请求信息列表成功时调用此方法。
		 *
		 * @param facebookRequests
		 *            －Facebook请求信息列表
		 *
		 * @see FacebookRequestItem
		 */
		void onComplete(List<FacebookRequestItem> facebookRequests);

		/**
		 *
		 * 获取Facebook请求信息列表失败时调用此方法。
		 *
		 * @param error
		 *            获取Facebook请求信息列表失败的错误信息
		 */
		void onError(Error error);
	}

	/**
	 *
	 * 获取Facebook请求信息详情监听器。
	 *
	 */
	public interface FacebookGetRequestDetailListener {
		/**
		 *
		 * 获取Facebook请求信息详情成功时调用此方法。
		 *
		 * @param facebookRequest
		 *            Facebook请求信息详情
		 *
		 * @see FacebookRequestItem
		 */
		void onComplete(FacebookRequestItem facebookRequest);

		/**
		 *
		 * 获取Facebook请求信息详情失败时调用此方法。
		 *
		 * @param error
		 *            获取Facebook请求信息详情失败的错误信息
		 */
		void onError(Error error);
	}

	/**
	 *
	 * 获取此用户接收到的Facebook请求列表。
	 *
	 * @param facebookGetRequestListListener
	 *            获取Facebook请求信息列表监听器
	 */
	public static void getCurrentFacebookRequestList(
			FacebookGetRequestListListener facebookGetRequestListListener) {

		// Without a root activity the request is dropped and the listener is never called.
		Activity activity = KNPlatform.getInstance().getRootActivity();
		if (activity != null) {
			FacebookFriendInviteController.getInstance()
					.getCurrentFacebookRequestList(
							facebookGetRequestListListener);
		}
	}

	/**
	 *
	 * 删除Facebook请求监听器。
	 *
	 */
	public interface FacebookDeleteRequestListener {
		/**
		 *
		 * 删除Facebook请求成功时调用此方法。
		 *
		 */
		void onComplete();

		/**
		 *
		 * 删除Facebook请求失败时调用此方法。
		 *
		 * @param error
		 *            删除Facebook请求失败的错误信息
		 */
		void onError(Error error);
	}

	/**
	 *
	 * 删除Facebook请求。
	 *
	 * @param requestid
	 *            Facebook请求信息的唯一代码
	 * @param facebookDeleteRequestListener
	 *            删除Facebook请求监听器
	 */
	public static void deleteFacebookRequestById(String requestid,
			FacebookDeleteRequestListener facebookDeleteRequestListener) {
		// The request id is passed through unchecked, and the listener goes to the controller
		// rather than into a static field.
		Activity activity = KNPlatform.getInstance().getRootActivity();
		if (activity != null) {
			FacebookFriendInviteController.getInstance()
					.deleteFacebookRequestById(requestid,
							facebookDeleteRequestListener);
		}
	}

	/**
	 *
	 * 获取Facebook请求详情。
	 *
	 * @param requestid
	 *            Facebook请求信息的唯一代码
	 * @param facebookGetRequestDetailListener
	 *            获取Facebook请求详情监听器
	 */
	public static void getFacebookRequestDetailById(String requestid,
			FacebookGetRequestDetailListener facebookGetRequestDetailListener) {
		// Silently skipped when no root activity exists, as with the other request queries.
		Activity activity = KNPlatform.getInstance().getRootActivity();
		if (activity != null) {
			FacebookFriendInviteController.getInstance()
					.getFacebookRequestDetailById(requestid,
							facebookGetRequestDetailListener);
		}
	}

	/**
	 *
	 * 发起Facebook应用邀请。
	 *
	 * @param appLinkUrl
	 *            应用链接
	 * @param previewImageUrl
	 *            用户进行邀请时显示的图片链接
	 * @param facebookInviteListener
	 *            Facebook邀请监听器
	 */
	public static void facebookAppInvite(String appLinkUrl,
			String previewImageUrl, FacebookInviteListener facebookInviteListener) {

		// Assigned before validation, so even a call that fails with code -6 leaves this listener
		// in the static field.
		Share.facebookInviteListener = facebookInviteListener;
		Activity activity = KNPlatform.getInstance().getRootActivity();
		if (activity != null) {
			// Both URLs are required. If either is null or empty, the listener, when present, gets
			// error code -6 and no activity starts.
			if (TextUtils.isEmpty(appLinkUrl)||TextUtils.isEmpty(previewImageUrl)) {
				Error error = new Error();
				error.setCode(-6);
				error.setMessage("parameter can not be all empty");
				if (facebookInviteListener != null) {
					facebookInviteListener.onError(error);
				}
			} else {
				Intent intent = new Intent(activity,KNPlatformShareActivity.class);
				intent.putExtra("type", FACEBOOK_APP_INVITE);
				if (!TextUtils.isEmpty(appLinkUrl)) {
					intent.putExtra("appLinkUrl", appLinkUrl);
				}
				if (!TextUtils.isEmpty(previewImageUrl)) {
					intent.putExtra("previewImageUrl", previewImageUrl);
				}
				activity.startActivity(intent);

			}
		}
	}


	/**
	 *
	 * Facebook邀请监听器
	 *
	 */
	public static class FacebookInviteListener {
		/**
		 *
		 * 应用邀请成功时调用此方法
		 *
		 */
		public void onComplete() {
			// Tracks its own analytics event with the app id before logging, like the other
			// default listeners.
			AdTrack.trackEventWithValue("kick9_facebook_invite",KNPlatform.getInstance().getAppId());
			KLog.d("facebook", "FacebookInviteListener-->onComplete");
		}

		/**
		 * Cancel only logs; unlike onComplete, it records no analytics event.
		 */
		public void onCancel() {
			KLog.d("facebook", "FacebookInviteListener-->onCancel");
		}

		/**
		 *
		 * 应用邀请失败时调用此方法
		 *
		 * @param error
		 *            Facebook邀请失败时的错误信息
		 */
		public void onError(Error error) {
			KLog.d("facebook", "FacebookInviteListener-->onError");
		}
	}


	/**
	 *
	 * 创建LIKE按钮，已存在时不再创建。
	 *
	 * @param x
	 *            LIKE按钮的横坐标
	 * @param y
	 *            LIKE按钮的纵坐标
	 * @param likeButtonWidth
	 *            LIKE按钮的宽度
	 * @param likeButtonHeight
	 *            LIKE按钮的高度
	 * @param where
	 *            LIKE按钮的网址链接
	 */
	public static void createFacebookLikeButton(int x, int y,
			int likeButtonWidth, int likeButtonHeight, String where,
			isFacebookLikeButtonClickListener facebookLikeClickListener) {
		// The button is built only while no popup window is held and the platform has a root
		// activity. A later call with another position, size or link is ignored until
		// hideFacebookLikeButton clears the window.
		if (likePopWindow == null && KNPlatform.getInstance().getRootActivity() != null) {
			// The view and popup are built against the root activity, and the Like target is the
			// given link, treated as a page object.
			likeView = new LikeView(KNPlatform.getInstance().getRootActivity());
			likeView.setLikeViewStyle(LikeView.Style.BUTTON);
			likeView.setObjectIdAndType(where, LikeView.ObjectType.PAGE);
			// Width and height become the popup size, so the LikeView is laid out inside that box.
			likePopWindow = new PopupWindow(likeView, likeButtonWidth,
					likeButtonHeight);
			likePopWindow.setBackgroundDrawable(null);
			likePopWindow.setContentView(likeView);

			// With NO_GRAVITY, x and y are offsets from the top-left of the root activity's
			// window. For example, x 0 and y 100 place the button 100 pixels below the top edge.
			likePopWindow
					.showAtLocation(
							KNPlatform.getInstance().getRootActivity()
									.getWindow().getDecorView(), Gravity.NO_GRAVITY,
							x, y);

		}
	}

	/**
	 *
	 * 隐藏触发LIKE。
	 *
	 */
	public static void hideFacebookLikeButton() {
		// A popup that is held but no longer showing is left in the field, which keeps
		// createFacebookLikeButton from building a new one.
		if (likePopWindow != null && likePopWindow.isShowing()) {
			likePopWindow.dismiss();
			// Clearing the reference lets the next createFacebookLikeButton call build a fresh
			// button.
			likePopWindow = null;
		}
	}

	public interface isFacebookLikeButtonClickListener {
		void onComplete(String facebookLikeButtonClick);
	}

	/**
	 *
	 * 查询Facebook账户是否已经在此设备登录
	 *
	 * @return Facebook账户人否在此设备上登录
	 *
	 * <p>
	 * <ul>
	 * <li><code>true</code> - Facebook账户已经在此设备上登录</li>
	 * <li><code>false</code> - Facebook账户未登录</li>
	 * </ul>
	 * </p>
	 */
	public static boolean isFacebookLogined() {
		// Reports only whether the Facebook SDK holds a current access token; token expiry is not
		// checked here.
		if (AccessToken.getCurrentAccessToken() != null)
			return true;
		return false;
	}

	/**
	 * The Facebook branch maps the generic item onto a link share: content becomes the description
	 * and the share URL becomes the content link, while title and image carry over. It uses a
	 * fresh default FacebookShareListener, so results are only tracked and logged.
	 */
	public static void shareText(Activity activity, ThirdShareItem thirdShareItem, ShareType shareType) {
            // A null share type matches no branch and the call does nothing. EMAIL and SMS use the
            // passed activity, not the root activity.
            if (shareType == ShareType.FACEBOOK) {
				FacebookShareLinkItem facebookShareLinkItem= new FacebookShareLinkItem();
				facebookShareLinkItem.setContentDescription(thirdShareItem.getShareContent());
				facebookShareLinkItem.setContentUrl(thirdShareItem.getShareUrl());
				facebookShareLinkItem.setContentTitle(thirdShareItem.getShareTitle());
				facebookShareLinkItem.setImageUrl(thirdShareItem.getShareImageUrl());
				publishFacebookFeed(facebookShareLinkItem,new FacebookShareListener());
            } else if (shareType == ShareType.EMAIL) {
                // A mailto: URI with no address leaves the recipient to the user; only the body
                // text is filled in.
                Uri uri = Uri.parse("mailto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				  intent.putExtra(Intent.EXTRA_TEXT, thirdShareItem.getShareContent()); // 正文
                activity.startActivity(intent);
            } else if (shareType == ShareType.SMS) {
                // An smsto: URI with no number likewise leaves the recipient to the user, and the
                // body goes in the sms_body extra.
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body",thirdShareItem.getShareContent());
                activity.startActivity(intent);
            }

	}

	/**
	 *
	 * Facebook分数服务设置LEADERBOARD监听器。
	 *
	 */
	public interface FacebookSetLeaderboardScoreListener {
		/**
		 *
		 * Facebook分数设置成功时调用此方法。
		 *
		 */
		void onComplete();

		/**
		 *
		 * Facebook分数设置失败时调用此方法。
		 *
		 * @param error
		 *            Facebook分数设置失败时的错误信息
		 */
		void onError(Error error);
	}

	/**
	 *
	 * Facebook分数服务,为当前用户设置LEADERBOARD。
	 *
	 * @param score
	 *            分数
	 * @param facebookSetLeaderboardScoreListener
	 *            设置LEADERBOARD监听器
	 */
	public static void setFacebookLeaderboardScore(String score,FacebookSetLeaderboardScoreListener facebookSetLeaderboardScoreListener) {
		// Stored before the activity check, like the other launching methods.
		Share.facebookSetLeaderboardScoreListener = facebookSetLeaderboardScoreListener;
		Activity activity = KNPlatform.getInstance().getRootActivity();
		if (activity != null) {

			Intent intent = new Intent(activity, KNPlatformShareActivity.class);
			intent.putExtra("type",FACEBOOK_SET_LEADERBOARD);
			// A null or empty score is left out, but the activity is still started, so the intent
			// may carry no score extra.
			if (!TextUtils.isEmpty(score)) {
				intent.putExtra("score", score);
			}
			activity.startActivity(intent);
		}
	}

	/**
	 *
	 * Facebook分数服务获取LEADERBOARD分数监听器。
	 *
	 */
	public interface FacebookGetLeaderboardScoresListener {
		/**
		 *
		 * Facebook分数服务获取LEADERBOARD分数成功时调用此方法。
		 *
		 * @param facebookScoresList
		 *            Facebook分数列表
		 */
		void onComplete(List<FacebookScoreItem> facebookScoresList);

		/**
		 *
		 * Facebook分数服务获取LEADERBOARD分数失败时调用此方法。
		 *
		 * @param error
		 *            获取Facebook分数失败时的错误信息
		 */
		void onError(Error error);
	}

	/**
	 *
	 * Facebook分数服务获取LEADERBOARD分数。
	 *
	 * @param facebookGetLeaderboardScoresListener
	 *            获取LEADERBOARD分数监听器
	 */
	public static void getFacebookLeaderboardScores(FacebookGetLeaderboardScoresListener facebookGetLeaderboardScoresListener) {
		Activity activity = KNPlatform.getInstance().getRootActivity();
		if (activity != null) {
			// Unlike the other queries, this one passes the root activity on to the controller.
			FacebookLeaderboardController.getInstance().getLeaderboardScores(activity,facebookGetLeaderboardScoresListener);
		}
	}

	public interface FindKick9IDsFromFaceBookIDsListener {
		void onComplete(String friendInfo);

		void onError(Error error);
	}

}
