/*
 * Sends the SDK's HTTP calls through Volley against a mutable base URL and reports every outcome
 * to a Dispatcher through DispatcherManager. Each public endpoint method only picks a path and GET
 * or POST, then goes through obtainRequest, which builds the URL, queues a VolleyJsonRequest and
 * handles both callbacks. A successful body is parsed into Resp<T> with the caller's TypeToken,
 * persisted by AuthManager or ConfigPersisted depending on the URL, and then passed to onSuccess.
 * On an unknown host or socket timeout the code can move url to a backup domain from
 * VolleyUtils.apiUrlArray and retry once. A later success syncs VolleyUtils.apiUrlIndex with the
 * domain in url, so url, tempIndex and that static state are shared by every request on this
 * instance.
 */
package com.dalrevex.sdk.http.volley;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.PreReportRequest;
import com.dalrevex.sdk.http.request.TaskStatusRequest;
import com.dalrevex.sdk.http.request.TranslateInfo;
import com.dalrevex.sdk.http.request.UnionReqBody;
import com.dalrevex.sdk.http.service.ApiService;
import com.dalrevex.sdk.http.service.EventService;
import com.dalrevex.sdk.http.utils.ConfigPersisted;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONObject;

/**
 * volley 网络请求类
 */
public class VolleyHttpApi {
    /**
     * One shared instance is passed to onError for an empty or null parse result and for any
     * exception thrown while handling a success response, so its stack trace points at class
     * loading, not at the failing request.
     */
    private static final NullPointerException bodyIsNull = new NullPointerException("Body is NULL");
    /**
     * Parses the response text, taken from JSONObject.toString(), into Resp<T> using the caller's
     * TypeToken.
     */
    private final Gson gson;
    /**
     * Created lazily by getRequestQueue and reused by every later request on this instance.
     */
    private RequestQueue requestQueue;
    /**
     * Base URL placed in front of every path. It is not final because the failover in
     * onErrorResponse rewrites it, and the new domain stays in place for later requests on this
     * instance.
     */
    private String url;

    /**
     * Failover marker: 0 means no backup retry is in progress. It is set to the backup index just
     * before the single retry and put back to 0 when that host fails again, which also restores
     * the primary domain.
     */
    private int tempIndex = 0;

    public VolleyHttpApi(String url) {
        this.url = url;
        gson = new Gson();
    }

    /**
     * Optional warm-up: the queue is built here, and getRequestQueue returns the existing queue on
     * later calls, so calling init again does not create a second queue.
     */
    void init(Context context) {
        requestQueue = getRequestQueue(context);
    }

    /**
     * Only the Context of the first call is used, because Volley.newRequestQueue builds and starts
     * the queue just once and later calls ignore their argument.
     */
    private RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Volley runs the request off the calling thread, and the listeners built in obtainRequest get
     * the result later.
     */
    private <T> void addToRequestQueue(Context context, Request<T> req) {
        getRequestQueue(context).add(req);
    }

    // 获取游戏开关
    public <T> void getSdkSwitch(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Like every endpoint wrapper below, this adds nothing beyond the path and method. For
        // GET, the fields of reqBody become the query string in makeUrl.
        obtainGetRequest(context, "/api/v1/sdkSwitch", reqBody, dispatcher, typeToken);
    }

    // 获取用户信息
    public <T> void getUserInfo(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // A GET to this path reaches the persistedUnionUserInfo branch only when makeUrl adds no
        // query string. With any query fields the URL no longer ends with "api/v1/userAccount", so
        // it goes to persistedUnionUser instead.
        obtainGetRequest(context, "/api/v1/userAccount", reqBody, dispatcher, typeToken);
    }

    // 修改用户信息
    public <T> void updateUserInfo(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // A POST keeps the URL unchanged, so a successful update always ends with
        // "api/v1/userAccount" and is persisted through persistedUnionUserInfo.
        obtainPostRequest(context, "/api/v1/userAccount", reqBody, dispatcher, typeToken);
    }

    // 批量获取游戏信息
    public <T> void getPlayingGameList(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // This URL does not end with "api/v1/userAccount", so its success data goes to
        // persistedUnionUser.
        obtainGetRequest(context, "/api/v1/userAccount/gameList", reqBody, dispatcher, typeToken);
    }

    // 获取头像列表
    public <T> void getAvatarList(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/v1/userAccount/avatars", reqBody, dispatcher, typeToken);
    }

    // 获取邮箱验证码
    public <T> void sendCaptchaToEmail(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/sendEmail", reqBody, dispatcher, typeToken);
    }

    // 校验是否进行过账号绑定
    public <T> void postCheckBind(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/checkBind", reqBody, dispatcher, typeToken);
    }

    // 校验内购交易凭据
    public <T> void verifyReceiptData(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/verify", reqBody, dispatcher, typeToken);
    }

    // 预注册校验内购交易凭据
    public <T> void verifyPreRegisterReceiptData(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/preVerify", reqBody, dispatcher, typeToken);
    }

    // 校验内购交易凭据(带订单id)
    public <T> void verifyReceiptDataWithOrderId(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Uses the same path and method as verifyReceiptData. The only difference is the reqBody
        // the caller builds.
        obtainPostRequest(context, "/api/v1/verify", reqBody, dispatcher, typeToken);
    }

    // 获取广告位配置
    public <T> void getAdPosition(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/v1/ad/positions", reqBody, dispatcher, typeToken);
    }

    // 上报广告行为
    public <T> void reportAdBehaviour(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/ad/report", reqBody, dispatcher, typeToken);
    }

    // 修改密码
    public <T> void changePassword(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/changePassword", reqBody, dispatcher, typeToken);
    }

    // 通过传入用户名密码绑定
    public <T> void bindWithUsernameAndPwd(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Shares the "/api/v1/binding" path with onlyBindThird. Which kind of binding is meant
        // depends only on the body.
        obtainPostRequest(context, "/api/v1/binding", reqBody, dispatcher, typeToken);
    }

    // 忘记密码
    public <T> void forgotPassword(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/resetPassword", reqBody, dispatcher, typeToken);
    }

    // 登录-通过用户名密码
    public <T> void loginByUsernameAndPwd(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/login", reqBody, dispatcher, typeToken);
    }

    // 登录-第三方
    public <T> void loginByPartner(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/partnerLogin", reqBody, dispatcher, typeToken);
    }

    // 生成UserSig
    public <T> void generateImUserSig(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/im/api/v1/genUserSig", reqBody, dispatcher, typeToken);
    }

    // 登录-Wam
    public <T> void loginByWam(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/wamLogin", reqBody, dispatcher, typeToken);
    }

    // 获取sdk系统配置
    public <T> void getSdkConfig(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // On success, any URL containing "api/v1/config" sends its data to
        // ConfigPersisted.persisted instead of AuthManager.
        obtainGetRequest(context, "/api/v1/config", reqBody, dispatcher, typeToken);
    }

    // token登录
    public <T> void signInWithAccessToken(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // No special case matches this path, so a successful token refresh is persisted through
        // AuthManager.persistedUnionUser.
        obtainPostRequest(context, "/api/v1/tokenRefresh", reqBody, dispatcher, typeToken);
    }

    // 登录-游客登录
    public <T> void signInWithVisitorId(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/visitorLogin", reqBody, dispatcher, typeToken);
    }

    // 登出
    public <T> void logout(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // On success the logOut path calls AuthManager.logout instead of persisting the response
        // data.
        obtainPostRequest(context, "/api/v1/logOut", reqBody, dispatcher, typeToken);
    }

    // 登录-第三方登录绑定
    public <T> void signInWithBindThird(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/third/login", reqBody, dispatcher, typeToken);
    }

    // 仅绑定第三方
    public <T> void onlyBindThird(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Same path and method as bindWithUsernameAndPwd.
        obtainPostRequest(context, "/api/v1/binding", reqBody, dispatcher, typeToken);
    }

    // 仅登录第三方
    public <T> void onlyLoginByThird(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/socialiteLogin", reqBody, dispatcher, typeToken);
    }

    // 上传日志
    public <T> void uploadLogs(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // The path ends with a slash, so the request URL ends with "/v1/" and has no resource name
        // after it.
        obtainPostRequest(context, "/sdklog/v1/", reqBody, dispatcher, typeToken);
    }

    // 上传用户信息
    public <T> void setCloudCustomData(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/userInfo", reqBody, dispatcher, typeToken);
    }

    // 上传用户角色信息
    public <T> void uploadRoleInfo(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/userRole", reqBody, dispatcher, typeToken);
    }

    // 创建内购订单
    public <T> void createOrder(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/order", reqBody, dispatcher, typeToken);
    }

    // 查询是否有未读消息
    public <T> void getUnReadStatus(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "api/customerComment/getUnread", reqBody, dispatcher, typeToken);
    }

    // 公告
    public <T> void getAnnouncement(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/loadPost/client", reqBody, dispatcher, typeToken);
    }

    // 公告--列表数据
    public <T> void getAnnouncementList(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/fe/notification/getList", reqBody, dispatcher, typeToken);
    }

    // 公告--公告详情
    public <T> void getAnnouncementDetail(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/fe/notification/getDetail", reqBody, dispatcher, typeToken);
    }

    // 上报用户点击推送消息事件
    public <T> void reportOpenNotification(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/tpApi/openMessages", reqBody, dispatcher, typeToken);
    }

    // 上传adjustId
    public <T> void uploadAdjustId(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/adjust/upload", reqBody, dispatcher, typeToken);
    }

    // 上传appsflyerId
    public <T> void uploadAppsFlyerId(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/appsflyer/upload", reqBody, dispatcher, typeToken);
    }

    // 上传FireBaseToken
    public <T> void uploadFirebaseToken(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/firebase/upload", reqBody, dispatcher, typeToken);
    }

    // 上报hb日志
    public <T> void uploadHbLogs(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/sdkhblog/v1/", reqBody, dispatcher, typeToken);
    }

    // 判断是否为新用户
    public <T> void isNewUser(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/v1/isNewUser", reqBody, dispatcher, typeToken);
    }

    // 获取福利领取档数
    public <T> void getWelfareLevelList(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/v1/userAccount/levelInfo", reqBody, dispatcher, typeToken);
    }

    // 领取福利
    public <T> void postRewardWelfare(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/userAccount/earnReward", reqBody, dispatcher, typeToken);
    }

    // 获取应用更新信息
    public <T> void updateApp(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/v1/updateApp", reqBody, dispatcher, typeToken);
    }

    // 获取分享详情
    public <T> void getShareMessage(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/pf/v1/shareConfig", reqBody, dispatcher, typeToken);
    }

    // 获取IP信息
    public <T> void getIpInfo(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "api/v1/ipInfo", reqBody, dispatcher, typeToken);
    }

    // kol奖励用户
    public <T> void postKolReward(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/pf/v1/kolReward", reqBody, dispatcher, typeToken);
    }

    // 查询是否可以删除账号
    public <T> void getCanDeleteAccount(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/api/v1/canDeleteAccount", reqBody, dispatcher, typeToken);
    }

    // 删除用户
    public <T> void postDeleteAccount(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/deleteAccount", reqBody, dispatcher, typeToken);
    }

    // 获取PSTToken
    public <T> void getPST(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/pay/v1/pst", reqBody, dispatcher, typeToken);
    }

    // 翻译
    public <T> void getTranslateInfo(Context context, TranslateInfo reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Compiles only because TranslateInfo is accepted where UnionReqBody is declared, so it
        // must be a subtype of UnionReqBody.
        obtainPostRequest(context, "/pf/v1/translate", reqBody, dispatcher, typeToken);
    }

    // 获取消息列表接口
    public <T> void getMessageList(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/user/v1/userAccount/messages", reqBody, dispatcher, typeToken);
    }

    // 获取消息详情接口
    public <T> void getMessageDetails(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/user/v1/userAccount/message", reqBody, dispatcher, typeToken);
    }

    // 获取是否存在未读消息接口
    public <T> void getHasMessage(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/user/v1/userAccount/hasMessage", reqBody, dispatcher, typeToken);
    }

    // 校验购买凭证
    public <T> void checkPst(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/api/v1/checkPst", reqBody, dispatcher, typeToken);
    }

    // 获取事件配置接口
    public <T> void getEventConfigs(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/event/v1/configs", reqBody, dispatcher, typeToken);
    }

    // 更新任务状态接口
    public <T> void updateTaskStatus(Context context, TaskStatusRequest reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Although this updates state, it is sent as a GET, so the fields of TaskStatusRequest
        // travel in the query string.
        obtainGetRequest(context, "/event/v1/updateTaskStatus", reqBody, dispatcher, typeToken);
    }

    // 获取即将上报的事件接口
    public <T> void getPreReportTask(Context context, PreReportRequest reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // PreReportRequest is passed as a UnionReqBody and sent as GET, so its fields are
        // URL-encoded into the query.
        obtainGetRequest(context, "/event/v1/prepareReportTask", reqBody, dispatcher, typeToken);
    }

    // 获取同意书信息
    public <T> void getConsentModeData(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainGetRequest(context, "/pf/v1/privacy/verifyEUAddress", reqBody, dispatcher, typeToken);
    }

    /**
     * POST counterpart of getConsentModeData under the same "/pf/v1/privacy" prefix.
     */
    public <T> void postConsentModeSetting(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        obtainPostRequest(context, "/pf/v1/privacy/verifySetting", reqBody, dispatcher, typeToken);
    }

    /**
     * post 请求
     */
    public <T> void obtainPostRequest(Context context, String path, UnionReqBody jsonRequest, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Fixes the method to POST, so makeUrl leaves the URL as url + path.
        obtainRequest(context, path, Request.Method.POST, jsonRequest, dispatcher, typeToken);
    }

    /**
     * GET请求
     */
    public <T> void obtainGetRequest(Context context, String path, UnionReqBody jsonRequest, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // Fixes the method to GET, so makeUrl turns the body into query parameters.
        obtainRequest(context, path, Request.Method.GET, jsonRequest, dispatcher, typeToken);
    }

    /**
     * 请求
     */
    public <T> void obtainRequest(Context context, String path, int method, UnionReqBody jsonRequest, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        // urlString holds the query string and is the value checked later to choose the
        // persistence branch. logUrl leaves the query out, so parameters never reach the log
        // lines.
        final String urlString = makeUrl(url + path, method, jsonRequest);
        final String logUrl = url + path;
        // Any method other than GET is labelled POST here.
        Log.i("OkHttp", "Request " + (method == Request.Method.GET ? "GET" : "POST") + " URL : " + logUrl);
        // The listeners close over url, path, method, jsonRequest, urlString and logUrl. The
        // failover retry reuses the same arguments to rebuild the request against the new url.
        VolleyJsonRequest request = new VolleyJsonRequest(context, urlString, method, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (url.startsWith("https://api") || url.startsWith("https://event")) {
                        String urlRearTemp = url.substring(url.indexOf(".") + 1);
                        if (VolleyUtils.apiUrlArray != null) {
                            int indexTemp = VolleyUtils.apiUrlArray.indexOf(urlRearTemp);
                            if (indexTemp >= 0 && indexTemp != VolleyUtils.apiUrlIndex) {
                                VolleyUtils.apiUrlIndex = indexTemp;
                                // The ApiService and EventService entries are removed from apiMaps
                                // and switchedUrls is cleared before both domains are changed, so
                                // none of that cached state is left from the previous index.
                                VolleyUtils.apiMaps.remove(ApiService.class);
                                VolleyUtils.apiMaps.remove(EventService.class);
                                VolleyUtils.switchedUrls.clear();
                                UnionHttpApi.changeApiDomain(context);
                                UnionHttpApi.changeEventDomain(context);
                            }
                        }
                    }

                    String responseStr = jsonObject.toString();
                    Log.i("OkHttp", "Response OK [" + logUrl + "]");
                    // A null jsonObject throws on toString above. That exception lands in the
                    // catch below and is reported with the same bodyIsNull error.
                    if (TextUtils.isEmpty(responseStr)) {
                        DispatcherManager.getInstance().onError(dispatcher, bodyIsNull);
                        return;
                    }
                    // The TypeToken gives Gson the full generic type, so the data field comes back
                    // as T and not as a raw map.
                    Resp<T> resp = gson.fromJson(responseStr, typeToken.getType());
                    if (resp == null) {
                        DispatcherManager.getInstance().onError(dispatcher, bodyIsNull);
                        return;
                    }
                    // 是否失败
                    if (!resp.isSuccess()) {
                        // 失败
                        DispatcherManager.getInstance().onFailure(dispatcher, resp.getErrCode(), resp.getMessage());
                        return;
                    }

                    // 成功
                    if (urlString.contains("/api/v1/logOut")) {
                        AuthManager.logout(context);
                    } else if (urlString.contains("api/v1/config")) {
                        ConfigPersisted.persisted(resp.getData());
                    } else if (urlString.endsWith("api/v1/userAccount")) {
                        AuthManager.persistedUnionUserInfo(context, urlString, resp.getData());
                    } else {
                        // Every other successful response, ad and notice endpoints included, is
                        // handed to persistedUnionUser together with the full urlString.
                        AuthManager.persistedUnionUser(context, urlString, resp.getData());
                    }
                    // Called only after the persistence step above has returned.
                    DispatcherManager.getInstance().onSuccess(dispatcher, resp.getMessage(), resp.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    DispatcherManager.getInstance().onError(dispatcher, bodyIsNull);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The branches compare exact classes with equals, not instanceof.
                // NoConnectionError and ClientError are Volley subclasses of NetworkError and
                // ServerError, so they still reach their own branches, and any other class keeps
                // "unexpected error".
                Class<? extends VolleyError> errorClass = error.getClass();
                String errorM = "unexpected error";
                String responseM = "";
                if (errorClass.equals(AuthFailureError.class)) {
                    errorM = "Authentication failure when performing a Request.";
                } else if (errorClass.equals(NetworkError.class)) {
                    errorM = "Network error";
                } else if (errorClass.equals(NoConnectionError.class) || errorClass.equals(TimeoutError.class)) {
                    errorM = errorClass.equals(TimeoutError.class) ?
                            "Connection or the socket timed out." :
                            "No connection could be established.";
                    // Failover is considered only when the cause is UnknownHostException or
                    // SocketTimeoutException. Other causes keep the timeout or no-connection
                    // message.
                    if (error.getCause() instanceof UnknownHostException || error.getCause() instanceof SocketTimeoutException) {

                        // 切换到备用域名重试一次
                        if (VolleyUtils.apiUrlArray != null && VolleyUtils.apiUrlArray.size() > 0) {
                            // Failover is tried only while the primary domain is active (index 0)
                            // and a second entry exists to switch to.
                            if (VolleyUtils.apiUrlIndex == 0 && VolleyUtils.apiUrlIndex + 1 < VolleyUtils.apiUrlArray.size()) {
                                if (url.startsWith("https://api") || url.startsWith("https://event")) {
                                    String[] urlParts = url.split("\\.");
                                    if (urlParts.length > 0) {
                                        // First failure: tempIndex goes from 0 to 1 and url
                                        // becomes the backup domain. The retry is a fresh
                                        // obtainRequest call, so makeUrl rebuilds the query
                                        // against the new base.
                                        if (tempIndex == 0) {
                                            tempIndex = VolleyUtils.apiUrlIndex + 1;
                                            url = String.format("%s." + VolleyUtils.apiUrlArray.get(tempIndex), urlParts[0]);
                                            obtainRequest(context, path, method, jsonRequest, dispatcher, typeToken);
                                            // Returning here leaves the outcome to the retry, so
                                            // the dispatcher gets a single result for the call.
                                            return;
                                        } else {
                                            // The retry also failed while apiUrlIndex was still 0,
                                            // so tempIndex is non-zero. url goes back to the
                                            // primary domain for later calls, and this request
                                            // falls through to report its error.
                                            tempIndex = 0;
                                            url = String.format("%s." + VolleyUtils.apiUrlArray.get(tempIndex), urlParts[0]);
                                        }
                                    }
                                }
                            }
                        }

                        // Used whenever the cause matched but no retry was started, including
                        // right after a failed retry. It replaces the timeout or no-connection
                        // text.
                        errorM = "Network anomaly, please restart the game or contact customer service.";
                    }
                } else if (errorClass.equals(ParseError.class)) {
                    errorM = "Server's response could not be parsed.";
                } else if (errorClass.equals(ClientError.class)) {
                    errorM = "Server responded with an error response indicating that the client has erred.";
                } else if (errorClass.equals(ServerError.class)) {
                    errorM = "Server responded with an error response.";
                    // The cast cannot fail because the exact class was checked. The raw body is
                    // read only for logging and never reaches the dispatcher.
                    ServerError serverError = (ServerError) error;
                    if (serverError.networkResponse != null && serverError.networkResponse.data != null) {
                        try {
                            responseM = new String(serverError.networkResponse.data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The log prefers the server's own body when there is one and falls back to the
                // local message.
                if (TextUtils.isEmpty(responseM)) {
                    Log.i("OkHttp", "Response Error [" + logUrl + "] : " + errorM);
                } else {
                    Log.i("OkHttp", "Response Error [" + logUrl + "] : " + responseM);
                }
                Logger.print("VolleyHttpApi - onErrorResponse", errorM);
                // The dispatcher gets a new Exception holding only errorM. The original
                // VolleyError and the server body are not passed on.
                DispatcherManager.getInstance().onError(dispatcher, new Exception(errorM));
            }
        });

        addToRequestQueue(context, request);
    }

    /**
     * For POST the URL is returned unchanged. For GET the body is turned into JSON and then into a
     * string map, and an empty or null map adds no "?". For example, a body with fields a = "1 2"
     * and b = "x" gives url?a=1+2&b=x, because URLEncoder turns the space into "+". Keys are not
     * encoded, and the pairs follow the map's iteration order.
     */
    private String makeUrl(String url, int method, UnionReqBody jsonRequest) {
        if (method == Request.Method.POST) {
            return url;
        }
        Map<String, String> stringObjectMap = GsonUtils.string2Map(GsonUtils.toJson(jsonRequest));
        if (stringObjectMap == null || stringObjectMap.size() == 0) {
            return url;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        stringBuilder.append("?");
        for (Map.Entry<String, String> entry : stringObjectMap.entrySet()) {
            try {
                stringBuilder.append(entry.getKey());
                stringBuilder.append("=");
                stringBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                stringBuilder.append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Every appended pair ends with "&", so cutting off the last character removes the
        // trailing separator.
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }
}
