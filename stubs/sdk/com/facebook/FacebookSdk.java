// Stand-in for the Facebook SDK (the real service cannot be reached here): only what the app calls.
package com.facebook;

import android.content.Context;

/**
 * Nothing to set up: the stand-in logs in the profile a caller has set on LoginManager.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
