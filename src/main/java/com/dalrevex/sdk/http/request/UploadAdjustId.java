package com.dalrevex.sdk.http.request;

/**
 * Uploads the Adjust id.
 */
public class UploadAdjustId extends UnionReqBody {
}
