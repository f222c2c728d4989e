/*
 * Turns the intent extras into Facebook Graph API POST requests and sends them asynchronously,
 * counting the outstanding ones in pending. It ends through report, which calls the listener
 * chosen by type and finishes the activity. A leaderboard score is the exception: it is handed to
 * FacebookLeaderboardController, and the activity finishes in onActivityResult. Link, video and
 * app-invite shares send one post, photos send one per URL and game requests one per recipient,
 * and success is reported only after all of them answer.
 */
package com.ixnovio.platform.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.share.facebook.FacebookLeaderboardController;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one Facebook share, game request, app invite or score post, chosen by the "type" extra,
 * and reports to the listener that Share holds.
 */
public class KNPlatformShareActivity extends Activity {
	private String type;
	/**
	 * Ids returned by successful posts, in the order the answers came; only the friend-invite
	 * listener receives them, joined with commas.
	 */
	private final List<String> ids = new ArrayList<String>();
	/**
	 * Posts still awaiting an answer; it becomes -1 after a failure, so later answers are ignored
	 * and the listener is told only once.
	 */
	private int pending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		if (Share.FACEBOOK_SET_LEADERBOARD.equals(type)) {
			// Returns without posting or reporting; the score controller takes over and the
			// activity finishes in onActivityResult.
			FacebookLeaderboardController.getInstance().setLeaderboardScore(this, intent.getStringExtra("score"));
			return;
		}
		// Checked after the leaderboard branch, so a score post does not need a current token at
		// this point.
		if (AccessToken.getCurrentAccessToken() == null) {
			report(false, "facebook accesstoken is null");
			return;
		}
		// The place and tagged people go into the common bundle that the link, photo, video and
		// invite posts start from; game requests build their own bundle and leave them out.
		Bundle common = new Bundle();
		put(common, "place", intent.getStringExtra("placeId"));
		if (intent.getStringArrayListExtra("peopleIds") != null) {
			common.putString("tags", TextUtils.join(",", intent.getStringArrayListExtra("peopleIds")));
		}
		if (Share.FACEBOOK_SHARE_LINK_TYPE.equals(type)) {
			put(common, "link", intent.getStringExtra("contentUrl"));
			put(common, "name", intent.getStringExtra("contentTitle"));
			put(common, "description", intent.getStringExtra("contentDescription"));
			put(common, "picture", intent.getStringExtra("imageUrl"));
			post("me/feed", common);
		} else if (Share.FACEBOOK_SHARE_PHOTO_TYPE.equals(type)) {
			List<String> photos = intent.getStringArrayListExtra("photos");
			for (int i = 0; photos != null && i < photos.size(); i++) {
				// Each photo gets its own copy of the common bundle, so one photo's url does not
				// carry over into the next post.
				Bundle params = new Bundle(common);
				params.putString("url", photos.get(i));
				post("me/photos", params);
			}
		} else if (Share.FACEBOOK_SHARE_VIDEO_TYPE.equals(type)) {
			put(common, "file_url", intent.getStringExtra("videoUrl"));
			put(common, "title", intent.getStringExtra("contentTitle"));
			put(common, "description", intent.getStringExtra("contentDescription"));
			put(common, "thumb", intent.getStringExtra("previewPhoto"));
			post("me/videos", common);
		} else if (Share.FACEBOOK_APP_INVITE.equals(type)) {
			put(common, "app_link_url", intent.getStringExtra("appLinkUrl"));
			put(common, "preview_image_url", intent.getStringExtra("previewImageUrl"));
			post("me/app_invites", common);
		} else {
			// A game request: invite, gift (action "send") or help (action "askfor"), one per
			// recipient.
			Bundle params = new Bundle();
			put(params, "title", intent.getStringExtra("title"));
			put(params, "message", intent.getStringExtra("message"));
			put(params, "data", intent.getStringExtra("data"));
			put(params, "object_id", intent.getStringExtra("object_id"));
			// A type that is neither gift nor help gives null, which put skips, so a plain invite
			// sends no action_type.
			put(params, "action_type", Share.FACEBOOK_SEND_GIFT_TYPE.equals(type) ? "send"
					: Share.FACEBOOK_ASKFOR_HELP_TYPE.equals(type) ? "askfor" : null);
			String to = intent.getStringExtra("to");
			// For example, "a, b" posts to "a/apprequests" and "b/apprequests"; an empty or
			// missing "to" starts no posts.
			for (String id : TextUtils.isEmpty(to) ? new String[0] : to.split(",")) {
				post(id.trim() + "/apprequests", params);
			}
		}
		// pending is still 0 when no post was started, for example with no photos or no
		// recipients, and that is reported as a failure.
		if (pending == 0) {
			report(false, "nothing to post");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (FacebookLeaderboardController.getInstance().getCallbackManager() != null) {
			// Passes the result to the leaderboard controller's callback manager so that its
			// Facebook login can finish.
			FacebookLeaderboardController.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
		}
		// The Facebook login for the publish permission was the last screen of a score post.
		finish();
	}

	private static void put(Bundle bundle, String key, String value) {
		// Null or empty values are left out of the bundle instead of being sent as empty
		// parameters.
		if (!TextUtils.isEmpty(value)) {
			bundle.putString(key, value);
		}
	}

	/** Posts to the graph; the listener hears once every post has answered. */
	private void post(String path, Bundle params) {
		// Counted before the request is sent, so pending covers every post started in onCreate.
		pending++;
		new GraphRequest(AccessToken.getCurrentAccessToken(), path, params, HttpMethod.POST, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				// After one failure pending is -1, and every later answer is dropped.
				if (pending < 0) {
					return;
				}
				if (response == null || response.getJSONObject() == null) {
					pending = -1;
					report(false, response == null ? "null response" : response.toString());
					return;
				}
				ids.add(response.getJSONObject().optString("id"));
				// Only the answer that brings pending to 0 reports success; for example, three
				// photos report after the third id is added.
				if (--pending == 0) {
					report(true, null);
				}
			}
		}).executeAsync();
	}

	/** Tells the listener of this type how the post went, then closes. */
	private void report(boolean ok, String message) {
		// The same error is built on every call but used only on failure; a success passes a null
		// message.
		Error error = new Error(-1005, message);
		// Types are checked in order: the app invite first, then types starting with
		// "facebook_share" for the share listener, and every other type, including game requests,
		// for the friend-invite listener. A null listener is simply not told, and the activity
		// still finishes.
		if (Share.FACEBOOK_APP_INVITE.equals(type)) {
			if (Share.facebookInviteListener != null) {
				if (ok) {
					Share.facebookInviteListener.onComplete();
				} else {
					Share.facebookInviteListener.onError(error);
				}
			}
		} else if (type != null && type.startsWith("facebook_share")) {
			if (Share.shareListener != null) {
				if (ok) {
					Share.shareListener.onComplete();
				} else {
					Share.shareListener.onError(error);
				}
			}
		} else if (Share.facebookFriendInviteListener != null) {
			if (ok) {
				Share.facebookFriendInviteListener.onComplete(TextUtils.join(",", ids));
			} else {
				Share.facebookFriendInviteListener.onError(error);
			}
		}
		finish();
	}
}
