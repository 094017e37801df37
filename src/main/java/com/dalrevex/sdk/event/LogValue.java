/*
 * Collects the common device, app and user fields sent with each log entry, filling them once in
 * the constructor from Device, MetaData, the logged-in user and Build. Gson writes the public
 * fields, using the SerializedName keys where they are given. LogUtils places the object under the
 * entity's value key.
 */
package com.dalrevex.sdk.event;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.MetaData;

public class LogValue {

    /**
     * Fields with initializers keep those defaults unless the constructor assigns them; the
     * constructor never assigns apiVersion, cid, aid, oid or sdkType.
     */
    @SerializedName("apiversion")
    public String apiVersion = "v2";
    public String cid = "0";
    public String aid = "0";
    public String oid = "0";
    public String appId;
    public String appVersion;
    public String serial;
    public String timestamp;
    // 用户账号id
    public String userId = "";
    // android
    public String deviceType = "android";
    // IP 地址
    public String ip;
    // GAId/AdvertisingID
    public String advertisingId = "";
    public String deviceId;
    public String androidId;
    public String imei;
    public String oaid;
    public String platform;
    // 用户使用的语言，(如："zh-Hant-TW")
    public String language;
    // sdk 版本号，如 1.0.0
    public String sdkVersion;
    // Adjust adid
    @SerializedName("ad_id")
    public String adId = "";
    @SerializedName("sdk_type")
    public String sdkType = "11";
    @SerializedName("gt_id")
    public String gtId;
    @SerializedName("appflyer_id")
    public String appsFlyerId;
    @SerializedName("app_instance_id")
    public String appInstanceId;
    public String gameId;
    public String deviceName;

    public String deviceOsVersion;

    public LogValue(Context context) {

        MetaData metaData = MetaData.getInstance(context);

        // userId and gtId both take the current login user's id.
        this.userId = AuthManager.currentLoginUser(context).getUserId();
        this.gtId = AuthManager.currentLoginUser(context).getUserId();

        this.appsFlyerId = Device.get(25);

        this.appInstanceId = Device.get(32);

        this.deviceName = Build.MODEL;

        this.deviceOsVersion = Build.VERSION.RELEASE;

        this.serial = Device.get(9);
        this.ip = Device.get(5);
        this.deviceId = Device.get(4);
        this.androidId = Device.get(2);
        this.advertisingId = Device.get(3);
        this.language = Device.get(7);
        this.appVersion = Device.get(10);
        // Seconds since the epoch as a decimal string, taken when the object is built, not when it
        // is sent.
        this.timestamp = System.currentTimeMillis() / 1000 + "";
        this.gameId = metaData.getGameId();
        this.platform = metaData.getValue("UNION_PLATFORM");
        this.appId = metaData.getValue("UNION_APP_ID");
        // An empty or missing UNION_APP_ID metadata value falls back to the app's package name.
        if (TextUtils.isEmpty(this.appId)) {
            this.appId = context.getPackageName();
        }
        this.imei = Device.get(6);
        this.oaid = Device.get(8);
        // sdk 版本号
        this.sdkVersion = Device.get(13);
        //  Adjust adid
        this.adId = Device.get(14);
    }
}
