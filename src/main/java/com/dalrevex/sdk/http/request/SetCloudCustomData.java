package com.dalrevex.sdk.http.request;

/**
 * Stores the game's custom data for the current user.
 */
public class SetCloudCustomData extends UnionReqBody {
    public String cloudCustomData;

    public SetCloudCustomData(String cloudCustomData) {
        this.cloudCustomData = cloudCustomData;
    }
}
