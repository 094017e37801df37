/*
 * Posts an already encoded log body to /sdklog/v1/, trailing slash included, and returns the raw
 * reply for the caller to read.
 */
package com.dalrevex.sdk.http.service;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface LogService extends UnionService {

    @POST("/sdklog/v1/")
    Call<ResponseBody> uploadLogs(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
