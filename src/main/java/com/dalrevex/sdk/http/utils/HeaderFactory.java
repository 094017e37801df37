/*
 * Builds the sorted header map sent with SDK requests. It pulls the auth token, game and platform
 * metadata, device values from Device and the server-corrected timestamp from ConfigPersisted.
 * Platform, app id and consent metadata decide whether the advertisingId header carries a value.
 * SignatureFactory.generateSign later reads the deviceId, timestamp, apiversion and authorization
 * entries from the request, so those keys must keep these exact names.
 */
package com.dalrevex.sdk.http.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.MetaData;

import java.util.Map;
import java.util.TreeMap;

/**
 * @fileName HeaderFactory
 * @description <p>生成请求头的帮助类</p>
 */
public class HeaderFactory {
    /**
     * The short overloads pass a null token, so the token always comes from the logged-in user,
     * and an empty base URL, so gtsecret is never added.
     */
    public static Map<String, String> create(Context context) {
        return create(context, null, "", false);
    }

    public static Map<String, String> create(Context context, String baseUrl) {
        return create(context, null, baseUrl, false);
    }

    public static Map<String, String> create(Context context, boolean onlyReceiveAndroidId) {
        return create(context, null, "", onlyReceiveAndroidId);
    }

    /**
     * An empty token argument falls back to the current login user's token, and then to "", so
     * authorization is never null.
     */
    public static Map<String, String> create(Context context, String token, String baseUrl, boolean onlyReceiveAndroidId) {
        if (TextUtils.isEmpty(token)) {
            token = AuthManager.currentLoginUser(context).getToken();
            if (TextUtils.isEmpty(token)) {
                token = "";
            }
        }

        String gameId = MetaData.getInstance(context).getGameId();
        String platform = MetaData.getInstance(context).getValue("UNION_PLATFORM");
        String appId = MetaData.getInstance(context).getValue("UNION_APP_ID");
        // Without a UNION_APP_ID meta value, the package name serves as the app id.
        if (TextUtils.isEmpty(appId)) {
            appId = context.getPackageName();
        }
        String timestamp = ConfigPersisted.getTrueTimestamp();
        String ipAddress = Device.get(5);
        String advertisingId = Device.get(3);
        // 是否在请求头中隐藏 advertisingId
        boolean hideAdvertisingId = false;
        // For this platform value, an empty Device.get(3) is replaced by Device.get(8), and
        // onlyReceiveAndroidId is cleared so the replacement is not blanked later.
        if ("huawei".equals(platform.toLowerCase())){// 华为
            if(TextUtils.isEmpty(advertisingId)){
                advertisingId = Device.get(8);
                onlyReceiveAndroidId =false;
            }
        }

        // For this one app id the value always comes from Device.get(8), or from Device.get(2)
        // when that is empty, and hideAdvertisingId stays false. Every other app inherits
        // onlyReceiveAndroidId.
        if (appId.equals("com.stgl.goat.huawei")) {
            advertisingId = Device.get(8);
            if (TextUtils.isEmpty(advertisingId)) {
                advertisingId = Device.get(2);
            }
        } else {
            hideAdvertisingId = onlyReceiveAndroidId;
        }
        // A TreeMap keeps the headers ordered by key, compared case-sensitively.
        TreeMap<String, String> headers = new TreeMap<>();
        if (!TextUtils.isEmpty(baseUrl)) {
            // gtsecret is added only for base URLs ending exactly in "/sdkhblog/v1/".
            if (baseUrl.endsWith("/sdkhblog/v1/")) {
                headers.put("gtsecret", "YOUR_GT_SECRET");
            }
        }
            // With no UNION_CONSENT_TYPE meta value the advertising id is always sent. Otherwise
            // it is sent as "" whenever hideAdvertisingId is true.
            if(TextUtils.isEmpty(MetaData.getInstance(context).getValue("UNION_CONSENT_TYPE"))){
                headers.put("advertisingId", advertisingId);
            }else {
                headers.put("advertisingId", hideAdvertisingId ? "" : advertisingId);
            }

        headers.put("authorization", token);
        headers.put("appId", appId);
        headers.put("apiversion", "v2");
        headers.put("appVersion", Device.get(10));
        headers.put("versionCode", Device.get(11));
        headers.put("androidId", Device.get(2));
        headers.put("adjustId", "");
        headers.put("deviceType", "android");
        headers.put("deviceId", Device.get(4));
        headers.put("deviceName", Build.MODEL);
        headers.put("deviceOsVersion", Build.VERSION.RELEASE);
        headers.put("sdkVersion", Device.get(13));
        headers.put("gameId", gameId);
        headers.put("platform", platform);
        headers.put("timestamp", timestamp);
        headers.put("ip", ipAddress);
        headers.put("imei", Device.get(6));
        headers.put("language", Device.get(7));
        headers.put("serial", Device.get(9));
        headers.put("oaid", Device.get(8));
        headers.put("packageName", context.getPackageName());
        headers.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
        // Device.get(31) and Device.get(25) are mapped to "" when they return null.
        headers.put("aaid", Device.get(31)!=null?Device.get(31):"");
        headers.put("cid", "0");
        headers.put("aid", "0");
        headers.put("oid", "0");
        headers.put("afId", Device.get(25)!=null? Device.get(25):"");
        return headers;
    }
}
