/*
 * Uploads identifiers to the backend. Each of the three methods posts a prebuilt body, with the
 * caller's headers, to its own upload path under /api/v1, and hands back the raw response.
 */
package com.dalrevex.sdk.http.service;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface SdkService extends UnionService {

    @POST("/api/v1/adjust/upload")
    Call<ResponseBody> uploadAdjustId(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/appsflyer/upload")
    Call<ResponseBody> uploadAppsFlyerId(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/firebase/upload")
    Call<ResponseBody> uploadFirebaseToken(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
