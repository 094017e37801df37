package com.dalrevex.sdk.http.request;

/**
 * Claims the attribution reward for a role; attribution is the stored attribution JSON as a string.
 */
public class AttributeBody extends UnionReqBody {
    public String serverId;
    public String roleId;
    public String attribution;

    public AttributeBody(String serverId, String roleId, String attribution) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.attribution = attribution;
    }
}
