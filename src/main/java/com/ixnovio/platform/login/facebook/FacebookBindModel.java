/*
 * Builds the bind request URL from the login domain, the bind path and method and the parent's
 * packed parameters. After these come puid, nickname, uid, token, avatar, sex and pid as
 * slash-separated key/value segments. pid starts as KNInitConfiguration.facebookPid, read when the
 * model is created.
 */
package com.ixnovio.platform.login.facebook;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;

/**
 * Request model that binds a third-party user (puid) to the account uid, a Facebook user unless
 * setPid names another party. Sex is sent as the server
 * counts it: 1 male, 2 female, 0 other.
 */
public class FacebookBindModel extends InfoUploadModel {
    private String puid;
    private String userInfo;
    private String uid;
    private String token;
    private String pid = KNInitConfiguration.facebookPid;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPath() {
        return Constants.EASH_BIND_PATH + Constants.EASH_BIND_THIRD_METHOD;
    }

    public String toUrl() {
        // The signature is computed from the method name and the token before the URL is
        // assembled.
        calcSig(Constants.EASH_BIND_THIRD_METHOD, token);
        // For example, GENDER.FEMALE gives /sex/2, and any value other than male or female, null
        // included, gives /sex/0.
        int sex = getGender() == GENDER.MALE ? 1 : getGender() == GENDER.FEMALE ? 2 : 0;
        // Every text value goes through encode; sex is appended as a bare number.
        return Constants.PF_LOGIN_DOMAIN + getPath() + pack()
                + "/puid/" + encode(puid)
                + "/nickname/" + encode(getNickname())
                + "/uid/" + encode(uid)
                + "/token/" + encode(token)
                + "/avatar/" + encode(getAvatarUrl())
                + "/sex/" + sex
                + "/pid/" + encode(pid);
    }
}
