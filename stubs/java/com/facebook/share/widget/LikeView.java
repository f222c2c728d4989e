// Stand-in for the Facebook Android SDK's like button: a "Like" button that posts the like to the in-memory graph.
package com.facebook.share.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

public class LikeView extends Button {

    public enum Style {
        BUTTON
    }

    public enum ObjectType {
        PAGE
    }

    private String objectId;

    public LikeView(Context context) {
        super(context);
        setText("Like");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click posts another like, with no unlike and no count shown, unlike the
                // SDK's LikeView, which toggles.
                if (objectId != null) {
                    new GraphRequest(AccessToken.getCurrentAccessToken(), objectId + "/likes", null,
                            HttpMethod.POST, null).executeAsync();
                }
            }
        });
    }

    public void setLikeViewStyle(Style style) {
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
    }
}
