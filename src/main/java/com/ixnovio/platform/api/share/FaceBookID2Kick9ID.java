package com.ixnovio.platform.api.share;

import java.util.ArrayList;

/**
 * Looks up the platform user ids bound to Facebook user ids.
 */
public class FaceBookID2Kick9ID {

	public static void getK9IdsFromFacebookIds(ArrayList<String> facebookIds,
			Share.FindKick9IDsFromFaceBookIDsListener listener) {
	}
}
