package com.dalrevex.sdk.http.request;

/**
 * Binds a third-party account to the current user, by open id or by auth code.
 */
public class OnlyBindThird extends UnionReqBody {
    public String type;
    public String openId;
    public String openUserInfo;
    public String code;

    public OnlyBindThird(String type, String openId, String openUserInfo) {
        this.type = type;
        this.openId = openId;
        this.openUserInfo = openUserInfo;
    }

    public OnlyBindThird(String type, String openId, String openUserInfo, String code) {
        this(type, openId, openUserInfo);
        this.code = code;
    }
}
