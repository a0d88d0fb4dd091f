// Stand-in for the Facebook SDK (the real service cannot be reached here): only what the app calls.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
