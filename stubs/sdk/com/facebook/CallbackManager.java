// Stand-in for the Facebook SDK (the real service cannot be reached here): only what the app calls.
package com.facebook;

import android.content.Intent;

/**
 * The stand-in's login opens no screen, so no activity result ever belongs to it: LoginManager
 * hands the result straight to the registered callback.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
