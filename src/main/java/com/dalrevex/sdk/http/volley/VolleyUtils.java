/*
 * Caches one VolleyHttpApi per UnionService class, each bound to a base URL built from a host
 * prefix, and getService creates a missing one with prefix "api". Prefixes starting with the
 * union_api_url resource or with "event" take their domain from the URL list at apiUrlIndex when
 * that index is in range. Every other case uses domainFormat, which must be set before any service
 * reaches that path.
 */
package com.dalrevex.sdk.http.volley;

import android.content.Context;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.service.UnionService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VolleyUtils {

    private static String domainFormat;

    public static List<String> apiUrlArray;

    public static int apiUrlIndex;

    public static Map<String, Boolean> switchedUrls = new HashMap<>();

    public static Map<Class<? extends UnionService>, VolleyHttpApi> apiMaps =
            new HashMap<Class<? extends UnionService>, VolleyHttpApi>();

    private static VolleyHttpApi createServiceByDomain(Context context, String prefix, String suffix) {
        return new VolleyHttpApi(generateDomain(context, prefix, suffix));
    }

    private static String generateDomain(Context context, String prefix, String suffix) {

        if (VolleyUtils.apiUrlArray != null && VolleyUtils.apiUrlIndex < VolleyUtils.apiUrlArray.size() && (prefix.startsWith(Resource.getStringValue(context, "union_api_url")) || prefix.startsWith("event"))) {
            Logger.print("VolleyUtils - generateDomain", "apiUrlIndex", VolleyUtils.apiUrlIndex + "");
            return String.format("https://%s." + VolleyUtils.apiUrlArray.get(VolleyUtils.apiUrlIndex), prefix);
        }

        // domainFormat has two %s slots, filled with prefix then suffix; the three-argument
        // setService passes "".
        return String.format(domainFormat, prefix, suffix);
    }

    public static void setService(Context context, String prefix, Class<? extends UnionService> clazz) {
        apiMaps.put(clazz, createServiceByDomain(context, prefix, ""));
    }

    public static void setService(Context context, String prefix, String suffix, Class<? extends UnionService> clazz) {
        apiMaps.put(clazz, createServiceByDomain(context, prefix, suffix));
    }

    /**
     * A cached instance is returned unchanged, so a later setBaseUrl only affects services created
     * or set afterwards.
     */
    public static VolleyHttpApi getService(Context context, final Class<? extends UnionService> clazz) {
        VolleyHttpApi httpApi = apiMaps.get(clazz);
        if (null == httpApi) {
            setService(context, "api", clazz);
            return apiMaps.get(clazz);
        }
        return httpApi;
    }

    public static void setBaseUrl(String[] list) {
        VolleyUtils.apiUrlArray = Arrays.asList(list);
        apiUrlIndex = 0;
    }

    public static void setDomainFormat(String format) {
        domainFormat = format;
    }

}
