/*
 * Declares the main backend endpoints as Retrofit calls that return the raw ResponseBody, so
 * parsing each reply is left to the caller. Every method takes the full header map from its
 * caller. POST bodies arrive already encoded as an OkHttp RequestBody, and GET parameters arrive
 * as a QueryMap. A path with a leading slash resolves from the host root of the base URL, so the
 * /api, /im, /pf, /pay and /user prefixes all sit on one host.
 */
package com.dalrevex.sdk.http.service;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ApiService extends UnionService {

    /**
     * The pre-registration receipt check has its own path, apart from the ordinary verify.
     */
    @POST("/api/v1/preVerify")
    Call<ResponseBody> verifyPreRegisterReceiptData(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * Shares its path with verifyReceiptDataWithOrderId, so only the body the caller builds tells
     * the two apart on the server.
     */
    @POST("/api/v1/verify")
    Call<ResponseBody> verifyReceiptData(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/verify")
    Call<ResponseBody> verifyReceiptDataWithOrderId(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * GET with headers only; the user to read is not passed as a parameter here.
     */
    @GET("/api/v1/userAccount")
    Call<ResponseBody> getUserInfo(@HeaderMap Map<String, String> headers);

    /**
     * POST on the same path that getUserInfo reads with GET; the profile change travels in the
     * body.
     */
    @POST("/api/v1/userAccount")
    Call<ResponseBody> updateUserInfo(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("/api/v1/userAccount/gameList")
    Call<ResponseBody> getPlayingGameList(@HeaderMap Map<String, String> headers);

    /**
     * Query values are Objects, and Retrofit turns each one into a string before it joins the URL.
     */
    @GET("/api/v1/userAccount/avatars")
    Call<ResponseBody> getAvatarList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @POST("/api/v1/sendEmail")
    Call<ResponseBody> sendCaptchaToEmail(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/checkBind")
    Call<ResponseBody> postCheckBind(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * Ad positions are read by GET with a query, while ad behaviour is POSTed to the sibling
     * report path.
     */
    @GET("/api/v1/ad/positions")
    Call<ResponseBody> getAdPosition(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @POST("/api/v1/ad/report")
    Call<ResponseBody> reportAdBehaviour(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/changePassword")
    Call<ResponseBody> changePassword(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/resetPassword")
    Call<ResponseBody> forgotPassword(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * Shares its path with onlyBindThird, so the account bind and the third-party bind differ only
     * in their bodies.
     */
    @POST("/api/v1/binding")
    Call<ResponseBody> bindWithUsernameAndPwd(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/login")
    Call<ResponseBody> loginByUsernameAndPwd(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("/api/v1/sdkSwitch")
    Call<ResponseBody> getSdkSwitch(@HeaderMap Map<String, String> headers);

    /**
     * Sits under /im rather than /api, on the same base URL.
     */
    @GET("/im/api/v1/genUserSig")
    Call<ResponseBody> generateImUserSig(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @POST("/api/v1/partnerLogin")
    Call<ResponseBody> loginByPartner(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("/api/v1/config")
    Call<ResponseBody> getSdkConfig(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    /**
     * There is no body parameter, so Retrofit sends an empty POST body and everything the server
     * needs must be in the headers.
     */
    @POST("/api/v1/tokenRefresh")
    Call<ResponseBody> signInWithAccessToken(@HeaderMap Map<String, String> headers);

    @POST("/api/v1/visitorLogin")
    Call<ResponseBody> signInWithVisitorId(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * Headers only, like signInWithAccessToken.
     */
    @POST("/api/v1/logOut")
    Call<ResponseBody> logout(@HeaderMap Map<String, String> headers);

    @POST("/api/v1/userInfo")
    Call<ResponseBody> setCloudCustomData(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/userRole")
    Call<ResponseBody> uploadRoleInfo(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/third/login")
    Call<ResponseBody> signInWithBindThird(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/binding")
    Call<ResponseBody> onlyBindThird(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/socialiteLogin")
    Call<ResponseBody> onlyLoginByThird(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/order")
    Call<ResponseBody> createOrder(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("/api/v1/wamLogin")
    Call<ResponseBody> loginByWam(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("/api/v1/isNewUser")
    Call<ResponseBody> isNewUser(@HeaderMap Map<String, String> headers);

    @GET("/api/v1/userAccount/levelInfo")
    Call<ResponseBody> getWelfareLevelList(@HeaderMap Map<String, String> headers);

    @POST("/api/v1/userAccount/earnReward")
    Call<ResponseBody> postRewardWelfare(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("/api/v1/updateApp")
    Call<ResponseBody> updateApp(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @GET("/pf/v1/shareConfig")
    Call<ResponseBody> getShareMessage(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    /**
     * This path has no leading slash, so Retrofit resolves it under the base URL's own path and
     * not from the host root as the other paths do; with a base ending in /x/, the request goes to
     * /x/api/v1/ipInfo.
     */
    @GET("api/v1/ipInfo")
    Call<ResponseBody> getIpInfo(@HeaderMap Map<String, String> headers);

    @POST("/pf/v1/kolReward")
    Call<ResponseBody> postKolReward(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @GET("/api/v1/canDeleteAccount")
    Call<ResponseBody> getCanDeleteAccount(@HeaderMap Map<String, String> headers);

    /**
     * Headers only, with an empty body, like logout.
     */
    @POST("/api/v1/deleteAccount")
    Call<ResponseBody> postDeleteAccount(@HeaderMap Map<String, String> headers);

    @GET("/pay/v1/pst")
    Call<ResponseBody> getPST(@HeaderMap Map<String, String> headers);

    @POST("/pf/v1/translate")
    Call<ResponseBody> getTranslateInfo(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * POST with a QueryMap: the parameters go in the URL and the body stays empty, as in the two
     * calls below.
     */
    @POST("/user/v1/userAccount/messages")
    Call<ResponseBody> getMessageList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @POST("/user/v1/userAccount/message")
    Call<ResponseBody> getMessageDetails(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @POST("/user/v1/userAccount/hasMessage")
    Call<ResponseBody> getHasMessage(@HeaderMap Map<String, String> headers);

    /**
     * Also a POST that carries only query parameters.
     */
    @POST("/api/v1/checkPst")
    Call<ResponseBody> checkPst(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> query);

    @GET("/pf/v1/privacy/verifyEUAddress")
    Call<ResponseBody> getConsentModeData(@HeaderMap Map<String, String> headers);

    @POST("/pf/v1/privacy/verifySetting")
    Call<ResponseBody> postConsentModeSetting(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
