/*
 * Builds the signed URL that saves a third-party profile: calcSig signs SAVE_TP_INFO_METHOD with
 * the user token, then the packed base parameters, puid, uid and token are appended as path
 * segments.
 */
package com.ixnovio.platform.login.facebook;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model that saves a bound user's raw Facebook profile. The profile itself goes in the
 * request body, not the URL.
 */
public class FacebookPostModel extends BaseRequestModel {
    private String puid;
    private String uid;
    private String token;
    /**
     * Never placed in the URL; callers read it through getUserInfo.
     */
    private String userInfo;

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getPath() {
        return Constants.SAVE_TP_INFO_PATH + Constants.SAVE_TP_INFO_METHOD;
    }

    public String toUrl() {
        // Signing happens inside toUrl with the current token, so every setter must run before
        // toUrl for the URL and signature to match.
        calcSig(Constants.SAVE_TP_INFO_METHOD, token);
        return Constants.PF_LOGIN_DOMAIN + getPath() + pack()
                + "/puid/" + encode(puid)
                + "/uid/" + encode(uid)
                + "/token/" + encode(token);
    }
}
