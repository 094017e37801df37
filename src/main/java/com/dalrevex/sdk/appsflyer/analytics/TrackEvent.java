/*
 * Sends events to AppsFlyer through a lazily created singleton. The revenue and mapped-name paths
 * first filter the event name. A name passes if it is in UnionConstants.SDK_EVENT_LIST, if
 * SDKEventManager enables new track events, or if the map given to setEventsMap holds it.
 * getEventValue then picks the name actually sent: the name itself in the first two cases,
 * otherwise its mapped value. Special events skip this filter and use their own eventValue.
 * Request results are only logged.
 */
package com.dalrevex.sdk.appsflyer.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.appsflyer.UnionAppsFlyer;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.event.SDKEventManager;
import com.dalrevex.sdk.event.SDKSpecialEvent;

import java.util.HashMap;
import java.util.Map;

public class TrackEvent {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile TrackEvent instance = null;
    /**
     * Maps SDK event names to AppsFlyer event names. It stays null until setEventsMap is called,
     * and the caller's map is stored as given rather than copied.
     */
    private Map<String, String> mEventsMap;

    private TrackEvent(){

    }

    public static TrackEvent getInstance() {
        if (instance == null) {
            synchronized (TrackEvent.class) {
                if (instance == null) {
                    instance = new TrackEvent();
                }
            }
        }
        return instance;
    }

    /**
     * 无收益， 有自定义参数埋点，事件名为 appsflyerEventName映射值
     * @param context activity
     * @param eventName 自定义事件名
     * @param eventParams 自定义的埋点参数
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventParams) {
        if (invalidEventName(eventName)) {
                Log.e(UnionAppsFlyer.TAG, "invalid event name :" + eventName);
            return;
        }
        Logger.print(UnionAppsFlyer.TAG,"TrackEvent - trackEvent - 开始执行上报");
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), getEventValue(eventName), eventParams,
                new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        Logger.print(UnionAppsFlyer.TAG, "TrackEvent - onSuccess", getEventValue(eventName));
                    }

                    @Override
                    public void onError(int code, String description) {
                        Logger.print(UnionAppsFlyer.TAG,"TrackEvent - onError", code, description);
                    }
                });
    }

    public void trackSpecialEvent(Context context, SDKSpecialEvent sdkSpecialEvent, HashMap<String, Object> params) {
        // Special events carry their AppsFlyer name in eventValue, so they bypass the name map; an
        // empty value drops the event.
        if (TextUtils.isEmpty(sdkSpecialEvent.eventValue)) {
            Log.e(UnionAppsFlyer.TAG, "adjust invalid trackSpecialEvent :" + sdkSpecialEvent.eventName);
            return;
        }
        // The same event is logged executeTimes times with the same params. A count of zero or
        // less sends nothing.
        for (int index = 0; index < sdkSpecialEvent.executeTimes; index++) {

            AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), sdkSpecialEvent.eventValue, params,
                    new AppsFlyerRequestListener() {
                        @Override
                        public void onSuccess() {
                            Logger.print("TrackEvent - onSuccess");
                        }

                        @Override
                        public void onError(int code, String description) {
                            Logger.print("TrackEvent - onError", code, description);
                        }
                    });
        }

    }


    public void trackRevenueEvent(Context context, String eventName, double amount, String currency, Map<String, Object> eventParams) {
        // Revenue needs a positive amount and a currency. For example, amount 0 or currency ""
        // returns before the name is checked.
        if (TextUtils.isEmpty(currency) || amount <= 0) {
            Log.e(UnionAppsFlyer.TAG, "Missing Event Token or Currency");
            return;
        }
        if (invalidEventName(eventName)) {
            Log.e(UnionAppsFlyer.TAG, "invalid event name :" + eventName);
            return;
        }
        // Currency and revenue are put in first, so caller params with af_currency or af_revenue
        // keys override them. For example, eventParams {af_revenue: 5} with amount 9.99 sends 5.
        Map<String, Object> revenueMap = new HashMap<>();

        revenueMap.put("af_currency", currency);
        revenueMap.put("af_revenue", amount);
        if (eventParams != null) {
            revenueMap.putAll(eventParams);
        }
        AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), getEventValue(eventName), revenueMap,
                new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        Logger.print(UnionAppsFlyer.TAG,"TrackEvent - trackEvent - onSuccess", getEventValue(eventName));
                    }

                    @Override
                    public void onError(int code, String description) {
                        Logger.print(UnionAppsFlyer.TAG,"AppsFlyer TrackEvent - onError", code,  description);
                    }
                });
    }

    private String transformByName(String eventName) {
        return mEventsMap.get(eventName);
    }

    public void setEventsMap(Map<String, String> appsflyerEventsMap) {
        this.mEventsMap = appsflyerEventsMap;
    }

    /**
     * An event is rejected only when all three routes fail. For example, with new tracking
     * disabled and a null map, any name outside SDK_EVENT_LIST is invalid.
     */
    private boolean invalidEventName(String eventName) {
        return !UnionConstants.SDK_EVENT_LIST.contains(eventName)
                && !SDKEventManager.getInstance().newTrackEventEnable()
                && (mEventsMap == null || !mEventsMap.containsKey(eventName));
    }

    /**
     * Passes the name through for SDK_EVENT_LIST names or when new tracking is enabled. Otherwise
     * it returns the mapped value, or "unknown" when no map has been set.
     */
    private String getEventValue(String eventName) {
        if (UnionConstants.SDK_EVENT_LIST.contains(eventName)
                || SDKEventManager.getInstance().newTrackEventEnable()) {
            return eventName;
        }
        if (mEventsMap == null) {
            return "unknown";
        }
        return mEventsMap.get(eventName);
    }
}
