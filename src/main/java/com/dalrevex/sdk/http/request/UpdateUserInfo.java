package com.dalrevex.sdk.http.request;

/**
 * Updates the user's profile.
 */
public class UpdateUserInfo extends UnionReqBody {
}
