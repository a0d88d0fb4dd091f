// Stand-in for the Facebook SDK (the real service cannot be reached here): only what the app calls.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Logs in only the profile that a caller (a test) has set with setProfile. The result goes,
 * on the main thread after the login call returns, to the callback registered last: onSuccess
 * with that profile's token (which becomes the current token), or onCancel when no profile is
 * set.
 */
public class LoginManager {
    private static LoginManager instance;
    private static AccessToken profile;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    /** The profile the next logins will log in; a null id clears it. */
    public static void setProfile(String id, String email, String firstName, String lastName, String gender) {
        profile = id != null ? new AccessToken(id, email, firstName, lastName, gender) : null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    private void logIn() {
        final AccessToken token = profile;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                if (token == null) {
                    callback.onCancel();
                } else {
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
