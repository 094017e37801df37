package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.appsflyer.UnionAppsFlyer;
import com.dalrevex.sdk.appsflyer.features.AdditionalFeatures;
import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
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

    private static PluginAppsFlyer INSTANCE;

    private PluginAppsFlyer(Context context) {
        super(context);
    }

    public static PluginAppsFlyer getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginAppsFlyer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginAppsFlyer(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void preLoad(Application application) {

    }

    @Override
    public void initApplication(final Application application, Activity activity, Dispatcher<JsonObject> callback) {
        enableDoing(application, new EnableDoing() {
            @Override
            public void doing() {
                UnionAppsFlyer.init(application, devKey(application), MetaData.getInstance(application).isSandbox(), Device.get(4));
            }
        });
        DispatcherManager.getInstance().onSuccess(callback, "Init successful", new JsonObject());
    }

    @Override
    public void initActivity(Activity activity, SDKEventBody eventBody) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void trackEvent(Context context, String eventName) {
        trackEvent(context, eventName, null);
    }

    @Override
    public void trackEvent(final Context context, final String eventName, final HashMap<String, Object> eventParams) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionAppsFlyer.trackEvent(context, eventName, eventParams);
            }
        });
    }

    @Override
    public void trackRevenueEvent(final Context context, final String eventName, final UnionPay unionPay) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionAppsFlyer.trackRevenueEvent(context, eventName, unionPay.getAmount(), unionPay.getCurrency(), null);
            }
        });
    }

    @Override
    public void trackPreRevenueEvent(Context context, String eventName, double revenue, String orderType, double coupon, HashMap<String, Object> eventParams) {

    }

    @Override
    public void trackSpecialRevenueEvent(final Context context, final SDKSpecialEvent sdkSpecialEvent, final HashMap<String, Object> eventParams) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionAppsFlyer.trackSpecialEvent(context, sdkSpecialEvent, eventParams);
            }
        });
    }

    /**
     * Tells the server this install's AppsFlyer id for the signed-in user.
     */
    @Override
    public void relationThirdId(final Context context, String app_platform, final String app_user_id) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionHttpApi.uploadAppsFlyerId(context, new UploadAppsFlyerId(app_user_id, UnionAppsFlyer.appsFlyerUID(context)), new DispatcherSuccess<None>() {
                    @Override
                    public void onSuccess(String message, None data) {
                    }
                }, new TypeToken<Resp<None>>() {
                });
            }
        });
    }

    @Override
    public void login(Activity activity, Dispatcher<JsonObject> callback) {

    }

    /**
     * Must match PluginName.APPSFLYER.
     */
    @Override
    String clazzName() {
        return "com.dalrevex.sdk.appsflyer.UnionAppsFlyer";
    }

    public void startNonGDPRUser(final Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                UnionAppsFlyer.start(activity, devKey(activity), MetaData.getInstance(activity).isSandbox(), Device.get(4), false, false, false);
            }
        });
    }

    /**
     * Data usage and ads personalization count as consented only when the list holds their
     * item (ad_user_data, ad_personalization) with a value other than 1 (denied); an empty list
     * means the user has not answered yet.
     */
    public void startGDPRUser(final Activity activity, final List<ConsentModeItemRequest> consentModeList) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                UnionAppsFlyer.start(activity, devKey(activity), MetaData.getInstance(activity).isSandbox(), Device.get(4), true,
                        granted(consentModeList, "ad_user_data"), granted(consentModeList, "ad_personalization"));
            }
        });
    }

    public void attributionReward(final Activity activity, final UnionRole role, final Dispatcher<None> dispatcher) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                AdditionalFeatures.attributionReward(activity, role, dispatcher);
            }
        });
    }

    private static boolean granted(List<ConsentModeItemRequest> consentModeList, String type) {
        for (ConsentModeItemRequest item : consentModeList) {
            if (TextUtils.equals(item.type, type)) {
                return item.value != 1;
            }
        }
        return false;
    }

    private static String devKey(Context context) {
        return Resource.getStringValue(context, "appsflyer_dev_key");
    }
}
