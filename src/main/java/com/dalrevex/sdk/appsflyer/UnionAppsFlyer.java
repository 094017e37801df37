/*
 * Wraps the AppsFlyer SDK. init registers a conversion listener, debug logging and the customer
 * user id, then starts tracking at once unless the UNION_EU_TYPE metadata is "1". In that case
 * start later sets GDPR or non-GDPR consent and starts tracking. The static isInit and isStart
 * flags make start run init first when needed and keep the SDK from being started twice.
 * Conversion data whose media_source begins with "kol" is turned into a JSON summary, kept both in
 * memory and in a file cache, which getAttributionString reads and cleanAttributionData clears.
 * Event calls only forward to TrackEvent.
 */
package com.dalrevex.sdk.appsflyer;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.appsflyer.analytics.TrackEvent;
import com.dalrevex.sdk.appsflyer.features.AdditionalFeatures;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.event.SDKSpecialEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 类 {@link UnionAppsFlyer} appsflyer 管理类， 间接调用appsflyer的各种api
 *
 */
public class UnionAppsFlyer {
    public static final String TAG = "plugin-appsflyer";
    /**
     * Set at the end of init; start checks it to decide whether to run init first.
     */
    private static boolean isInit;
    /**
     * Set just before the SDK start call in either init or start. Once it is true, start returns
     * early, so consent flags passed to a later start call are ignored.
     */
    private static boolean isStart;

    /**
     * In-memory copy of the last kol attribution JSON. It is null until such conversion data
     * arrives, and again after cleanAttributionData, in which case getAttributionString falls back
     * to the file cache.
     */
    private static String attributionString;

    /**
     *  初始化 appsflyer
     * @param context 上下文
     * @param devKey 在 AppsFlyer 开发后台申请的开发key
     * @param isDebug 是否调试模式，开发时才设置为true
     * @param CUID id，方便在后台跟踪id
     */
    public static void init(final Context context, final String devKey, final boolean isDebug, String CUID) {
        // A missing key fails before any SDK call, so neither flag changes.
        if (TextUtils.isEmpty(devKey)) {
            throw new IllegalArgumentException("Missing Dev Key");
        }
        Logger.print(TAG,"init", devKey);
        AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                if (map == null) return;
                for (Map.Entry entry : map.entrySet()) {
                    Logger.print(TAG, "归因回传变化 toString: ", entry.getKey(), entry.getValue());
                }
                // Only string media sources starting with "kol", in any letter case, are kept. For
                // example, "KOL_abc" matches, while "facebook" or a non-string value leaves the
                // saved attribution untouched.
                if ( map!=null &&
                        map.get("media_source") != null
                        && map.get("media_source") instanceof String
                        && ((String)map.get("media_source")).toLowerCase().startsWith("kol")) {
                    JsonObject jsonObj = new JsonObject();
                    // network comes from media_source and campaign from af_adset. Missing keys
                    // become empty strings, and the whole raw map is embedded as JSON under extra.
                    jsonObj.addProperty("network", map.get("media_source") == null ? "" : String.valueOf(map.get("media_source")));
                    jsonObj.addProperty("campaign", map.get("af_adset") == null ? "" : String.valueOf(map.get("af_adset")));
                    jsonObj.addProperty("adgroup", map.get("adgroup") == null ? "" : String.valueOf(map.get("adgroup")));
                    jsonObj.addProperty("creative", "");
                    jsonObj.addProperty("extra", GsonUtils.toJson(map));
                    attributionString = jsonObj.toString();
                    // Persisted under kol_appsflyer so getAttributionString can still return it
                    // when the static field is empty.
                    Cache.getInstance().getFileCache(context.getApplicationContext()).writeString("kol_appsflyer", jsonObj.toString());
                }
            }

            @Override
            public void onConversionDataFail(String error) {
                Logger.print(TAG, "onConversionDataFail", error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    Logger.print(TAG, "onAppOpenAttribution", entry.getKey(), entry.getValue());
                }
            }

            @Override
            public void onAttributionFailure(String error) {
                Logger.print(TAG, "onAttributionFailure", error);
            }
        }, context);
        // appsflyer 调试log，在开发和测试时使用，可以看到更详细的log
        if (isDebug) {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        AppsFlyerLib.getInstance().setCustomerUserId(CUID);
        isInit = true;

        Logger.print(TAG, "GT_VERSION", "com.dalrevex.sdk.appsflyer", "3.3.28", "SDK_VERSION", AppsFlyerLib.getInstance().getSdkVersion());
        String euType = MetaData.getInstance(context).getValue("UNION_EU_TYPE");
        Logger.print(TAG, "init", "euType", euType);
        // When UNION_EU_TYPE is "1", nothing is started here. isStart stays false, so a later
        // start call can apply the user's GDPR consent and start the SDK.
        if (!TextUtils.isEmpty(euType) && TextUtils.equals(euType, "1")) {
           // 欧盟， 先不自动上传
        } else {
            // 非欧洲, start开始上传
            AppsFlyerConsent afConsent = AppsFlyerConsent.forNonGDPRUser();
            AppsFlyerLib.getInstance().setConsentData(afConsent);
            Logger.print(TAG, "init success to start");
            isStart = true;
            AppsFlyerLib.getInstance().start(/*in*/ context.getApplicationContext(), /*in*/ devKey, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Logger.print(TAG,"start - onSuccess");
                }

                @Override
                public void onError(int code, String description) {
                    Logger.print(TAG,"onError", "Launch failed to be sent:\n" +
                            "Error code: " + code + "\n"
                            + "Error description: " + description);
                }
        });

        }
    }


    /**
     * 开启appsflyer统计
     * @param context 上下文
     * @param devKey 在 AppsFlyer 开发后台申请的开发key
     * @param isDebug 是否调试模式，开发时才设置为true
     * @param CUID id，方便在后台跟踪id
     * @param isGDPRUser 是否按 GDPR 用户设置同意数据
     * @param hasConsentForDataUsage 是否同意数据使用
     * @param hasConsentForAdsPersonalization 是否同意广告个性化
     */
    public static void start(Context context, String devKey, boolean isDebug, String CUID, boolean isGDPRUser, boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization) {
        if (TextUtils.isEmpty(devKey)) {
            throw new IllegalArgumentException("Missing Dev Key");
        }
        Logger.print(TAG,"start", devKey, isDebug, CUID, isGDPRUser, hasConsentForDataUsage, hasConsentForAdsPersonalization);
        // When start runs without a prior init, it runs init with the same arguments. For a non-EU
        // setup, init already starts the SDK, so the isStart check below returns.
        if (!isInit) {
            init(context, devKey, isDebug, CUID);
        }
        if (isStart) {
            Logger.print(TAG, "is started");
            return;
        }
        // Consent is set ahead of the start call below. GDPR users pass both consent flags;
        // everyone else gets non-GDPR consent.
        if (isGDPRUser) {
            AppsFlyerConsent afGDPRConsent = AppsFlyerConsent.forGDPRUser(/*in*/ hasConsentForDataUsage, /*in*/ hasConsentForAdsPersonalization);
            AppsFlyerLib.getInstance().setConsentData(afGDPRConsent);
        } else {
            AppsFlyerConsent afNonGDPRConsent = AppsFlyerConsent.forNonGDPRUser();
            AppsFlyerLib.getInstance().setConsentData(afNonGDPRConsent);
        }
        Logger.print(TAG, "start to call start");
        isStart = true;
        AppsFlyerLib.getInstance().start(/*in*/ context, /*in*/ devKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.print(TAG,"start - onSuccess");
            }

            @Override
            public void onError(int code, String description) {
                Logger.print(TAG,"onError", "Launch failed to be sent:\n" +
                        "Error code: " + code + "\n"
                        + "Error description: " + description);
            }
        });
    }

    /**
     * The tracking methods only forward to the TrackEvent singleton. Mapped event names there
     * depend on a map supplied through setEventsMap.
     */
    public static void trackEvent(Context context, String eventName, Map<String, Object> eventParams) {
        TrackEvent.getInstance().trackEvent(context, eventName, eventParams);
    }

    public static void trackSpecialEvent(Context context, SDKSpecialEvent sdkSpecialEvent, HashMap<String, Object> params) {
        TrackEvent.getInstance().trackSpecialEvent(context, sdkSpecialEvent, params);
    }

    public static void trackRevenueEvent(Context context, String eventName, double amount, String currency, Map<String, Object> eventParams) {
        TrackEvent.getInstance().trackRevenueEvent(context, eventName, amount, currency, eventParams);
    }

    public static String appsFlyerUID(Context context) {
        return AdditionalFeatures.getAppsFlyerUID(context);
    }

    /**
     * Prefers the in-memory value. It reads the kol_appsflyer file cache only when that value is
     * null or empty, as in a new process before any conversion data arrives.
     */
    public static String getAttributionString(Context context) {
        if (TextUtils.isEmpty(attributionString)) {
            return Cache.getInstance().getFileCache(context).readString("kol_appsflyer");
        }
        return attributionString;
    }

    /**
     * Clears both copies so getAttributionString stops returning the old attribution.
     */
    public static void cleanAttributionData(Context context) {
        attributionString = null;
        Cache.getInstance().getFileCache(context).remove("kol_appsflyer");
    }
}
