/*
 * Sends a list of Facebook ids to the platform server and passes the reply to a listener. The ids
 * are serialised as a JSON array string into a private request model, which signs the lookup
 * method and appends them as one fb_ids segment. The request goes on the shared Volley queue. The
 * listener gets either the raw reply text or an error with code -3.
 */
package com.ixnovio.platform.api.share;

import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.helper.http.VolleyQueue;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.login.model.BaseRequestModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks up the platform user ids bound to Facebook user ids. The listener gets the server's
 * reply text: "data" maps each bound Facebook id to its platform id, "error" is 0 on success.
 */
public class FaceBookID2Kick9ID {

	public static void getK9IdsFromFacebookIds(ArrayList<String> facebookIds,
			final Share.FindKick9IDsFromFaceBookIDsListener listener) {
		K9IdsModel model = new K9IdsModel();
		model.setBasicParams();
		model.fbIds = new JSONArray(facebookIds).toString();
		CustomVolleyRequest<JSONObject> request = new CustomVolleyRequest<JSONObject>(model.toUrl(),
				new HashMap<String, String>(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				listener.onComplete(response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// An empty or null Volley message is replaced by "network error", so the listener
				// always gets some text.
				listener.onError(new Error(-3, TextUtils.isEmpty(error.getMessage()) ? "network error" : error.getMessage()));
			}
		});
		RequestQueue mQueue = VolleyQueue.get(KNPlatform.getInstance().getRootActivity()
				.getApplicationContext());
		mQueue.add(request);
		mQueue.start();
	}

	private static class K9IdsModel extends BaseRequestModel {
		private String fbIds;

		public String toUrl() {
			// Signed with the method alone, because this lookup carries no user token.
			calcSig(Constants.GET_KICK9_ID_METHOD);
			return Constants.PF_DOMAIN + Constants.GET_K9IDS + Constants.GET_KICK9_ID_METHOD + pack()
					+ "/fb_ids/" + encode(fbIds);
		}
	}
}
