/*
 * Declares the SDK's public surface for a game. It covers init, forwarding of the host activity's
 * lifecycle and key events, login, logout and third-party binding, and purchases and subscriptions
 * with store product lookup. It also covers sharing, announcements, customer service, language,
 * event logging, device identifiers, and account and network queries. Most results come back
 * asynchronously through a Dispatcher typed per call; the String and boolean getters answer
 * directly instead.
 */
package com.dalrevex.sdk.base.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionEventParams;
import com.dalrevex.sdk.bean.UnionIpInfo;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionShareInfo;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionTranslate;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.http.request.ShareConfigData;
import com.dalrevex.sdk.share.SharePicture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 公开接口（账号中心部分见 UserCenterApi）
 */
public interface SDKApi {

    /**
     * Takes both the Application and the first Activity, and reports completion through a
     * dispatcher typed JsonObject.
     */
    void initSDK(Application application, Activity activity, Dispatcher<JsonObject> dispatcher);

    String getSdkVersion();

    /**
     * These calls mirror the Activity lifecycle callbacks one to one, each taking the activity
     * that received the event.
     */
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * The boolean follows Activity.onKeyDown: true means the key was handled and should go no
     * further.
     */
    boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);

    void setUnionListener(UnionListener listener);

    /**
     * Results come back as a map from String to UnionSku for the requested product list.
     */
    void getProductIdDetails(Activity activity, List<String> products, Dispatcher<Map<String, UnionSku>> dispatcher);

    /**
     * Same lookup with an extra flag that turns off the loading indicator.
     */
    void getProductIdDetails(Activity activity, List<String> products, boolean disableLoading, Dispatcher<Map<String, UnionSku>> dispatcher);

    void signIn(Activity activity, Dispatcher<UnionUser> dispatcher);

    /**
     * The login channel is a free-form String, so the accepted values are whatever the
     * implementation recognises.
     */
    void signInWithThird(Activity activity, String type, Dispatcher<UnionUser> dispatcher);

    void logout(Activity activity, Dispatcher<None> dispatcher);

    void bindWithThird(Activity activity, String type, Dispatcher<UnionUser> dispatcher);

    void purchase(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> dispatcher);

    void a(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> dispatcher);

    void b(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> dispatcher);

    void c(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> dispatcher);

    void subscribe(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> dispatcher);

    void pageHelper(Activity activity, UnionPay unionPay, Dispatcher<None> dispatcher);

    void preRegister(Activity activity, UnionRole role, Dispatcher<JsonObject> dispatcher);

    void getPreOrderReward(Activity activity, UnionRole role, Dispatcher<JsonObject> dispatcher);

    void getCsUnReadStatus(Activity activity, Dispatcher<JsonObject> dispatcher);

    void startCustomService(Activity activity, UnionRole role);

    void share(Activity activity, String shareChannel, SharePicture sharePicture, Dispatcher<None> dispatcher);

    void getSharedMessage(Activity activity, ShareConfigData data, Dispatcher<UnionShareInfo> dispatcher);

    void getAnnouncement(Activity activity, Dispatcher<JsonObject> dispatcher);

    /**
     * Announcements are paged: index and pageSize select the slice for the given server id.
     */
    void getAnnouncementList(Activity activity, String serverId, int index, int pageSize, Dispatcher<JsonObject> dispatcher);

    /**
     * An announcement is fetched by its int id together with the server id.
     */
    void getAnnouncementDetail(Activity activity, String serverId, int id, Dispatcher<JsonObject> dispatcher);

    void setCloudCustomData(Activity activity, String cloudCustomData, Dispatcher<None> dispatcher);

    void setLanguage(Activity activity, String lang);

    String getLanguage(Activity activity);

    void trackRole(Activity activity, UnionRole role, HashMap<String, String> map);

    /**
     * Each log call comes as a pair: a name-only overload and one that takes UnionEventParams.
     */
    void logEvent(Context context, String eventName);

    void logEvent(Context context, String eventName, UnionEventParams parameters);

    /**
     * The OnlySelf pair has the same shape as SDKTrackManager.logEventOnlySelf.
     */
    void logEventOnlySelf(Context context, String eventName);

    void logEventOnlySelf(Context context, String eventName, UnionEventParams parameters);

    /**
     * The identifier getters return String values directly, with no dispatcher.
     */
    String getDeviceId(Context context);

    String getAdvertisingId(Context context);

    String getAndroidId(Context context);

    String getPlatform(Context context);

    String getSystemInfo(Activity activity, String key);

    String getSdkInfo(Activity activity, String key);

    boolean getWebOpenStatus(Activity activity);

    void startPrivacyPolicy(Activity activity, Dispatcher<String> dispatcher);

    void uploadCloudMessageToken(Activity activity, Dispatcher<None> dispatcher);

    void openUrl(Activity activity, String url, UnionRole role);

    void frozenAccount(Activity activity, String content, Dispatcher<None> dispatcher);

    void getIpInfo(Activity activity, Dispatcher<UnionIpInfo> dispatcher);

    /**
     * The realTime flag sets this call apart from getIpInfo; both answer with UnionIpInfo.
     */
    void getCountryInfo(Activity activity, boolean realTime, Dispatcher<UnionIpInfo> dispatcher);

    /**
     * Same signature as PluginAppsFlyer.attributionReward, which claims the reward only when the
     * AppsFlyer module is present.
     */
    void attributionReward(Activity activity, UnionRole role, Dispatcher<None> dispatcher);

    void getTranslateInfo(Activity activity, String targetLanguage, String originalText, Dispatcher<UnionTranslate> dispatcher);

    void stopHbLogs(Activity activity);

    void closeHBLogs(Activity activity);

    /**
     * Takes a list of device id strings.
     */
    void addTestingDevices(List<String> idList);
}
