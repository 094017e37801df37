package com.dalrevex.sdk.bean;

/**
 * Response data that also keeps the raw "data" JSON and the request body it answered.
 */
public class BaseResponse {
    private String responseJson;
    private String requestJson;

    public String getResponseJson() {
        return responseJson;
    }

    public void setResponseJson(String responseJson) {
        this.responseJson = responseJson;
    }

    public String getRequestJson() {
        return requestJson;
    }

    public void setRequestJson(String requestJson) {
        this.requestJson = requestJson;
    }
}
