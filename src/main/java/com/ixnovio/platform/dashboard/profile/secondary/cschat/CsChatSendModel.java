/*
 * Builds the signed URL for sending a support chat message; the URL carries only the user and the
 * token.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.net.Uri;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.login.model.BaseRequestModel;

/**
 * Request model that sends a support chat message; the text or picture goes in the multipart
 * body.
 */
public class CsChatSendModel extends BaseRequestModel {
    private String uid;
    private String token;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPath() {
        return Constants.SYS_CS_PATH + Constants.SEND_CS_MESSAGE;
    }

    public String toUrl() {
        // Signed with SEND_CS_MESSAGE and the token before pack(), like the other request models.
        calcSig(Constants.SEND_CS_MESSAGE, token);
        return Constants.PF_DOMAIN + getPath() + pack()
                + "/uid/" + Uri.encode(uid) + "/token/" + Uri.encode(token);
    }
}
