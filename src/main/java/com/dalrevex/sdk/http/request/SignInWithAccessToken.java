package com.dalrevex.sdk.http.request;

/**
 * Signs in again with a stored token, sent as the authorization header.
 */
public class SignInWithAccessToken extends UnionReqBody {
    private String token;

    public String getToken() {
        return token;
    }
}
