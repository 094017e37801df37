package com.dalrevex.sdk.http.utils.netdiagnosis.http;

import com.dalrevex.sdk.http.utils.netdiagnosis.bean.NetDiagResult;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DiagnosisService {

    @GET
    Call<NetDiagResult> getDiagConfig(@Url String url);

    // The probe target is the base URL itself.
    @GET(".")
    Call<JsonObject> netDiagnosis();
}
