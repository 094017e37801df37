package com.dalrevex.sdk.http.request;

/**
 * Asks whether the installed version code needs an update.
 */
public class UpdateVersion extends UnionReqBody {
    public String versionCode;

    public UpdateVersion(String versionCode) {
        this.versionCode = versionCode;
    }
}
