/*
 * Turns SDK tracking calls into Firebase Analytics logEvent calls and consent updates through one
 * lazily created FirebaseAnalytics instance. Event names go through a validity check and a
 * translation step. Names in SDK_EVENT_LIST are logged unchanged, and so is every name while
 * newTrackEventEnable is on. Any other name must be a key of the map given to setEventsMap and is
 * logged under its mapped value. Parameter maps are copied into a Bundle keeping only Double,
 * Integer, Long and String values. Consent starts with all four types granted through
 * setInitConsent, and setConsent then overrides individual types.
 */
package com.dalrevex.sdk.firebase.analytics;

import static com.dalrevex.sdk.firebase.UnionFirebase.TAG;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.event.SDKEventManager;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 谷歌渠道统计
 */

public class TrackEvent {
    /**
     * Created on first getInstance call and shared by UnionFirebase's static methods.
     */
    private static TrackEvent instance = null;
    /**
     * Built on the first getLogger call with that call's context. Later calls reuse it and ignore
     * their own context.
     */
    private FirebaseAnalytics logger = null;
    /**
     * Null until setEventsMap is called. While it is null and newTrackEventEnable is off, any name
     * outside SDK_EVENT_LIST is rejected.
     */
    private Map<String, String> mEventsMap;

    private TrackEvent() {
    }

    public static TrackEvent getInstance() {
        if (instance == null) {
            instance = new TrackEvent();
        }
        return instance;
    }

    /**
     * The first call also requests the app instance id and logs it on success. That happens once,
     * because later calls find logger already set.
     */
    private FirebaseAnalytics getLogger(Context context) {
        if (logger == null) {
            // Obtain the Firebase Analytics instance.
            logger = FirebaseAnalytics.getInstance(context);
            Task<String> task = logger.getAppInstanceId();
            task.addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    Logger.print("TrackEvent - onComplete", "piiiis");
                    if (task.isSuccessful()) {
                        Logger.print("TrackEvent - onComplete", task.getResult());
                    }
                }
            });
        }
        return logger;
    }

    /**
     * Every call makes a fresh request. The listener is called asynchronously when the task
     * completes, whether it succeeds or fails.
     */
    public void getAppInstanceId(Context context, OnCompleteListener<String> onCompleteListener) {
        getLogger(context).getAppInstanceId().addOnCompleteListener(onCompleteListener);
    }

    /**
     * Invalid names are logged and dropped with no exception. Valid names are translated by
     * getEventValue before logging.
     */
    public void trackEvent(Context context, String eventName, HashMap<String, Object> hashMap) {
        if (invalidEventName(eventName)) {
            Log.e(TAG, "invalid event name :" + eventName);
            return;
        }
        Bundle eventValues = new Bundle();

        if (hashMap != null && !hashMap.isEmpty()) {
            for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                Object value = entry.getValue();
                // Each branch re-parses the value's string form into the same type, so Integer 3
                // is stored as int 3. Float, Boolean, null and other values match no branch and
                // are left out. For example, {"level": 3, "vip": true} yields only level=3.
                if (value instanceof Double) {
                    eventValues.putDouble(entry.getKey(), Double.parseDouble(value.toString()));
                } else if (value instanceof Integer) {
                    eventValues.putInt(entry.getKey(), Integer.parseInt(value.toString()));
                } else if (value instanceof Long) {
                    eventValues.putLong(entry.getKey(), Long.parseLong(value.toString()));
                } else if (value instanceof String) {
                    eventValues.putString(entry.getKey(), value.toString());
                }
            }
        }
        String eventValue = getEventValue(eventName);
        getLogger(context).logEvent(eventValue, eventValues);
    }

    /**
     * 支持特殊事件（可根据执行次数）
     */
    public void trackSpecialEvent(Context context, SDKSpecialEvent specialEvent, HashMap<String, Object> hashMap) {
        // Only an empty eventValue is rejected. The name check and the translation are skipped, so
        // specialEvent.eventValue is logged exactly as given.
        if (TextUtils.isEmpty(specialEvent.eventValue)) {
            Log.e(TAG, "firebase invalid trackSpecialEvent :" + specialEvent.eventName);
            return;
        }
        Bundle eventValues = new Bundle();

        if (hashMap != null && !hashMap.isEmpty()) {
            for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Double) {
                    eventValues.putDouble(entry.getKey(), Double.parseDouble(value.toString()));
                } else if (value instanceof Integer) {
                    eventValues.putInt(entry.getKey(), Integer.parseInt(value.toString()));
                } else if (value instanceof Long) {
                    eventValues.putLong(entry.getKey(), Long.parseLong(value.toString()));
                } else if (value instanceof String) {
                    eventValues.putString(entry.getKey(), value.toString());
                }
            }
        }
        // The same bundle is logged executeTimes times. A value of 3 gives three identical events,
        // while 0 or a negative count logs nothing.
        for (int i = 0; i < specialEvent.executeTimes; i++) {
            getLogger(context).logEvent(specialEvent.eventValue, eventValues);
        }
    }

    /**
     * Both "value" and "price" carry the price, so 4.99 with "USD" logs value=4.99, price=4.99,
     * currency=USD. No extra parameters are accepted.
     */
    public void trackRevenueEvent(Context context, String eventName, double price, String currency) {
        if (invalidEventName(eventName)) {
            Log.e(TAG, "invalid event name :" + eventName);
            return;
        }
        Bundle eventValues = new Bundle();
        eventValues.putDouble("value", price);
        eventValues.putDouble("price", price);
        eventValues.putString("currency", currency);
        String eventValue = getEventValue(eventName);
        getLogger(context).logEvent(eventValue, eventValues);
    }

    /**
     * The fixed keys are written first and the map entries afterwards. A supported map entry named
     * "value", "price" or "currency" therefore overwrites the fixed one.
     */
    public void trackPreRevenueEvent(Context context, String eventName, double price, String currency, double value, HashMap<String, Object> hashMap) {
        if (invalidEventName(eventName)) {
            Log.e(TAG, "invalid event name :" + eventName);
            return;
        }
        Bundle eventValues = new Bundle();
        eventValues.putDouble("value", value);
        eventValues.putDouble("price", price);
        eventValues.putString("currency", currency);

        if (hashMap != null && !hashMap.isEmpty()) {
            for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                Object entryValue = entry.getValue();
                if (entryValue instanceof Double) {
                    eventValues.putDouble(entry.getKey(), Double.parseDouble(entryValue.toString()));
                } else if (entryValue instanceof Integer) {
                    eventValues.putInt(entry.getKey(), Integer.parseInt(entryValue.toString()));
                } else if (entryValue instanceof Long) {
                    eventValues.putLong(entry.getKey(), Long.parseLong(entryValue.toString()));
                } else if (entryValue instanceof String) {
                    eventValues.putString(entry.getKey(), entryValue.toString());
                }
            }
        }

        String eventValue = getEventValue(eventName);
        getLogger(context).logEvent(eventValue, eventValues);
    }

    /**
     * There is no name check, so getEventValue can return "unknown" here when the name is outside
     * SDK_EVENT_LIST, the new-track switch is off, and no events map is set.
     */
    public void trackSpecialRevenueEvent(Context context, String eventName, double price, String currency) {
        Bundle eventValues = new Bundle();
        eventValues.putDouble("value", price);
        eventValues.putDouble("price", price);
        eventValues.putString("currency", currency);

        String eventValue = getEventValue(eventName);
        getLogger(context).logEvent(eventValue, eventValues);
    }

    /**
     * Stores the reference as given and replaces any earlier map. Passing null brings back the
     * rejection described for mEventsMap.
     */
    public void setEventsMap(Map<String, String> eventsMap) {
        this.mEventsMap = eventsMap;
    }

    /**
     * A name is invalid only when it is outside SDK_EVENT_LIST, newTrackEventEnable is off, and
     * the events map is missing or lacks the key. For example, with the switch off and map
     * {"purchase": "buy_item"}, "purchase" is valid and "refund" is invalid.
     */
    private boolean invalidEventName(String eventName) {
        return !(UnionConstants.SDK_EVENT_LIST.contains(eventName) ||
                SDKEventManager.getInstance().newTrackEventEnable()) &&
                (mEventsMap == null || !mEventsMap.containsKey(eventName));
    }

    /**
     * Mirrors invalidEventName's first test. With the example map above, "purchase" becomes
     * "buy_item", while a name missing from a non-null map returns null.
     */
    private String getEventValue(String eventName) {
        if (UnionConstants.SDK_EVENT_LIST.contains(eventName) ||
                SDKEventManager.getInstance().newTrackEventEnable()) {
            return eventName;
        } else {
            if (mEventsMap == null) {
                return "unknown";
            }
            return mEventsMap.get(eventName);
        }

    }

    //  ad_storage  广告存储
    //  ad_personalization   个性化广告
    //  ad_user_data  广告用户数据
    //  analytics_storage  分析存储
    public void setConsent(Context context, List<ConsentModeItemRequest> data) {
        // A null list does nothing. Each item of a known type sets that type, where value 1 means
        // DENIED and any other value means GRANTED; for example, 0 and 2 both grant. Empty or
        // unknown types are skipped, and a later duplicate overwrites an earlier one in the
        // EnumMap. Only the types that were present are passed on, and an empty map is still sent.
        if (data != null) {
            // 创建了一个 Consent 集合，用于存储用户同意的类型
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            for (ConsentModeItemRequest item : data) {
                if (TextUtils.isEmpty(item.type)) {
                    continue;
                }
                // 设置不同的隐私同意权限
                if (TextUtils.equals(item.type, "ad_storage")) {
                    Logger.print("TrackEvent - setConsent", "ad_storage", item.value == 1 ? FirebaseAnalytics.ConsentStatus.DENIED : FirebaseAnalytics.ConsentStatus.GRANTED);
                    consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE,
                            item.value == 1 ? FirebaseAnalytics.ConsentStatus.DENIED : FirebaseAnalytics.ConsentStatus.GRANTED);
                } else if (TextUtils.equals(item.type, "ad_personalization")) {
                    Logger.print("TrackEvent - setConsent", "ad_personalization", item.value == 1 ? FirebaseAnalytics.ConsentStatus.DENIED : FirebaseAnalytics.ConsentStatus.GRANTED);
                    consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION,
                            item.value == 1 ? FirebaseAnalytics.ConsentStatus.DENIED : FirebaseAnalytics.ConsentStatus.GRANTED);
                } else if (TextUtils.equals(item.type, "ad_user_data")) {
                    Logger.print("TrackEvent - setConsent", "ad_user_data", item.value == 1 ? FirebaseAnalytics.ConsentStatus.DENIED : FirebaseAnalytics.ConsentStatus.GRANTED);
                    consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA,
                            item.value == 1 ? FirebaseAnalytics.ConsentStatus.DENIED : FirebaseAnalytics.ConsentStatus.GRANTED);
                } else if (TextUtils.equals(item.type, "analytics_storage")) {
                    Logger.print("TrackEvent - setConsent", "analytics_storage", item.value == 1 ? FirebaseAnalytics.ConsentStatus.DENIED : FirebaseAnalytics.ConsentStatus.GRANTED);
                    consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
                            item.value == 1 ? FirebaseAnalytics.ConsentStatus.DENIED : FirebaseAnalytics.ConsentStatus.GRANTED);
                }

            }
            getLogger(context).setConsent(consentSettings);

        }

    }


    /**
     * UnionFirebase.init calls this, so all four types start as GRANTED until setConsent overrides
     * them. Calling it again later grants all four again.
     */
    public void setInitConsent(Context context) {
        // 创建了一个 Consent 集合，用于存储用户同意的类型 --> 设置默认情况
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);

        // 设置不同的隐私同意权限
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE,
                FirebaseAnalytics.ConsentStatus.GRANTED);
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION,
                FirebaseAnalytics.ConsentStatus.GRANTED);
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA,
                FirebaseAnalytics.ConsentStatus.GRANTED);
        consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
                FirebaseAnalytics.ConsentStatus.GRANTED);

        // Logs the four default statuses written above before they are applied.
        Logger.print("TrackEvent - setInitConsent", "ad_storage", FirebaseAnalytics.ConsentStatus.GRANTED,
                "ad_personalization",
                FirebaseAnalytics.ConsentStatus.GRANTED,
                "ad_user_data",
                FirebaseAnalytics.ConsentStatus.GRANTED,
                "analytics_storage",
                FirebaseAnalytics.ConsentStatus.GRANTED);

        getLogger(context).setConsent(consentSettings);
    }
}
