/*
 * Request body that pairs a user id with the user's push token for upload.
 */
package com.dalrevex.sdk.http.request;

/**
 * Uploads the user's push token.
 */
public class UploadFirebaseToken extends UnionReqBody {
    public String userId;
    public String token;

    public UploadFirebaseToken(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }
}
