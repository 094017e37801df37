package com.dalrevex.sdk.http.bean;

/**
 * The server time, in seconds, read from the "timestamp" key.
 */
public class ReqTime {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
