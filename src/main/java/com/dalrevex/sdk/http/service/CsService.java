/*
 * Customer-service unread check. The path lacks a leading slash, so it resolves under the base
 * URL's own path.
 */
package com.dalrevex.sdk.http.service;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

public interface CsService extends UnionService {

    @GET("api/customerComment/getUnread")
    Call<ResponseBody> getUnReadStatus(@HeaderMap Map<String, String> headers);
}
