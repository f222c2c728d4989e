/*
 * Adds nothing to the library's PullToRefreshListView but a one-argument constructor; the pull
 * behaviour comes from the library.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.content.Context;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The support chat's message list; pulling it down loads older messages.
 */
public class CsChatListView extends PullToRefreshListView {

    public CsChatListView(Context context) {
        super(context);
    }
}
