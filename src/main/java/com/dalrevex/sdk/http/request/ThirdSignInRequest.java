package com.dalrevex.sdk.http.request;

/**
 * Binds a third-party account by its access token.
 */
public class ThirdSignInRequest extends UnionReqBody {
    public String type;
    public String accessToken;

    public ThirdSignInRequest(String type, String accessToken) {
        this.type = type;
        this.accessToken = accessToken;
    }
}
