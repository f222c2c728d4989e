/*
 * Builds the signed URL that fetches a page of support chat messages older than a given time.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model for up to limit support chat messages older than timestamp (ms). getPath() is
 * also the preference key of the last response that carried messages.
 */
public class CsChatRequestModel extends BaseRequestModel {
    private String uid;
    private String token;
    private int limit;
    private long timestamp;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPath() {
        return Constants.SYS_CS_PATH + Constants.GET_CS_MESSAGE;
    }

    public String toUrl() {
        // limit 20 with timestamp 1000 ends the URL in "/limit/20/timestamp/1000"; unset fields
        // give 0.
        calcSig(Constants.GET_CS_MESSAGE, token);
        return Constants.PF_DOMAIN + getPath() + pack()
                + "/uid/" + Uri.encode(uid) + "/token/" + Uri.encode(token)
                + "/limit/" + limit + "/timestamp/" + timestamp;
    }
}
