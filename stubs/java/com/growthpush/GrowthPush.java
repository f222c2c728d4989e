// Stand-in for the GrowthPush Android SDK: keeps the receive handler that pushes are handed to.
package com.growthpush;

import com.growthpush.handler.ReceiveHandler;

public class GrowthPush {

    private static final GrowthPush instance = new GrowthPush();

    private ReceiveHandler receiveHandler;

    public static GrowthPush getInstance() {
        return instance;
    }

    public void setReceiveHandler(ReceiveHandler receiveHandler) {
        this.receiveHandler = receiveHandler;
    }

    public ReceiveHandler getReceiveHandler() {
        return receiveHandler;
    }
}
