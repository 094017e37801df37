/*
 * Sends each SDK network request through one of two HTTP stacks, chosen on every call by the
 * device API level. Below 21, the request bean, dispatcher and type token go straight to a
 * Volley-based service. Otherwise a Retrofit-style call is built with headers from HeaderFactory
 * and a JSON body or query map made from the bean, then enqueued with a ResponseCallback. init
 * reads environment and region metadata plus string resources, registers a base URL per service
 * class in the matching utility, and hands the auth-persisted paths to AuthManager; the request
 * methods later fetch those services by the same class. The shared state lives in the static
 * utilities, not here.
 */
package com.dalrevex.sdk.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.ResponseCallback;
import com.dalrevex.sdk.http.request.AttributeBody;
import com.dalrevex.sdk.http.request.BindWithAccount;
import com.dalrevex.sdk.http.request.ChangePassword;
import com.dalrevex.sdk.http.request.CheckPstRequest;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.http.request.ForgotPassword;
import com.dalrevex.sdk.http.request.GenerateImUserSig;
import com.dalrevex.sdk.http.request.GetAnnouncementDetail;
import com.dalrevex.sdk.http.request.GetAnnouncementList;
import com.dalrevex.sdk.http.request.GetAvatarList;
import com.dalrevex.sdk.http.request.GetSdkConfig;
import com.dalrevex.sdk.http.request.LoginByPartner;
import com.dalrevex.sdk.http.request.LoginForWam;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.http.request.MegIdRequest;
import com.dalrevex.sdk.http.request.PageRequest;
import com.dalrevex.sdk.http.request.PreReportRequest;
import com.dalrevex.sdk.http.request.ReportAdBehaviour;
import com.dalrevex.sdk.http.request.ReportOpenNotification;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.http.request.SetCloudCustomData;
import com.dalrevex.sdk.http.request.ShareConfigData;
import com.dalrevex.sdk.http.request.SignInWithAccessToken;
import com.dalrevex.sdk.http.request.SignInWithAccount;
import com.dalrevex.sdk.http.request.SignInWithThird;
import com.dalrevex.sdk.http.request.TaskStatusRequest;
import com.dalrevex.sdk.http.request.TranslateInfo;
import com.dalrevex.sdk.http.request.UnionReqBody;
import com.dalrevex.sdk.http.request.UpdateUserInfo;
import com.dalrevex.sdk.http.request.UpdateVersion;
import com.dalrevex.sdk.http.request.UploadAdjustId;
import com.dalrevex.sdk.http.request.UploadAppsFlyerId;
import com.dalrevex.sdk.http.request.UploadFirebaseToken;
import com.dalrevex.sdk.http.request.UploadLogs;
import com.dalrevex.sdk.http.request.UploadRoleInfo;
import com.dalrevex.sdk.http.request.VerifyPreRegisterReceiptData;
import com.dalrevex.sdk.http.request.VerifyReceiptData;
import com.dalrevex.sdk.http.request.VerifyReceiptDataWithOrderId;
import com.dalrevex.sdk.http.request.WelfareRewardRequest;
import com.dalrevex.sdk.http.service.ApiService;
import com.dalrevex.sdk.http.service.CsService;
import com.dalrevex.sdk.http.service.EventService;
import com.dalrevex.sdk.http.service.GameService;
import com.dalrevex.sdk.http.service.LogHbService;
import com.dalrevex.sdk.http.service.LogService;
import com.dalrevex.sdk.http.service.MessageService;
import com.dalrevex.sdk.http.service.SdkService;
import com.dalrevex.sdk.http.utils.HeaderFactory;
import com.dalrevex.sdk.http.utils.RetrofitUtils;
import com.dalrevex.sdk.http.volley.VolleyUtils;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Holds no fields of its own, so every method is stateless on this side and reads configuration
 * fresh from MetaData and Resource each time.
 */
public class UnionHttpApi {

    /**
     * Needs to run before any request method, because the request methods only fetch services by
     * class and never register them. It can be called again; each call re-registers all eight
     * service classes and resets the persisted URL list.
     */
    public static void init(Context context) {
        // The raw metadata value is logged before the release mapping below, so the log shows
        // "release" even though an empty suffix is what gets used.
        String envName = MetaData.getInstance(context).getValue("UNION_ENV");
        Log.e("TAG", "UnionHttpApi init: " + envName);
        // Maps "release" to an empty suffix, so production URLs are the bare resource values. Any
        // other value, such as "sandbox", is appended verbatim to most service URLs further down.
        if (TextUtils.equals(envName, "release")) {
            envName = "";
        }
        // An empty or missing region leaves the API domain untouched; see getGenerateDomain and
        // suffixRule.
        String region = MetaData.getInstance(context).getValue("UNION_REGION");

        // The base URL list and the domain format come from app resources, not metadata, so they
        // do not depend on envName or region.
        String[] api_urls = Resource.getStringArrayValue(context, "api_url");
        String apiDomain = Resource.getStringValue(context, "union_base_url");

        // The same isLessThan21 check is used by every request method. On a given device the
        // registration here and the later lookups therefore always hit the same utility.
        if (isLessThan21()) {
            // setBaseUrl is skipped when the resource array is null or empty, so an app without
            // "api_url" never passes an empty array on.
            if (api_urls != null && api_urls.length > 0) {
                Logger.print(new String[]{"SDKBase - initSDK", "" + api_urls.length});
                VolleyUtils.setBaseUrl(api_urls);
            }
            VolleyUtils.setDomainFormat(apiDomain);
            // Log, customer, games, sdk and heartbeat services all follow the pattern resource
            // value plus envName; for example a value "x" with envName "sandbox" gives "xsandbox".
            VolleyUtils.setService(context, Resource.getStringValue(context, "union_log_url") + envName, LogService.class);
            // ApiService is the only service given a region-derived URL and suffix rule. With
            // union_api_url "x", envName "" and region "eu", the URL becomes "x-eu" and the rule
            // "rg"; with an empty region it stays "x" with rule "".
            VolleyUtils.setService(context, getGenerateDomain(region, Resource.getStringValue(context, "union_api_url") + envName), suffixRule(region), ApiService.class);
            VolleyUtils.setService(context, Resource.getStringValue(context, "union_customer_url") + envName, CsService.class);
            VolleyUtils.setService(context, Resource.getStringValue(context, "union_games_url") + envName, GameService.class);
            // Message URLs do not take the envName suffix. Sandbox picks a separate resource key,
            // and every other environment, including release, uses the plain message URL.
            VolleyUtils.setService(context, envName.equals("sandbox") ? Resource.getStringValue(context, "union_msg_sandbox_url") : Resource.getStringValue(context, "union_msg_url"), MessageService.class);
            VolleyUtils.setService(context, Resource.getStringValue(context, "union_sdk_url") + envName, SdkService.class);
            VolleyUtils.setService(context, Resource.getStringValue(context, "union_sdkhb_url") + envName, LogHbService.class);
            // The event service also swaps the resource key for sandbox instead of appending
            // envName. changeEventDomain repeats this exact selection.
            VolleyUtils.setService(context, Resource.getStringValue(context, envName.equals("sandbox") ? "union_event_sandbox_url" : "union_event_url"), EventService.class);
        } else {
            // Mirrors the Volley branch call for call. Any new service or URL rule has to be added
            // to both branches, or devices on one side of API 21 will miss it.
            if (api_urls != null && api_urls.length > 0) {
                Logger.print(new String[]{"SDKBase - initSDK", "" + api_urls.length});
                RetrofitUtils.setBaseUrl(api_urls);
            }
            // The domain format is set before the services are registered, matching the order in
            // the Volley branch.
            RetrofitUtils.setDomainFormat(apiDomain);
            RetrofitUtils.setService(context, Resource.getStringValue(context, "union_log_url") + envName, LogService.class);
            RetrofitUtils.setService(context, getGenerateDomain(region, Resource.getStringValue(context, "union_api_url") + envName), suffixRule(region), ApiService.class);
            RetrofitUtils.setService(context, Resource.getStringValue(context, "union_customer_url") + envName, CsService.class);
            RetrofitUtils.setService(context, Resource.getStringValue(context, "union_games_url") + envName, GameService.class);
            RetrofitUtils.setService(context, envName.equals("sandbox") ? Resource.getStringValue(context, "union_msg_sandbox_url") : Resource.getStringValue(context, "union_msg_url"), MessageService.class);
            RetrofitUtils.setService(context, Resource.getStringValue(context, "union_sdk_url") + envName, SdkService.class);
            RetrofitUtils.setService(context, Resource.getStringValue(context, "union_sdkhb_url") + envName, LogHbService.class);
            RetrofitUtils.setService(context, Resource.getStringValue(context, envName.equals("sandbox") ? "union_event_sandbox_url" : "union_event_url"), EventService.class);

        }

        // Paths of the token refresh and login-type endpoints, written with the leading slash and
        // the "/api/v1" prefix. They are handed to AuthManager.setNeedPersistedUrls on every init.
        String[] needPersistedUrls = {
                "/api/v1/tokenRefresh",
                "/api/v1/visitorLogin",
                "/api/v1/socialiteLogin",
                "/api/v1/third/login",
                "/api/v1/binding",
                "/api/v1/login",
                "/api/v1/partnerLogin",
                "/api/v1/wamLogin",
        };
        // Runs after both branches, so the list is registered whichever HTTP stack the device
        // uses.
        AuthManager.setNeedPersistedUrls(needPersistedUrls);
    }

    /**
     * Re-registers only ApiService, using the same envName and region rules as init. The base URL
     * list, the domain format and the other seven services are left as init set them.
     */
    public static void changeApiDomain(Context context) {
        String envName = MetaData.getInstance(context).getValue("UNION_ENV");
        if (TextUtils.equals(envName, "release")) {
            envName = "";
        }
        // Region is re-read here rather than cached, so a changed UNION_REGION metadata value
        // takes effect on the next call.
        String region = MetaData.getInstance(context).getValue("UNION_REGION");

        // Picks the utility with the same API-level check as init, so the ApiService entry being
        // replaced is the one the request methods read.
        if (isLessThan21()) {
            VolleyUtils.setService(context, getGenerateDomain(region, Resource.getStringValue(context, "union_api_url") + envName), suffixRule(region), ApiService.class);
        } else {
            RetrofitUtils.setService(context, getGenerateDomain(region, Resource.getStringValue(context, "union_api_url") + envName), suffixRule(region), ApiService.class);
        }
    }

    /**
     * Re-registers only EventService, choosing between the sandbox and normal event resource keys.
     * Region and the envName suffix play no part here.
     */
    public static void changeEventDomain(Context context) {
        String envName = MetaData.getInstance(context).getValue("UNION_ENV");
        if (TextUtils.equals(envName, "release")) {
            envName = "";
        }

        // Both branches resolve the same resource key; only the target utility differs.
        if (isLessThan21()) {
            VolleyUtils.setService(context, envName.equals("sandbox") ? Resource.getStringValue(context, "union_event_sandbox_url") : Resource.getStringValue(context, "union_event_url"), EventService.class);
        } else {
            RetrofitUtils.setService(context, envName.equals("sandbox") ? Resource.getStringValue(context, "union_event_sandbox_url") : Resource.getStringValue(context, "union_event_url"), EventService.class);
        }
    }

    /**
     * Appends "-" plus the region when one is set. For example, domain "a" with region "us" gives
     * "a-us", while a null or empty region returns domain unchanged.
     */
    private static String getGenerateDomain(String region, String domain) {
        if (TextUtils.isEmpty(region)) {
            return domain;
        } else {
            return domain + "-" + region;
        }
    }

    /**
     * Returns "rg" whenever a region is set and "" otherwise. It is always passed alongside
     * getGenerateDomain, so the suffix rule and the region-qualified domain stay consistent.
     */
    private static String suffixRule(String region) {
        if (TextUtils.isEmpty(region)) {
            return "";
        } else {
            return "rg";
        }
    }

    /**
     * Serialises the bean with a new Gson instance on every call and labels it application/json. A
     * null bean serialises to the JSON literal null rather than throwing.
     */
    private static RequestBody createBody(UnionReqBody bean) {
        return RequestBody.create(
                new Gson().toJson(bean), MediaType.parse("application/json"));
    }

    /**
     * Turns the bean's fields into a key/value map through GsonUtils. Methods that pass their data
     * as a map rather than a JSON body use this.
     */
    private static Map<String, Object> createQueryMap(UnionReqBody bean) {
        return GsonUtils.object2Map(bean);
    }

    /**
     * API level 21 is Android 5.0. The result is fixed for a device, so the branch a method takes
     * never changes between calls.
     */
    private static boolean isLessThan21() {
        return Build.VERSION.SDK_INT < 21;
    }

    /**
     * Like every request method here, returns before the server answers. The result is delivered
     * only through dispatcher, and typeToken tells the response handling what Resp payload type to
     * parse.
     */
    public static <T> void verifyPreRegisterReceiptData(Context context, VerifyPreRegisterReceiptData data, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).verifyPreRegisterReceiptData(context, data, dispatcher, typeToken);
        } else {
            // HeaderFactory.create is called on every request, so headers are rebuilt per call
            // rather than reused.
            RetrofitUtils.getService(context, ApiService.class).verifyPreRegisterReceiptData(HeaderFactory.create(context), createBody(data)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }


    /**
     * Receipt verification goes to ApiService as a JSON body built by createBody.
     */
    public static <T> void verifyReceiptData(Context context, VerifyReceiptData data, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).verifyReceiptData(context, data, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).verifyReceiptData(HeaderFactory.create(context), createBody(data)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Same shape as verifyReceiptData, but uses the order-id request type and its own ApiService
     * method.
     */
    public static <T> void verifyReceiptDataWithOrderId(Context context, VerifyReceiptDataWithOrderId data, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).verifyReceiptDataWithOrderId(context, data, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).verifyReceiptDataWithOrderId(HeaderFactory.create(context), createBody(data)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Takes no request data. The Volley path still needs a bean, so it gets a fresh empty
     * UnionReqBody.
     */
    public static <T> void getUserInfo(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getUserInfo(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            // The Retrofit call sends headers only, with no body and no query map.
            RetrofitUtils.getService(context, ApiService.class).getUserInfo(HeaderFactory.create(context)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Sends the UpdateUserInfo bean as a JSON body.
     */
    public static <T> void updateUserInfo(Context context, UpdateUserInfo data, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).updateUserInfo(context, data, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).updateUserInfo(HeaderFactory.create(context), createBody(data)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Has no input, so the Volley side gets an empty UnionReqBody and the Retrofit side gets
     * headers only.
     */
    public static <T> void getPlayingGameList(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getPlayingGameList(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getPlayingGameList(HeaderFactory.create(context)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * On the Retrofit path the avatar request is sent as a query map, not a JSON body.
     */
    public static <T> void getAvatarList(Context context, GetAvatarList data, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getAvatarList(context, data, dispatcher, typeToken);
        } else {
            // createQueryMap flattens GetAvatarList into key/value pairs for the service method's
            // map parameter.
            RetrofitUtils.getService(context, ApiService.class).getAvatarList(HeaderFactory.create(context), createQueryMap(data)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * The SendGuardCode bean goes out as a JSON body to ApiService.
     */
    public static <T> void sendCaptchaToEmail(Context context, SendGuardCode sendGuardCode, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).sendCaptchaToEmail(context, sendGuardCode, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).sendCaptchaToEmail(HeaderFactory.create(context), createBody(sendGuardCode)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Takes a generic UnionReqBody, so callers choose the concrete fields sent in the JSON body.
     */
    public static <T> void postCheckBind(Context context, UnionReqBody unionReqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).postCheckBind(context, unionReqBody, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).postCheckBind(HeaderFactory.create(context), createBody(unionReqBody)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * No-argument overload. Unlike other parameterless methods, its Retrofit path still sends a
     * query map, built from an empty UnionReqBody.
     */
    public static <T> void getAdPosition(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getAdPosition(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            // Uses the same map-based service method as the overload below, so both overloads hit
            // one endpoint definition.
            RetrofitUtils.getService(context, ApiService.class).getAdPosition(HeaderFactory.create(context), createQueryMap(new UnionReqBody())).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Overload taking caller-supplied parameters. They become a query map on the Retrofit path and
     * are passed unchanged to Volley.
     */
    public static <T> void getAdPosition(Context context, UnionReqBody unionReqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getAdPosition(context, unionReqBody, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getAdPosition(HeaderFactory.create(context), createQueryMap(unionReqBody)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Ad behaviour reports go as a JSON body to ApiService.
     */
    public static <T> void reportAdBehaviour(Context context, ReportAdBehaviour reportAdBehaviour, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).reportAdBehaviour(context, reportAdBehaviour, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).reportAdBehaviour(HeaderFactory.create(context), createBody(reportAdBehaviour)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Goes to CsService, so the request uses the customer-service base URL registered in init.
     */
    public static <T> void getUnReadStatus(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, CsService.class).getUnReadStatus(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, CsService.class).getUnReadStatus(HeaderFactory.create(context)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Routed through GameService, the games base URL, with headers only on the Retrofit path.
     */
    public static <T> void getAnnouncement(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, GameService.class).getAnnouncement(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, GameService.class).getAnnouncement(HeaderFactory.create(context)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Announcement list parameters travel as a query map, like the detail request below.
     */
    public static <T> void getAnnouncementList(Context context, GetAnnouncementList data, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, GameService.class).getAnnouncementList(context, data, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, GameService.class).getAnnouncementList(HeaderFactory.create(context), createQueryMap(data)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Uses GameService with a query map built from GetAnnouncementDetail.
     */
    public static <T> void getAnnouncementDetail(Context context, GetAnnouncementDetail data, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, GameService.class).getAnnouncementDetail(context, data, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, GameService.class).getAnnouncementDetail(HeaderFactory.create(context), createQueryMap(data)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Goes to MessageService, whose URL in init depends only on whether envName is "sandbox".
     */
    public static <T> void reportOpenNotification(Context context, ReportOpenNotification data, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, MessageService.class).reportOpenNotification(context, data, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, MessageService.class).reportOpenNotification(HeaderFactory.create(context), createBody(data)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Routed to SdkService as a JSON body, as are the two other identifier uploads that follow.
     */
    public static <T> void uploadAdjustId(Context context, UploadAdjustId data, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, SdkService.class).uploadAdjustId(context, data, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, SdkService.class).uploadAdjustId(HeaderFactory.create(context), createBody(data)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    public static <T> void uploadAppsFlyerId(Context context, UploadAppsFlyerId data, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, SdkService.class).uploadAppsFlyerId(context, data, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, SdkService.class).uploadAppsFlyerId(HeaderFactory.create(context), createBody(data)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Sends the UploadFirebaseToken bean to SdkService as a JSON body.
     */
    public static <T> void uploadFirebaseToken(Context context, UploadFirebaseToken data, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, SdkService.class).uploadFirebaseToken(context, data, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, SdkService.class).uploadFirebaseToken(HeaderFactory.create(context), createBody(data)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Password change uses a JSON body on ApiService; createBody serialises every field Gson sees
     * on the bean.
     */
    public static <T> void changePassword(Context context, ChangePassword changePassword, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).changePassword(context, changePassword, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).changePassword(HeaderFactory.create(context), createBody(changePassword)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    public static <T> void forgotPassword(Context context, ForgotPassword forgotPassword, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).forgotPassword(context, forgotPassword, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).forgotPassword(HeaderFactory.create(context), createBody(forgotPassword)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Account binding posts the BindWithAccount bean as JSON.
     */
    public static <T> void bindWithUsernameAndPwd(Context context, BindWithAccount bindWithAccount, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).bindWithUsernameAndPwd(context, bindWithAccount, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).bindWithUsernameAndPwd(HeaderFactory.create(context), createBody(bindWithAccount)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Login with account credentials is sent as a JSON body to ApiService.
     */
    public static <T> void loginByUsernameAndPwd(Context context, SignInWithAccount signInWithAccount, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).loginByUsernameAndPwd(context, signInWithAccount, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).loginByUsernameAndPwd(HeaderFactory.create(context), createBody(signInWithAccount)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Parameterless ApiService request with headers only on the Retrofit path.
     */
    public static <T> void getSdkSwitch(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getSdkSwitch(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getSdkSwitch(HeaderFactory.create(context)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Sends its parameters as a query map, not a body.
     */
    public static <T> void generateImUserSig(Context context, GenerateImUserSig generateImUserSig, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).generateImUserSig(context, generateImUserSig, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).generateImUserSig(HeaderFactory.create(context), createQueryMap(generateImUserSig)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Partner login posts the LoginByPartner bean as JSON.
     */
    public static <T> void loginByPartner(Context context, LoginByPartner loginByPartner, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).loginByPartner(context, loginByPartner, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).loginByPartner(HeaderFactory.create(context), createBody(loginByPartner)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Passes true to the two-argument HeaderFactory.create overload, the one uploadLogs feeds with
     * shouldIgnoreAdvertisingId. Its parameters travel as a query map.
     */
    public static <T> void getSdkConfig(Context context, GetSdkConfig getSdkConfig, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getSdkConfig(context, getSdkConfig, dispatcher, typeToken);
        } else {
            // The boolean header variant is used here and in updateApp and getEventConfigs; the
            // remaining methods use the single-argument form.
            RetrofitUtils.getService(context, ApiService.class).getSdkConfig(HeaderFactory.create(context, true), createQueryMap(getSdkConfig)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * No-argument overload: headers come from the default HeaderFactory.create(context).
     */
    public static <T> void signInWithAccessToken(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).signInWithAccessToken(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).signInWithAccessToken(HeaderFactory.create(context)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Overload that carries its own token. On the Retrofit path the token goes into the headers
     * and no body is sent, while Volley receives the whole bean.
     */
    public static <T> void signInWithAccessToken(Context context, SignInWithAccessToken signInWithAccessToken, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).signInWithAccessToken(context, signInWithAccessToken, dispatcher, typeToken);
        } else {
            // signInWithAccessToken must not be null here, because getToken is called on it before
            // any request is built.
            RetrofitUtils.getService(context, ApiService.class).signInWithAccessToken(HeaderFactory.create(context, signInWithAccessToken.getToken(),null, false)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Visitor sign-in takes a plain UnionReqBody and sends it as a JSON body.
     */
    public static <T> void signInWithVisitorId(Context context, UnionReqBody signInWithVisitor, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).signInWithVisitorId(context, signInWithVisitor, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).signInWithVisitorId(HeaderFactory.create(context), createBody(signInWithVisitor)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Parameterless ApiService call: empty bean for Volley, headers only for Retrofit.
     */
    public static <T> void logout(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).logout(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).logout(HeaderFactory.create(context)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Posts the SetCloudCustomData bean as JSON to ApiService.
     */
    public static <T> void setCloudCustomData(Context context, SetCloudCustomData setCloudCustomData, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).setCloudCustomData(context, setCloudCustomData, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).setCloudCustomData(HeaderFactory.create(context), createBody(setCloudCustomData)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Role info uploads go to ApiService as a JSON body.
     */
    public static <T> void uploadRoleInfo(Context context, UploadRoleInfo uploadRoleInfo, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).uploadRoleInfo(context, uploadRoleInfo, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).uploadRoleInfo(HeaderFactory.create(context), createBody(uploadRoleInfo)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Convenience overload that passes false for shouldIgnoreAdvertisingId and otherwise behaves
     * like the full version.
     */
    public static <T> void uploadLogs(Context context, UploadLogs uploadLogs, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        uploadLogs(context, uploadLogs, false, dispatcher, typeToken);
    }

    /**
     * Sends logs to LogService, whose URL in init is the log resource plus envName.
     */
    public static <T> void uploadLogs(Context context, UploadLogs uploadLogs, boolean shouldIgnoreAdvertisingId, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, LogService.class).uploadLogs(context, uploadLogs, dispatcher, typeToken);
        } else {
            // shouldIgnoreAdvertisingId is forwarded to HeaderFactory.create; it affects only how
            // the Retrofit headers are built.
            RetrofitUtils.getService(context, LogService.class).uploadLogs(HeaderFactory.create(context, shouldIgnoreAdvertisingId), createBody(uploadLogs)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Signs in while binding a third-party account; the bean goes out as JSON.
     */
    public static <T> void signInWithBindThird(Context context, LoginWithBindThird loginWithBindThird, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).signInWithBindThird(context, loginWithBindThird, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).signInWithBindThird(HeaderFactory.create(context), createBody(loginWithBindThird)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Binds a third-party account using a caller-built UnionReqBody sent as JSON.
     */
    public static <T> void onlyBindThird(Context context, UnionReqBody bindRequest, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).onlyBindThird(context, bindRequest, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).onlyBindThird(HeaderFactory.create(context), createBody(bindRequest)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * The service method invoked is onlyLoginByThird on both paths, so a search for
     * signInWithThird in the services will not find it.
     */
    public static <T> void signInWithThird(Context context, SignInWithThird signInWithThird, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).onlyLoginByThird(context, signInWithThird, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).onlyLoginByThird(HeaderFactory.create(context), createBody(signInWithThird)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Order creation posts the CreateOrder bean as a JSON body to ApiService.
     */
    public static <T> void createOrder(Context context, CreateOrder createOrder, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).createOrder(context, createOrder, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).createOrder(HeaderFactory.create(context), createBody(createOrder)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Delegates to the service method loginByWam on both stacks.
     */
    public static <T> void loginForWam(Context context, LoginForWam loginForWam, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).loginByWam(context, loginForWam, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).loginByWam(HeaderFactory.create(context), createBody(loginForWam)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Goes to LogHbService, registered in init from the heartbeat resource plus envName, and calls
     * its uploadHbLogs method.
     */
    public static <T> void uploadHeartbeatLogs(Context context, UploadLogs uploadLogsRequest, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, LogHbService.class).uploadHbLogs(context, uploadLogsRequest, dispatcher, typeToken);
        } else {
            // This is the only request here that gives HeaderFactory.create a path string. A
            // change to the heartbeat route may need to change this argument too.
            RetrofitUtils.getService(context, LogHbService.class).uploadHbLogs(HeaderFactory.create(context, "/sdkhblog/v1/"), createBody(uploadLogsRequest)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }


    /**
     * Parameterless query with headers only on the Retrofit path.
     */
    public static <T> void isNewUser(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).isNewUser(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).isNewUser(HeaderFactory.create(context)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Fetches the welfare level list with no parameters; Volley still gets an empty bean.
     */
    public static <T> void getWelfareLevelList(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getWelfareLevelList(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getWelfareLevelList(HeaderFactory.create(context)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Posts the WelfareRewardRequest as a JSON body.
     */
    public static <T> void postRewardWelfare(Context context, WelfareRewardRequest reward, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).postRewardWelfare(context, reward, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).postRewardWelfare(HeaderFactory.create(context), createBody(reward)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Uses the boolean header variant with true and sends UpdateVersion as a query map.
     */
    public static <T> void updateApp(Context context, UpdateVersion updateVersion, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).updateApp(context, updateVersion, dispatcher, typeToken);
        } else {
            // Both the header choice and the map form match getSdkConfig, so these two requests
            // are built the same way apart from their beans.
            RetrofitUtils.getService(context, ApiService.class).updateApp(HeaderFactory.create(context, true), createQueryMap(updateVersion)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Share configuration parameters go out as a query map.
     */
    public static <T> void getShareMessage(Context context, ShareConfigData shareConfigData, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getShareMessage(context, shareConfigData, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getShareMessage(HeaderFactory.create(context), createQueryMap(shareConfigData)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Headers-only request on ApiService.
     */
    public static <T> void getIpInfo(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getIpInfo(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getIpInfo(HeaderFactory.create(context)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * The service method is postKolReward; the AttributeBody bean is sent as JSON.
     */
    public static <T> void kolReward(Context context, AttributeBody data, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).postKolReward(context, data, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).postKolReward(HeaderFactory.create(context), createBody(data)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Parameterless check on ApiService, the query counterpart to postDeleteAccount below.
     */
    public static <T> void getCanDeleteAccount(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getCanDeleteAccount(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getCanDeleteAccount(HeaderFactory.create(context)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Sends no body on the Retrofit path even though it posts; only headers identify the account.
     */
    public static <T> void postDeleteAccount(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).postDeleteAccount(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).postDeleteAccount(HeaderFactory.create(context)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Parameterless request with headers only; checkPst below is the variant that sends
     * parameters.
     */
    public static <T> void getPST(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getPST(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getPST(HeaderFactory.create(context)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Sends TranslateInfo as a JSON body, not a query map.
     */
    public static <T> void getTranslateInfo(Context context, TranslateInfo translateInfo, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getTranslateInfo(context, translateInfo, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getTranslateInfo(HeaderFactory.create(context),createBody(translateInfo)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Paging fields from PageRequest become query-map entries.
     */
    public static <T> void getMessageList(Context context, PageRequest pageRequest, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getMessageList(context, pageRequest, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getMessageList(HeaderFactory.create(context), createQueryMap(pageRequest)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * The message id request is flattened into a query map.
     */
    public static <T> void getMessageDetails(Context context, MegIdRequest megIdRequest, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getMessageDetails(context, megIdRequest, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getMessageDetails(HeaderFactory.create(context), createQueryMap(megIdRequest)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Parameterless ApiService query, the lightweight check next to getMessageList.
     */
    public static <T> void getHasMessage(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getHasMessage(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getHasMessage(HeaderFactory.create(context)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Sends CheckPstRequest as a query map to ApiService.
     */
    public static <T> void checkPst(Context context, CheckPstRequest checkPst, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).checkPst(context, checkPst, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).checkPst(HeaderFactory.create(context), createQueryMap(checkPst)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Goes to EventService and uses the boolean header variant with true; it carries no other
     * parameters.
     */
    public static <T> void getEventConfigs(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, EventService.class).getEventConfigs(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            // The EventService here is whatever init or the latest changeEventDomain registered.
            RetrofitUtils.getService(context, EventService.class).getEventConfigs(HeaderFactory.create(context, true)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Posts task status updates to EventService as a JSON body.
     */
    public static <T> void updateTaskStatus(Context context, TaskStatusRequest taskStatusRequest, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, EventService.class).updateTaskStatus(context, taskStatusRequest, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, EventService.class).updateTaskStatus(HeaderFactory.create(context), createBody(taskStatusRequest)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Sends PreReportRequest to EventService as a JSON body.
     */
    public static <T> void getPreReportTask(Context context, PreReportRequest preReportRequest, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, EventService.class).getPreReportTask(context, preReportRequest, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, EventService.class).getPreReportTask(HeaderFactory.create(context), createBody(preReportRequest)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Headers-only ApiService request that pairs with postConsentModeSetting.
     */
    public static <T> void getConsentModeData(Context context, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).getConsentModeData(context, new UnionReqBody(), dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).getConsentModeData(HeaderFactory.create(context)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

    /**
     * Sends the caller's UnionReqBody as JSON, so the consent fields are whatever the caller put
     * on the bean.
     */
    public static <T> void postConsentModeSetting(Context context, UnionReqBody reqBody, Dispatcher<T> dispatcher, TypeToken<Resp<T>> typeToken) {
        if (isLessThan21()) {
            VolleyUtils.getService(context, ApiService.class).postConsentModeSetting(context, reqBody, dispatcher, typeToken);
        } else {
            RetrofitUtils.getService(context, ApiService.class).postConsentModeSetting(HeaderFactory.create(context), createBody(reqBody)).enqueue(new ResponseCallback<>(context, dispatcher, typeToken));
        }
    }

}
