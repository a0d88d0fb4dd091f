// Stand-in for the Facebook SDK (the real service cannot be reached here): only what the app calls.
package com.facebook;

import org.json.JSONObject;

/**
 * Either a JSON answer or an error, never both.
 */
public class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
