package com.dalrevex.sdk.base.event;

import android.app.Activity;
import android.content.Context;

import com.dalrevex.sdk.base.plugin.PluginBase;
import com.dalrevex.sdk.base.plugin.PluginManager;
import com.dalrevex.sdk.bean.UnionEventParams;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.event.SDKEventName;

import java.util.HashMap;

/**
 * The one place events are reported from. Every event goes to the SDK's own log service
 * (LogManager); trackEvent, trackRegisterEvent and trackRevenueEvent also go to the analytics
 * plug-ins, while the "OnlySelf" and "ParamOnlyLog" calls stay with the own log.
 */
public class SDKTrackManager {

    private static volatile SDKTrackManager INSTANCE;

    private SDKTrackManager() {
    }

    public static SDKTrackManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SDKTrackManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SDKTrackManager();
                }
            }
        }
        return INSTANCE;
    }

    public void trackEvent(Context context, String eventName) {
        trackEvent(context, eventName, null);
    }

    public void trackEvent(Context context, String eventName, UnionEventParams params) {
        LogManager.getInstance().sdkLog(context, eventName, params);
        for (PluginBase plugin : PluginManager.getInstance().getPlugins()) {
            plugin.trackEvent(context, eventName, params);
        }
    }

    public void logEventOnlySelf(Context context, String eventName, UnionEventParams params) {
        LogManager.getInstance().sdkLog(context, eventName, params);
    }

    public void trackParamOnlyLog(Context context, String eventName) {
        LogManager.getInstance().sdkLog(context, eventName);
    }

    public void trackParamOnlyLog(Context context, String eventName, HashMap<String, Object> params) {
        LogManager.getInstance().sdkLog(context, eventName, params);
    }

    public void trackRegisterEvent(Activity activity) {
        LogManager.getInstance().sdkLog(activity, SDKEventName.COMPLETE_REGISTRATION);
        // The networks take a registration under the guest registration name of SDK_EVENT_LIST.
        for (PluginBase plugin : PluginManager.getInstance().getPlugins()) {
            plugin.trackEvent(activity, "adjustguest_reg");
        }
    }

    public void trackRevenueEvent(Context context, UnionPay pay) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("amount", pay.getAmount());
        params.put("currency", pay.getCurrency());
        LogManager.getInstance().sdkLog(context, SDKEventName.REVENUE, params);
        // A network refuses an amount of 0 or an empty currency by throwing; the billing callers
        // catch it.
        for (PluginBase plugin : PluginManager.getInstance().getPlugins()) {
            plugin.trackRevenueEvent(context, SDKEventName.REVENUE, pay);
        }
    }
}
