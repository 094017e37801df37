package com.dalrevex.sdk.http.service;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface EventService extends UnionService {

    @GET("/event/v1/configs")
    Call<ResponseBody> getEventConfigs(@HeaderMap Map<String, String> headers);

    // UnionHttpApi hands these two a JSON body, which Retrofit sends only with POST; the Volley
    // branch sends the same fields as a GET query.
    @POST("/event/v1/updateTaskStatus")
    Call<ResponseBody> updateTaskStatus(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/event/v1/prepareReportTask")
    Call<ResponseBody> getPreReportTask(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
