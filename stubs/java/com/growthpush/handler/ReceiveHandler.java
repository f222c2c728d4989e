// Stand-in for the GrowthPush SDK's receive-handler type: what is done with a received push.
package com.growthpush.handler;

import android.content.Context;
import android.content.Intent;

public interface ReceiveHandler {
    void onReceive(Context context, Intent intent);
}
