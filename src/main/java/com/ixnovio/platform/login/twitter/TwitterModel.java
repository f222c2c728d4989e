/*
 * Builds the signed GET URL of a third-party login. toUrl signs with the login method name and
 * puid, then appends the base parameters from pack, followed by the puid, nickname, avatar, sex
 * code and party id as encoded path segments. The nickname, avatar and gender come from
 * InfoUploadModel getters, so they must be set before toUrl is called.
 */
package com.ixnovio.platform.login.twitter;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;

/**
 * Request model of the platform login with a third-party user (puid), a Twitter user unless
 * setPid names another party. Sex is sent as the server counts it: 1 male, 2 female, 0 other.
 */
public class TwitterModel extends InfoUploadModel {
    private String puid;
    private String userid;
    private String token;
    /**
     * The party id is set to the configured Twitter value when the object is built; setPid
     * replaces it.
     */
    private String pid = KNInitConfiguration.twitterPid;

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPath() {
        return Constants.THIRD_PARTY_LOGIN_PATH + Constants.THIRD_LOGIN_METHOD;
    }

    public String toUrl() {
        // Signing comes first, keyed on the method name and the puid; the URL is assembled
        // afterwards.
        calcSig(Constants.THIRD_LOGIN_METHOD, puid);
        // For example, FEMALE gives 2, and any other value, including a null gender, gives 0.
        int sex = getGender() == GENDER.MALE ? 1 : getGender() == GENDER.FEMALE ? 2 : 0;
        return Constants.PF_LOGIN_DOMAIN + getPath() + pack()
                + "/puid/" + encode(puid)
                + "/nickname/" + encode(getNickname())
                + "/avatar/" + encode(getAvatarUrl())
                + "/sex/" + sex
                + "/pid/" + encode(pid);
    }
}
