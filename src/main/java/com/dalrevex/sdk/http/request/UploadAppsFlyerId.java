/*
 * Request body that pairs a user id with that user's AppsFlyer id for upload.
 */
package com.dalrevex.sdk.http.request;

/**
 * Uploads the user's AppsFlyer id.
 */
public class UploadAppsFlyerId extends UnionReqBody {
    public String userId;
    public String appsFlyerId;

    public UploadAppsFlyerId(String userId, String appsFlyerId) {
        this.userId = userId;
        this.appsFlyerId = appsFlyerId;
    }
}
