// Stand-in for the Facebook SDK's com.facebook.GraphRequest: answers "me" and "me/ids_for_business" for the
// local test account that the stand-in LoginManager signed in, built from its access token.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, response -> callback.onCompleted(response.getJSONObject(), response));
    }

    /**
     * Ignored here, so requested fields never shape the answer; the real SDK sends them.
     */
    public void setParameters(Bundle parameters) {
    }

    /**
     * Answers at once on the calling thread; the real SDK sends the request in the background.
     */
    public void executeAsync() {
        callback.onCompleted(new GraphResponse(answer()));
    }

    private JSONObject answer() {
        String id = accessToken.getUserId();
        try {
            if (graphPath.endsWith("ids_for_business")) {
                JSONObject entry = new JSONObject().put("id", id).put("app", new JSONObject().put("id", FacebookSdk.getApplicationId()));
                return new JSONObject().put("data", new JSONArray().put(entry));
            }
            String name = id.substring(0, 8);
            return new JSONObject().put("id", id).put("name", "Player " + name).put("email", name + "@facebook.local")
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", "")))
                    .put("token_for_business", "business-" + id);
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
