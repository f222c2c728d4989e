package com.ixnovio.platform.share.facebook;

import com.ixnovio.platform.api.share.Share;

/**
 * Reads the user's Facebook friends and app requests through the Graph API.
 */
public class FacebookFriendInviteController {

    private static FacebookFriendInviteController instance;

    public static synchronized FacebookFriendInviteController getInstance() {
        if (instance == null) {
            instance = new FacebookFriendInviteController();
        }
        return instance;
    }

    public void facebookFriendList(String limit, String offset, Share.FacebookFriendListListener listener) {
    }

    public void facebookAuthFriendList(String limit, String offset, Share.FacebookFriendListListener listener) {
    }

    public void getCurrentFacebookRequestList(Share.FacebookGetRequestListListener listener) {
    }

    public void deleteFacebookRequestById(String requestId, Share.FacebookDeleteRequestListener listener) {
    }

    public void getFacebookRequestDetailById(String requestId, Share.FacebookGetRequestDetailListener listener) {
    }
}
