/*
 * Routes base SDK calls to AppsFlyer only when that module class is present. It initialises
 * AppsFlyer with the dev key from string resources and the sandbox flag from meta-data, and
 * forwards events and revenue. It has two start paths, one without GDPR and one that reads the
 * consent list. After sign-in it uploads the AppsFlyer id through the HTTP API, and it gates the
 * attribution reward claim the same way.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.appsflyer.UnionAppsFlyer;
import com.dalrevex.sdk.appsflyer.features.AdditionalFeatures;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;
import com.dalrevex.sdk.http.request.UploadAppsFlyerId;

import java.util.HashMap;
import java.util.List;

/**
 * Singleton bridge from the base SDK to UnionAppsFlyer: init, the consent-dependent start,
 * events, the AppsFlyer id upload and the attribution reward. The customer user id is the
 * device id.
 */
public class PluginAppsFlyer extends PluginBase {

    /**
     * Created at class load with the context LifecycleCallback.CREATE holds at that moment, as in
     * PluginAdjust.
     */
    private static final PluginAppsFlyer INSTANCE = new PluginAppsFlyer(LifecycleCallback.CREATE.getApplicationContext());

    private PluginAppsFlyer(Context context) {
        super(context);
    }

    public static PluginAppsFlyer getInstance() {
        return INSTANCE;
    }

    @Override
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> callback) {
        // Module init comes before super's success callback, which answers even when AppsFlyer is
        // absent.
        enableDoing(application, () -> UnionAppsFlyer.init(application, devKey(application), MetaData.getInstance(application).isSandbox(), Device.get(4)));
        super.initApplication(application, activity, callback);
    }

    @Override
    public void trackEvent(Context context, String eventName, HashMap<String, Object> eventParams) {
        enableDoing(context, () -> UnionAppsFlyer.trackEvent(context, eventName, eventParams));
    }

    @Override
    public void trackRevenueEvent(Context context, String eventName, UnionPay unionPay) {
        // Only the amount and currency of the payment reach AppsFlyer; the trailing argument is
        // passed as null.
        enableDoing(context, () -> UnionAppsFlyer.trackRevenueEvent(context, eventName, unionPay.getAmount(), unionPay.getCurrency(), null));
    }

    @Override
    public void trackSpecialRevenueEvent(Context context, SDKSpecialEvent sdkSpecialEvent, HashMap<String, Object> eventParams) {
        enableDoing(context, () -> UnionAppsFlyer.trackSpecialEvent(context, sdkSpecialEvent, eventParams));
    }

    /**
     * Tells the server this install's AppsFlyer id for the signed-in user.
     */
    @Override
    public void relationThirdId(Context context, String openId, String userId) {
        // The upload's reply is dropped: the success handler is empty and no failure handling is
        // given here.
        enableDoing(context, () -> UnionHttpApi.uploadAppsFlyerId(context, new UploadAppsFlyerId(userId, UnionAppsFlyer.appsFlyerUID(context)), new DispatcherSuccess<None>() {
            @Override
            public void onSuccess(String message, None data) {
            }
        }, new TypeToken<Resp<None>>() {
        }));
    }

    /**
     * Must match PluginName.APPSFLYER.
     */
    @Override
    String clazzName() {
        return "com.dalrevex.sdk.appsflyer.UnionAppsFlyer";
    }

    public void startNonGDPRUser(Activity activity) {
        // Same start call as startGDPRUser, but the GDPR flag and both consent flags are all
        // false.
        enableDoing(activity, () -> UnionAppsFlyer.start(activity, devKey(activity), MetaData.getInstance(activity).isSandbox(), Device.get(4), false, false, false));
    }

    /**
     * Data usage and ads personalization count as consented only when the list holds their
     * item (ad_user_data, ad_personalization) with a value other than 1 (denied); an empty list
     * means the user has not answered yet.
     */
    public void startGDPRUser(Activity activity, List<ConsentModeItemRequest> consentModeList) {
        enableDoing(activity, () -> UnionAppsFlyer.start(activity, devKey(activity), MetaData.getInstance(activity).isSandbox(), Device.get(4), true,
                granted(consentModeList, "ad_user_data"), granted(consentModeList, "ad_personalization")));
    }

    public void attributionReward(Activity activity, UnionRole role, Dispatcher<None> dispatcher) {
        enableDoing(activity, () -> AdditionalFeatures.attributionReward(activity, role, dispatcher));
    }

    private static boolean granted(List<ConsentModeItemRequest> consentModeList, String type) {
        // The first item whose type matches decides. For [{ad_user_data, 1}], ad_user_data gives
        // false (denied) and ad_personalization also gives false (absent); a value of 0 would give
        // true. A null list throws NullPointerException here.
        for (ConsentModeItemRequest item : consentModeList) {
            if (TextUtils.equals(item.type, type)) {
                return item.value != 1;
            }
        }
        return false;
    }

    private static String devKey(Context context) {
        // The dev key comes from the string resource named appsflyer_dev_key; it is read again on
        // each init and start call.
        return Resource.getStringValue(context, "appsflyer_dev_key");
    }
}
