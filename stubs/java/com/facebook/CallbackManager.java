// Stand-in for the Facebook Android SDK's callback manager: the login stand-in answers in-process, so no activity result is waited for.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here; the SDK's manager returns true when a registered callback
                    // handles the request code.
                    return false;
                }
            };
        }
    }
}
