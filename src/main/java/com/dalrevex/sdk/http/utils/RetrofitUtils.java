/*
 * Creates and caches one Retrofit service per UnionService interface. Each has an OkHttp client
 * that signs every request, forces a JSON content type and logs only in sandbox builds. Base URLs
 * come either from a runtime list of root domains set by setBaseUrl or from a format string with a
 * resource fallback. If a call fails on an unknown host or a timeout, the interceptor retries it
 * once on the next domain in the list. All of this state is static and shared by every caller.
 */
package com.dalrevex.sdk.http.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.service.UnionService;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * @fileName RetrofitUtils
 * @description <p> Retrofit 网络请求工具类，按域名创建并缓存 Service，
 * 请求域名无法解析或超时时会尝试切换到备用域名</p>
 */
public class RetrofitUtils {
    /**
     * Root domains set by setBaseUrl; apiUrlIndex selects the one used when building base URLs.
     */
    public static List<String> apiUrlArray;
    public static int apiUrlIndex;
    public static String domainFormat;

    /**
     * Records each original URL string that processRequest moved to the fallback domain.
     */
    public static Map<String, Boolean> switchedUrls = new ConcurrentHashMap<>();
    /**
     * Cache filled by setService and read by getService; a later setService call for the same
     * interface replaces the entry.
     */
    public static Map<Class<? extends UnionService>, UnionService> apiMaps = new HashMap<>();

    /**
     * The base URL is fixed when the service is built, so a later change to the domain list
     * reaches only services created or set again afterwards.
     */
    private static <T> T createServiceByDomain(final Context context, final Class<T> service,
                                               final String api, final String host) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Headers and bodies carry tokens: only a sandbox build logs them.
        httpLoggingInterceptor.level(MetaData.getInstance(context).isSandbox() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        return new Retrofit.Builder()
                // 根据前缀生成请求域名
                .baseUrl(generateDomain(context, api, host))
                .client(new OkHttpClient.Builder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request original = chain.request();
                                // The signature covers the request as it arrives here, before the
                                // sign and Content-Type headers are added.
                                String sign = SignatureFactory.generateSign(original);
                                Request.Builder requestBuilder = original.newBuilder();
                                requestBuilder.addHeader("sign", sign);
                                // Please make sure that every '#service' API using only JSON format.
                                requestBuilder.addHeader("Content-Type", "application/json");
                                Response response;
                                try {
                                    response = chain.proceed(requestBuilder.build());
                                } catch (UnknownHostException | SocketTimeoutException e) {
                                    response = chain.proceed(processRequest(requestBuilder.build()));
                                }
                                return response;
                            }
                        })
                        .addInterceptor(httpLoggingInterceptor)
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build())
                // Callbacks run on the main thread, as Retrofit's Android platform delivers them;
                // on a plain JVM they would run on OkHttp's threads, and they build dialogs.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(service);
    }

    public static Request processRequest(Request request) {
        if (request == null) {
            return request;
        }
        Request.Builder requestBuilder = request.newBuilder();
        HttpUrl httpUrl = request.url();
        if (apiUrlArray != null && apiUrlArray.size() > 0) {
            if (apiUrlIndex == 0 && apiUrlIndex + 1 < apiUrlArray.size()) {
                if (httpUrl.host().startsWith("api") || httpUrl.host().startsWith("event")) {
                    String[] hostParts = httpUrl.host().split("\\.");
                    if (hostParts.length > 0) {
                        switchedUrls.put(httpUrl.toString(), true);
                        HttpUrl newHttpUrl = HttpUrl.parse(
                                String.format("https://%s." + apiUrlArray.get(apiUrlIndex + 1), hostParts[0])
                        );
                        // Only host and port are taken from the parsed fallback, so the scheme,
                        // path and query of the original URL stay as they were.
                        HttpUrl url = request.url().newBuilder().host(newHttpUrl.host()).port(newHttpUrl.port()).build();
                        Log.e("TAG", "The new url is { " + url.toString() + " }, old url is { " + request.url().toString() + " }");
                        return requestBuilder.url(url).build();
                    }
                }
            }
        }
        return requestBuilder.build();
    }

    public static <T> void setService(Context context, final String api, Class<? extends UnionService> services) {
        apiMaps.put(services, createServiceByDomain(context, services, api, ""));
    }

    public static <T> void setService(Context context, final String api, final String host, Class<? extends UnionService> services) {
        apiMaps.put(services, createServiceByDomain(context, services, api, host));
    }

    /**
     * A service not yet cached is created with prefix "api" and an empty host and is stored for
     * later calls.
     */
    public static <T extends UnionService> T getService(Context context, final Class<T> service) {
        Object object = apiMaps.get(service);
        if (object == null) {
            setService(context, "api", service);
            object = apiMaps.get(service);
        }
        return (T) object;
    }

    private static String generateDomain(Context context, String api, String host) {
        if (apiUrlArray != null && apiUrlIndex < apiUrlArray.size() && (api.startsWith(Resource.getStringValue(context, "union_api_url")) || api.startsWith("event"))) {
            return String.format("https://%s." + apiUrlArray.get(apiUrlIndex), api);
        } else {
            if (TextUtils.isEmpty(domainFormat)) {
                domainFormat = Resource.getStringValue(context, "union_base_url");
            }
            try {
                return String.format(domainFormat, api, host);
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Replaces the domain list and restarts at its first entry; the list is a fixed-size view of
     * the array.
     */
    public static void setBaseUrl(String[] apiUrls) {
        RetrofitUtils.apiUrlArray = Arrays.asList(apiUrls);
        RetrofitUtils.apiUrlIndex = 0;
    }

    public static void setDomainFormat(String format) {
        domainFormat = format;
    }
}
