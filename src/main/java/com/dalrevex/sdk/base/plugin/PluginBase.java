package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Clazz;
import com.dalrevex.sdk.event.SDKSpecialEvent;

import java.util.HashMap;

/**
 * Bridge from the base SDK to one optional module. The module is enabled when its class (see
 * PluginName) is on the class path; every call into it goes through enable or enableDoing.
 * A bridge overrides only the calls its module takes; the others do nothing.
 */
public abstract class PluginBase {

    protected final Context context;

    protected PluginBase(Context context) {
        this.context = context;
    }

    public void preLoad(Application application) {
    }

    /**
     * A bridge with nothing to start still answers success, so the init chain is not left
     * waiting on it.
     */
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> callback) {
        DispatcherManager.getInstance().onSuccess(callback, "Init successful", new JsonObject());
    }

    public void initActivity(Activity activity, SDKEventBody eventBody) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void trackEvent(Context context, String eventName) {
        trackEvent(context, eventName, null);
    }

    public void trackEvent(Context context, String eventName, HashMap<String, Object> eventParams) {
    }

    public void trackRevenueEvent(Context context, String eventName, UnionPay unionPay) {
    }

    public void trackPreRevenueEvent(Context context, String eventName, double revenue, String orderType, double coupon, HashMap<String, Object> eventParams) {
    }

    public void trackSpecialRevenueEvent(Context context, SDKSpecialEvent sdkSpecialEvent, HashMap<String, Object> eventParams) {
    }

    public void relationThirdId(Context context, String openId, String userId) {
    }

    public void login(Activity activity, Dispatcher<JsonObject> callback) {
    }

    /**
     * Fully qualified name of the module class, equal to the matching PluginName constant.
     */
    abstract String clazzName();

    public boolean enable(Context context) {
        return Clazz.isDependency(clazzName());
    }

    public void enableDoing(Context context, EnableDoing enableDoing) {
        if (enable(context)) {
            enableDoing.doing();
        }
    }
}
