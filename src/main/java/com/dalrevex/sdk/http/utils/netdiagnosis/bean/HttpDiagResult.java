/*
 * Holds the outcome of one HTTP probe. Setters fill it field by field, and toString turns it into
 * JSON with a fresh Gson, so the field names below are the JSON keys.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.bean;

import com.google.gson.Gson;

/**
 * Result of one HTTP probe: status code and the phase timings in ms. Stored and sent as JSON.
 */
public class HttpDiagResult {
    /**
     * No field has a getter, so the values are read back only through the JSON.
     */
    private String dest;
    private int httpCode;
    private long requestTime;
    private long dnsTime;
    private long tlsTime;
    private long connectTime;
    private long firstByteTime;
    private long allByteTime;

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setDnsTime(long dnsTime) {
        this.dnsTime = dnsTime;
    }

    public void setTlsTime(long tlsTime) {
        this.tlsTime = tlsTime;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public void setFirstByteTime(long firstByteTime) {
        this.firstByteTime = firstByteTime;
    }

    public void setAllByteTime(long allByteTime) {
        this.allByteTime = allByteTime;
    }

    /**
     * Gson reads the private fields by reflection, so an unset number appears as 0, while a null
     * dest is left out because Gson skips nulls by default.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
