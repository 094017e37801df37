/*
 * Account data that extends BaseResponse, so it also carries the raw response and request JSON.
 * The fields are protected, so subclasses and classes in this package read them directly. Outside
 * code has getters only for userId, token, create, deviceId, sourceType and sourceToken, and can
 * change only the token.
 */
package com.dalrevex.sdk.bean;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Account returned by the login, binding and token refresh calls.
 */
public class UnionUser extends BaseResponse {
    protected String aliasId;
    protected String nick;
    protected String username;
    protected String avatar;
    protected String email;
    protected String userId;
    protected String efunId;
    protected String userType;
    protected String openId;
    protected boolean create;
    protected boolean reset;
    protected boolean bound;
    protected boolean isAuthentication;
    protected boolean isAdult;
    protected String info;
    protected String unionId;
    protected String token;
    protected long regTime;
    protected long timestamp;
    protected String sign;
    protected String partnerPlatform;
    protected List<String> bindList;
    /**
     * Kept as a Gson JsonObject rather than mapped to fields, so readers must pick values out of
     * it themselves.
     */
    protected JsonObject efunUser;
    protected String deviceId;
    protected String sourceType;
    protected String sourceToken;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isCreate() {
        return create;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getSourceToken() {
        return sourceToken;
    }
}
