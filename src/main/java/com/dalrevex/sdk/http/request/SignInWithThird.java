package com.dalrevex.sdk.http.request;

/**
 * Signs in with a social account; openUserInfo is a JSON object as a string.
 */
public class SignInWithThird extends UnionReqBody {
    public String type;
    public String openId;
    public String openUserInfo;

    public SignInWithThird(String type, String openId, String openUserInfo) {
        this.type = type;
        this.openId = openId;
        this.openUserInfo = openUserInfo;
    }
}
