/*
 * Keeps, in one static field, the offset in seconds between a server timestamp and the local
 * clock. persisted takes any response object and updates the offset. getTrueTimestamp applies the
 * offset to the current local time.
 */
package com.dalrevex.sdk.http.utils;

import com.google.gson.Gson;
import com.dalrevex.sdk.http.bean.ReqTime;

/**
 * @fileName ConfigPersisted
 * @description <p> 在内存中保存服务器与本地的时间差</p>
 */
public class ConfigPersisted {
    private static long diffTimestamp = 0;

    public static <T> void persisted(T t) {
        if (t == null) {
            return;
        }
        // The object is serialized and read back as ReqTime, so any type whose JSON carries
        // ReqTime's timestamp field can be passed.
        Gson gson = new Gson();
        String response = gson.toJson(t);
        try {
            ReqTime reqTime = gson.fromJson(response, ReqTime.class);
            if (reqTime != null) {
                long serviceTimestamp = reqTime.getTimestamp();
                long currentTimestamp = System.currentTimeMillis();
                // The server value is treated as seconds: with server 1000 and local 990500 ms,
                // local seconds are 990 and the offset is 10.
                diffTimestamp = serviceTimestamp - (currentTimestamp / 1000);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Local seconds plus the offset, as a decimal string; before any persisted call the offset is
     * 0, so this is plain local time.
     */
    public static String getTrueTimestamp() {
        return (System.currentTimeMillis() / 1000 + diffTimestamp) + "";
    }
}
