/*
 * Extends UnionUser with a bindingType string. The constructor copies the fields of an existing
 * user one by one, and a null user leaves them all at their defaults.
 */
package com.dalrevex.sdk.bean;

public class UnionBindingUser extends UnionUser {

    /**
     * Not set by the constructor, so it stays null until setBindingType is called.
     */
    protected String bindingType;

    public String getBindingType() {
        return bindingType;
    }

    public void setBindingType(String bindingType) {
        this.bindingType = bindingType;
    }

    /**
     * Fields are assigned directly, so reference fields such as bindList, info and efunUser end up
     * shared with the source user. A field added to UnionUser is not copied unless it is added
     * here.
     */
    public UnionBindingUser(UnionUser user){
        if (null != user) {
            this.aliasId = user.aliasId;
            this.nick = user.nick;
            this.username = user.username;
            this.avatar = user.avatar;
            this.email = user.email;
            this.userId = user.userId;
            this.efunId = user.efunId;
            this.userType = user.userType;
            this.openId = user.openId;
            this.create = user.create;
            this.reset = user.reset;
            this.bound = user.bound;
            this.isAuthentication = user.isAuthentication;
            this.isAdult = user.isAdult;
            this.info = user.info;
            this.unionId = user.unionId;
            this.token = user.token;
            this.regTime = user.regTime;
            this.timestamp = user.timestamp;
            this.sign = user.sign;
            this.partnerPlatform = user.partnerPlatform;
            this.bindList = user.bindList;
            this.efunUser = user.efunUser;
        }
    }
}
