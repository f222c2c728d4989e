package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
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

    private void calcSig() {
        String baseString =
                "{" + getImsi() + "}" +
                "{" + getImei() + "}" +
                "{" + getMac() + "}" +
                "{" + getAppid() + "}" +
                "{" + VariableManager.getInstance().getAppKey() + "}" +
                "{" + SigHelper.MD5(Constants.GET_CS_MESSAGE.getBytes()) + "}" +
                "{" + getNounce() + "}" +
                "{" + token + "}";
        setSig(SigHelper.MD5(baseString.getBytes()));
    }

    public String getPath() {
        return Constants.SYS_CS_PATH + Constants.GET_CS_MESSAGE;
    }

    public String toUrl() {
        calcSig();
        return Constants.PF_DOMAIN + getPath() + pack()
                + "/uid/" + Uri.encode(uid) + "/token/" + Uri.encode(token)
                + "/limit/" + limit + "/timestamp/" + timestamp;
    }
}
