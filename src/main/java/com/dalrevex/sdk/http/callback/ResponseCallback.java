/*
 * Retrofit callback that turns a raw response body into a typed Resp<T> and routes the outcome to
 * a Dispatcher through DispatcherManager. For a successful HTTP response it checks the body,
 * parses it with the given TypeToken, reports server-side failures, attaches the raw request and
 * response JSON to the data, and runs side effects chosen by URL substring (logout, device id,
 * config or user persistence, event polling, log uploads) before reporting success. Before that, a
 * response from an api* or event* host whose URL is flagged in RetrofitUtils.switchedUrls moves
 * the shared Retrofit state to the second domain. HTTP error codes and transport failures become
 * onError calls.
 */
package com.dalrevex.sdk.http.callback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.BaseResponse;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.event.SDKEventManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.service.ApiService;
import com.dalrevex.sdk.http.service.EventService;
import com.dalrevex.sdk.http.utils.ConfigPersisted;
import com.dalrevex.sdk.http.utils.RetrofitUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Network Request CallBack
 */
public class ResponseCallback<T> implements Callback<ResponseBody> {
    /**
     * One shared exception instance is reported for every missing, empty, non-object or
     * null-parsing body.
     */
    private final static NullPointerException bodyIsNull = new NullPointerException("Response Body is invalid");

    private final Context context;
    private final Dispatcher<T> callback;
    /**
     * Must describe Resp<T> so that Gson builds the data field as the caller's type T.
     */
    private final TypeToken<Resp<T>> typeToken;
    private final Gson gson;

    public ResponseCallback(Context context, Dispatcher<T> callback, TypeToken<Resp<T>> typeToken) {
        this.context = context;
        this.callback = callback;
        this.gson = new Gson();
        this.typeToken = typeToken;

    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // With no callback the response is dropped entirely, including the domain switch and every
        // side effect below.
        if (callback == null) {
            return;
        }

        HttpUrl requestUrl = call.request().url();
        // Only hosts starting with "api" or "event" are checked; switchedUrls is keyed by the full
        // URL string, and only a TRUE entry triggers the switch.
        if (requestUrl.host().startsWith("api") || requestUrl.host().startsWith("event")) {
            if (RetrofitUtils.switchedUrls != null && RetrofitUtils.switchedUrls.get(requestUrl.toString()) != null) {
                if (Boolean.TRUE.equals(RetrofitUtils.switchedUrls.get(requestUrl.toString()))) {
                    // 啟用另外一個region
                    RetrofitUtils.apiUrlIndex = 1;

                    // Drops the cached ApiService and EventService entries and clears
                    // switchedUrls, so the switch happens again only if a URL is flagged anew.
                    RetrofitUtils.apiMaps.remove(ApiService.class);
                    RetrofitUtils.apiMaps.remove(EventService.class);

                    RetrofitUtils.switchedUrls.clear();

                    UnionHttpApi.changeApiDomain(context);
                    UnionHttpApi.changeEventDomain(context);
                }
            }
        }

        // The network response is normal
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body == null) {
                DispatcherManager.getInstance().onError(callback, bodyIsNull);
                return;
            }

            String jsonString = null;
            try {
                // The body can be read only once; an IOException leaves jsonString null, which the
                // empty check below reports, and finally closes the body in both cases.
                jsonString = body.string();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                body.close();
            }

            if (TextUtils.isEmpty(jsonString)) {
                DispatcherManager.getInstance().onError(callback, bodyIsNull);
                return;
            }

            final String url = call.request().url().toString();

            // isGoodJson accepts only a top-level JSON object, so an array or plain text is
            // reported as an invalid body.
            if (!isGoodJson(jsonString)) {
                DispatcherManager.getInstance().onError(callback, bodyIsNull);
                return;
            }

            Resp<T> resp;
            try {
                resp = gson.fromJson(jsonString, typeToken.getType());
            } catch (Exception e) {
                DispatcherManager.getInstance().onError(callback, e);
                return;
            }
            if (resp == null) {
                DispatcherManager.getInstance().onError(callback, bodyIsNull);
                return;

            }
            // A server-side failure goes to onFailure with the server's error code and message and
            // skips every side effect.
            if (!resp.isSuccess()) {
                DispatcherManager.getInstance().onFailure(callback, resp.getErrCode(), resp.getMessage());
                return;
            }
            // The body is parsed a second time as a tree to get the raw "data" element as a
            // string.
            JsonObject jsonObject = JsonParser.parseString(jsonString).getAsJsonObject();
            String requestString = getRequestString(call);
            // BaseResponse data receives the raw data JSON and the request body through setters;
            // JsonObject data gets them as "responseJson" and "requestJson" properties; other
            // types are left alone. E.g. a body {"data":{"a":1}} gives responseJson {"a":1}.
            if (resp.getData() instanceof BaseResponse) {
                try {
                    if (jsonObject != null && jsonObject.get("data") != null) {
                        ((BaseResponse) resp.getData()).setResponseJson(jsonObject.get("data").toString());
                        ((BaseResponse) resp.getData()).setRequestJson(requestString);
                    }
                } catch (Exception e) {
                    Logger.print("ResponseCallback - onResponse setJsonString fail");
                }

            } else if (resp.getData() instanceof JsonObject) {
                if (jsonObject != null) {

                    try {
                        if (jsonObject.get("data") != null) {
                            ((JsonObject) resp.getData()).addProperty("responseJson", jsonObject.get("data").toString());
                            ((JsonObject) resp.getData()).addProperty("requestJson", requestString);
                        }
                    } catch (Exception e) {
                        Logger.print("ResponseCallback - onResponse setJsonString fail");
                    }
                }
            }

            // A logOut URL only triggers logout; every other URL goes through the persistence and
            // login handling below.
            if (url.contains("/api/v1/logOut")) {
                AuthManager.logout(context);
            } else {
                if (url.contains("/api/v1/visitorLogin")) {
                    try {
                        // Read the device id issued by the server
                        UnionUser unionUser = gson.fromJson(gson.toJson(resp.getData()), UnionUser.class);
                        if (unionUser != null && !TextUtils.isEmpty(unionUser.getDeviceId())) {
                            // Different IDs are preserved locally
                            if (!TextUtils.equals(unionUser.getDeviceId(), Device.get(4))) {
                                Device.setDeviceId(context, unionUser.getDeviceId());
                            }
                        }
                    } catch (Exception e) {
                        Logger.print("ResponseCallback - onResponse", e.toString());
                    }
                }

                // Save interface data
                if (url.contains("api/v1/config")) {
                    ConfigPersisted.persisted(resp.getData());
                } else {
                    if (url.endsWith("api/v1/userAccount")) {
                        AuthManager.persistedUnionUserInfo(context, url, resp.getData());
                    } else {
                        AuthManager.persistedUnionUser(context, url, resp.getData());
                    }
                }

                // Token refresh and all login endpoints start event polling and then either log
                // uploads or role cleanup.
                if (url.contains("/api/v1/tokenRefresh")
                        || url.contains("/api/v1/visitorLogin")
                        || url.contains("/api/v1/third/login")
                        || url.contains("/api/v1/socialiteLogin")
                        || url.contains("/api/v1/login")
                        || url.contains("/api/v1/partnerLogin")
                        || url.contains("/api/v1/wamLogin")
                ) {


                    if (SDKEventManager.getInstance().newTrackEventEnable()) {
                        // Polling is started with two empty strings.
                        SDKEventManager.getInstance().pollTask(
                                context,
                                "",
                                "");
                    }
                    if (url.contains("/api/v1/third/login")) {
                        if (jsonObject != null) {
                            try {
                                JsonObject data = jsonObject.getAsJsonObject("data");
                                // A third-party login with new_bind true and request_type "goat"
                                // starts log uploads; any other value, or a missing field that
                                // throws, leads to cleanRoleAndStartSkipHb.
                                if (data.get("new_bind").getAsBoolean() && TextUtils.equals(data.get("request_type").getAsString(), "goat")) {
                                    LogManager.getInstance().startOrSkipUploadHbLogs(context);
                                } else {
                                    LogManager.getInstance().cleanRoleAndStartSkipHb(context);
                                }
                            } catch (Exception e) {
                                LogManager.getInstance().cleanRoleAndStartSkipHb(context);
                            }
                        }

                    } else {
                        Logger.print("ResponseCallback - onResponse", "5");
                        LogManager.getInstance().cleanRoleAndStartSkipHb(context);
                    }
                }
            }

            // Success is reported only after all side effects, with the server message and the
            // parsed data.
            DispatcherManager.getInstance().onSuccess(callback, resp.getMessage(), resp.getData());
        } else {// Network response is abnormal 404 500 other status codes
            // A non-2xx status becomes an error whose text joins code and reason, e.g. 500 with
            // "Internal Server Error" gives "500 Internal Server Error".
            Exception exception = new Exception(response.code() + " " + response.message());
            DispatcherManager.getInstance().onError(callback, exception);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Network error
        if (callback == null) {
            return;
        }
        // Unknown-host and timeout failures on api* or event* hosts get a fixed user-facing
        // message; every other failure passes the throwable's message on.
        if ((t instanceof UnknownHostException || t instanceof SocketTimeoutException) &&
                (call.request().url().host().startsWith("api") || call.request().url().host().startsWith("event"))) {
            DispatcherManager.getInstance().onError(callback, new Exception("Network anomaly, please restart the game or contact customer service."));
        } else {
            DispatcherManager.getInstance().onError(callback, new Exception(t.getMessage()));
        }

    }

    private boolean isGoodJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            // The org.json constructor throws JSONException for anything that is not a well-formed
            // JSON object.
            new JSONObject(json);
        } catch (JSONException ex) {
            Log.e("Union", "Bad Json : " + json);
            return false;
        }
        return true;
    }

    /**
     * Returns the request body as text for POST requests only, decoded with the content type's
     * charset or else the platform default; a non-POST request, a missing body or any exception
     * gives "".
     */
    private String getRequestString(Call<ResponseBody> call) {
        try {
            RequestBody requestBody = call.request().body();
            if (TextUtils.equals(call.request().method(), "POST")) {
                if (requestBody != null) {
                    Buffer buffer = new Buffer();
                    requestBody.writeTo(buffer);
                    Charset charset = Charset.defaultCharset();
                    MediaType contentType = requestBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(Charset.defaultCharset());
                    }
                    if (charset != null) {
                        return buffer.readString(charset);
                    }
                }
            }
        } catch (Exception e) {

        }
        return "";
    }
}
