/*
 * Runs Facebook login and Graph API lookups and reports the results through the two callback
 * interfaces at the end. login registers a callback on a lazily created CallbackManager and opens
 * the login flow. The result only comes back when the host passes onActivityResult to this
 * singleton; a Graph "me" request then fetches the profile and builds openUserInfo.
 * requestBusinessToken and requestBusinessId read the access token that login leaves current, so
 * they belong after a successful sign-in. Every Graph request runs asynchronously and reports only
 * through its callback.
 */
package com.dalrevex.sdk.facebook.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.facebook.UnionFacebook;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookSignIn {

    private static volatile FacebookSignIn instance;
    /**
     * One manager serves every login; onActivityResult has to reach this same instance for the
     * registered login callback to fire.
     */
    private CallbackManager callbackManager;

    private FacebookSignIn() {
    }

    public static FacebookSignIn getInstance() {
        if (instance == null) {
            instance = new FacebookSignIn();
        }
        return instance;
    }

    private CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * When the SDK is not initialized, the client id is set as the application id first. Logging
     * out beforehand starts the login without the previous session's token.
     */
    public void login(Activity activity, String clientId, final SignInCallback callback) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(clientId);
        }
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                final JsonObject openUserInfo = new JsonObject();
                final AccessToken accessToken = loginResult.getAccessToken();
                // The Facebook user id becomes the first callback argument, whereas
                // requestBusinessToken puts its clientId in that position.
                final String openId = accessToken.getUserId();
                Bundle parameters = new Bundle();
                // Profile fields asked of the me endpoint; the picture comes back nested as
                // picture.data.url.
                parameters.putString("fields", "id,name,email,gender,picture");
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null profile, for example from a failed graph request, is reported as
                        // a failure.
                        if (object != null) {
                            String nick = object.optString("name", "");
                            String email = object.optString("email", "");
                            String avatar = "";
                            // The avatar stays empty unless both picture and its data object are
                            // present; a missing name or email becomes an empty string.
                            JSONObject data = object.optJSONObject("picture");
                            if (data != null) {
                                JSONObject obj = data.optJSONObject("data");
                                if (obj != null) {
                                    avatar = obj.optString("url");
                                }
                            }

                            openUserInfo.addProperty("token", accessToken.getToken());
                            openUserInfo.addProperty("nick", nick);
                            openUserInfo.addProperty("avatar", avatar);
                            openUserInfo.addProperty("email", email);

                            callback.onSuccess(openId, openUserInfo);
                        } else {
                            callback.onFailure("Graph request failed: " + response.getError());
                        }
                    }
                });
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled login reports failure with the fixed text "Cancel", so callers can
                // tell it apart only by the message.
                callback.onFailure("Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailure(error.getMessage());
            }
        });
        // The native Facebook app is tried first, with web login as fallback. Only public_profile
        // and email are requested, so the email may be empty if the user withholds it.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK).logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * Writes into the caller's openUserInfo object itself and always ends in onSuccess when a
     * callback is given. Without a current token, or when the response has no JSON, the object
     * comes back unchanged; a response without the field stores an empty string.
     */
    public void requestBusinessToken(final Activity activity, final String clientId, final JsonObject openUserInfo, final SignInCallback callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    Log.d(UnionFacebook.TAG, "token_for_business:" + response.toString());
                    JSONObject data = response.getJSONObject();
                    if (data != null) {
                        String businessToken = data.optString("token_for_business", "");
                        openUserInfo.addProperty("businessToken", businessToken);
                    }
                    if (callback != null) {
                        callback.onSuccess(clientId, openUserInfo);
                    }
                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "token_for_business");
            graphRequest.setParameters(parameters);
            graphRequest.executeAsync();
        } else {
            if (callback != null) {
                callback.onSuccess(clientId, openUserInfo);
            }
        }
    }

    /**
     * Asks for up to 300 entries of /me/ids_for_business in one request; no further pages are
     * fetched.
     */
    public void requestBusinessId(final Activity activity, final FetchAppsCallback callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Bundle parameters = new Bundle();
        parameters.putString("limit", "300");
        if (accessToken != null) {
            new GraphRequest(accessToken, "/me/ids_for_business", parameters, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    Log.d(UnionFacebook.TAG, "requestBusinessId:" + response.toString());
                    try {
                        if (response.getError() == null) {
                            JSONArray data = response.getJSONObject().optJSONArray("data");
                            // For example, entries {id "111", app {id "222"}} and {id "333", app
                            // {id "444"}} build "111_222,333_444,", and the substring cuts the
                            // trailing comma to give "111_222,333_444". Entries missing either id
                            // are skipped. If every entry is skipped, lastIndexOf returns -1,
                            // substring throws, and the catch reports "Request Business
                            // exception".
                            if (data != null && data.length() != 0) {
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject object = data.optJSONObject(i);
                                    String id = object.optString("id", "");
                                    if (!TextUtils.isEmpty(id)) {
                                        JSONObject app = object.optJSONObject("app");
                                        String appId = app == null ? "" : app.optString("id", "");
                                        if (!TextUtils.isEmpty(appId)) {
                                            builder.append(id + "_" + appId + ",");
                                        }
                                    }
                                }
                                String businessIds = builder.substring(0, builder.lastIndexOf(","));
                                if (callback != null) {
                                    callback.onSuccess(businessIds);
                                }
                            } else {
                                // An empty data array counts as success with an empty string, not
                                // as failure; the second warning advises checking the
                                // business-management grouping in the app's Facebook settings.
                                if (callback != null) {
                                    Log.w(UnionFacebook.TAG, "requestBusinessId is empty");
                                    Log.w(UnionFacebook.TAG, "检查FB后台配置：商务管理分组");
                                    callback.onSuccess("");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("Request Business failure");
                            }
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFailure("Request Business exception");
                        }
                    }
                }
            }).executeAsync();
        } else {
            // With no current token, for example before login, the call fails at once and sends no
            // request.
            if (callback != null) {
                callback.onFailure("Facebook Access Token is empty");
            }
        }
    }

    /**
     * Has to receive the host activity's results; otherwise the login callback registered in login
     * never runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onFailure receives readable text: "Cancel", the SDK error message, or the Graph error
     * description.
     */
    public interface SignInCallback {
        void onSuccess(String clientId, JsonObject openUserInfo);

        void onFailure(String message);
    }

    /**
     * onSuccess receives the comma-separated "businessId_appId" list or an empty string.
     */
    public interface FetchAppsCallback {
        void onSuccess(String data);

        void onFailure(String message);
    }

}
