package com.dalrevex.sdk.http.request;

/**
 * Signs in with a third-party account; info is a JSON object as a string.
 */
public class LoginWithBindThird extends UnionReqBody {
    public String type;
    public String info;

    public LoginWithBindThird(String type, String info) {
        this.type = type;
        this.info = info;
    }
}
