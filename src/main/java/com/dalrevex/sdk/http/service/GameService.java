/*
 * Retrofit endpoints for game announcements. There is a headers-only GET for the client post, and
 * a list and detail pair whose parameters the caller passes as query maps. Each returns the raw
 * ResponseBody.
 */
package com.dalrevex.sdk.http.service;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

public interface GameService extends UnionService {

    @GET("/api/loadPost/client")
    Call<ResponseBody> getAnnouncement(@HeaderMap Map<String, String> headers);

    @GET("/fe/notification/getList")
    Call<ResponseBody> getAnnouncementList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @GET("/fe/notification/getDetail")
    Call<ResponseBody> getAnnouncementDetail(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);
}
