// Stand-in for the Facebook SDK (the real service cannot be reached here): only what the app calls.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers two requests from the token's profile, on the main thread as the SDK does: "me"
 * (GET) with the fields asked for in the "fields" parameter that the profile has (default
 * "id,name"), and a post to ".../feed" (POST), which returns a new post id "<user id>_<n>".
 * Without a token, or for any other request, the response carries an error.
 */
public class GraphRequest {
    private static int postCount = 0;

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null)
                    callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = answer();
                if (callback != null)
                    callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null)
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            if (httpMethod == HttpMethod.GET && path.equals("me")) {
                JSONObject me = new JSONObject();
                String fields = parameters.getString("fields", "id,name");
                for (String field : fields.split(",")) {
                    field = field.trim();
                    if (field.equals("id"))
                        me.putOpt("id", accessToken.userId);
                    else if (field.equals("email"))
                        me.putOpt("email", accessToken.email);
                    else if (field.equals("first_name"))
                        me.putOpt("first_name", accessToken.firstName);
                    else if (field.equals("last_name"))
                        me.putOpt("last_name", accessToken.lastName);
                    else if (field.equals("gender"))
                        me.putOpt("gender", accessToken.gender);
                    else if (field.equals("name") && (accessToken.firstName != null || accessToken.lastName != null))
                        me.put("name", ((accessToken.firstName != null ? accessToken.firstName : "") + " "
                                + (accessToken.lastName != null ? accessToken.lastName : "")).trim());
                }
                return new GraphResponse(me, null);
            }
            if (httpMethod == HttpMethod.POST && path.endsWith("/feed")) {
                JSONObject post = new JSONObject();
                post.put("id", accessToken.userId + "_" + (++postCount));
                return new GraphResponse(post, null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(null, new FacebookRequestError("Unsupported request: " + httpMethod + " " + graphPath));
    }
}
