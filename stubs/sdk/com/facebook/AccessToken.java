// Stand-in for the Facebook SDK (the real service cannot be reached here): only what the app calls.
package com.facebook;

/**
 * The token of a logged-in profile; it carries the profile's fields, which the "me" request
 * answers. The current token is the one of the last successful login.
 */
public class AccessToken {
    private static AccessToken currentAccessToken;

    final String userId, email, firstName, lastName, gender;

    public AccessToken(String userId, String email, String firstName, String lastName, String gender) {
        this.userId = userId;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
