package com.dalrevex.sdk.http.request;

/**
 * The user's consent settings: a JSON array of {type, value} as a string (value 1 = denied, 2 = granted).
 */
public class ConsentModeRequest extends UnionReqBody {
    public String contentSettingList;

    public ConsentModeRequest(String contentSettingList) {
        this.contentSettingList = contentSettingList;
    }
}
