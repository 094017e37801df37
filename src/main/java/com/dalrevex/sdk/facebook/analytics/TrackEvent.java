/*
 * Sends analytics to Facebook App Events through one lazily created AppEventsLogger held by a
 * process-wide singleton. A plain event passes if its name is in the union SDK list or the
 * Facebook list below, if the new-tracking switch is on, or if it is a key of the map given to
 * setEventsMap; in the last case the mapped value is logged instead of the name. Extra maps become
 * Bundles that keep only Double, Integer, Long and String values. When the SDK is not initialized,
 * trackEvent and trackSpecialEvent upload a "facebook_sdk_not_initialized" log to the backend
 * instead, while the two purchase methods log without that check.
 */
package com.dalrevex.sdk.facebook.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.event.LogUtils;
import com.dalrevex.sdk.event.LogValue;
import com.dalrevex.sdk.event.SDKEventManager;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.facebook.UnionFacebook;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.UploadLogs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackEvent {

    /**
     * Replaced by the context of the latest getInstance call; used for the fallback upload and for
     * creating the logger.
     */
    private Context context;
    private static volatile TrackEvent instance;
    /**
     * Shared LogUtils that builds the entity string for the not-initialized upload.
     */
    private static final LogUtils utils = new LogUtils();

    /**
     * Built once from whatever context is current at first use, then reused, so later context
     * changes do not reach it.
     */
    private AppEventsLogger logger;
    /**
     * Maps host event names to the Facebook names that get logged. It is null until setEventsMap
     * runs, and until then only listed names pass, or all names when the switch is on.
     */
    private Map<String, String> mEventsMap;

    private TrackEvent() {}

    /**
     * Double-checked locking on the volatile field creates the single instance; the context is
     * then reassigned on every call, outside the lock.
     */
    public static TrackEvent getInstance(Context context) {
        if (instance == null) {
            synchronized (TrackEvent.class) {
                if (instance == null) {
                    instance = new TrackEvent();
                }
            }
        }
        instance.context = context;
        return instance;
    }

    private AppEventsLogger getLogger() {
        if (logger == null) {
            logger = AppEventsLogger.newLogger(context);
        }
        return logger;
    }

    public void setEventsMap(Map<String, String> eventsMap) {
        mEventsMap = eventsMap;
    }

    /**
     * For example, with the switch off and a map {"level_up": "fb_level"}, "level_up" passes the
     * check and is logged as "fb_level". A name found in neither list nor the map is printed to
     * the log and dropped.
     */
    public void trackEvent(String event, HashMap<String, Object> extra) {
        if (FacebookSdk.isInitialized()) {
            if (invalidEventName(event)) {
                Logger.print(UnionFacebook.TAG, "TrackEvent - trackEvent", "invalid event name :" + event);
                return;
            }
            String eventValue = getEventValue(event);
            // A null or empty extra map logs the bare event with no parameters.
            if (extra == null || extra.isEmpty()) {
                getLogger().logEvent(eventValue);
            } else {
                Bundle bundle = new Bundle();
                // A null value, or any type other than these four (Float, Boolean, nested maps),
                // is skipped without a trace.
                for (Map.Entry<String, Object> entry : extra.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Double) {
                        bundle.putDouble(entry.getKey(), Double.parseDouble(value.toString()));
                    } else if (value instanceof Integer) {
                        bundle.putInt(entry.getKey(), Integer.parseInt(value.toString()));
                    } else if (value instanceof Long) {
                        bundle.putLong(entry.getKey(), Long.parseLong(value.toString()));
                    } else if (value instanceof String) {
                        bundle.putString(entry.getKey(), value.toString());
                    }
                }
                if (TextUtils.equals("fb_mobile_initiated_checkout", eventValue)) {
                    getLogger().logEvent(eventValue, bundle);
                } else {
                    getLogger().logEvent(eventValue, bundle);
                }
            }
        } else {
            // The upload reports the name the host passed, not the mapped one, and its success
            // callback ignores the response.
            HashMap<String, Object> data = new HashMap<>();
            data.put("event_name", event);
            String entity = utils.generateLogEntityList("facebook_sdk_not_initialized", new LogValue(context), data);
            UnionHttpApi.uploadLogs(context, new UploadLogs(entity), new DispatcherSuccess<String>() {
                @Override
                public void onSuccess(String message, String data) {
                }
            }, new TypeToken<Resp<String>>() {
            });
        }
    }

    /**
     * Unlike trackEvent, there is no list check or mapping: the event object carries its Facebook
     * name in eventValue, and an empty value is rejected with an error log.
     */
    public void trackSpecialEvent(Context context, SDKSpecialEvent sse, HashMap<String, Object> extra) {
        if (FacebookSdk.isInitialized()) {
            if (TextUtils.isEmpty(sse.eventValue)) {
                Log.e(UnionFacebook.TAG, "facebook invalid trackSpecialEvent :" + sse.eventName);
                return;
            }
            Bundle bundle = new Bundle();
            if (extra != null && !extra.isEmpty()) {
                for (Map.Entry<String, Object> entry : extra.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Double) {
                        bundle.putDouble(entry.getKey(), Double.parseDouble(value.toString()));
                    } else if (value instanceof Integer) {
                        bundle.putInt(entry.getKey(), Integer.parseInt(value.toString()));
                    } else if (value instanceof Long) {
                        bundle.putLong(entry.getKey(), Long.parseLong(value.toString()));
                    } else if (value instanceof String) {
                        bundle.putString(entry.getKey(), value.toString());
                    }
                }
            }
            // Logs the same event and bundle executeTimes times; a count of zero or less logs
            // nothing.
            for (int i = 0; i < sse.executeTimes; i++) {
                getLogger().logEvent(sse.eventValue, bundle);
            }
        } else {
            HashMap<String, Object> data = new HashMap<>();
            // This upload reports the Facebook event value rather than a host-side name.
            data.put("event_name", sse.eventValue);
            String entity = utils.generateLogEntityList("facebook_sdk_not_initialized", new LogValue(context), data);
            UnionHttpApi.uploadLogs(context, new UploadLogs(entity), new DispatcherSuccess<String>() {
                @Override
                public void onSuccess(String message, String data) {
                }
            }, new TypeToken<Resp<String>>() {
            });
        }
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so 0.1 becomes a long decimal slightly
     * above 0.1. Currency.getInstance throws IllegalArgumentException for a code that is not ISO
     * 4217.
     */
    public void trackRevenueEvent(double amount, String currencyCode) {
        BigDecimal value = new BigDecimal(amount);
        getLogger().logPurchase(value, Currency.getInstance(currencyCode));
    }

    /**
     * Same purchase logging, with the extra map converted under the same four-type rule as
     * trackEvent.
     */
    public void trackPreRevenueEvent(double amount, String currencyCode, HashMap<String, Object> extra) {
        BigDecimal value = new BigDecimal(amount);
        Bundle bundle = new Bundle();
        if (extra != null && !extra.isEmpty()) {
            for (Map.Entry<String, Object> entry : extra.entrySet()) {
                Object entryValue = entry.getValue();
                if (entryValue instanceof Double) {
                    bundle.putDouble(entry.getKey(), Double.parseDouble(entryValue.toString()));
                } else if (entryValue instanceof Integer) {
                    bundle.putInt(entry.getKey(), Integer.parseInt(entryValue.toString()));
                } else if (entryValue instanceof Long) {
                    bundle.putLong(entry.getKey(), Long.parseLong(entryValue.toString()));
                } else if (entryValue instanceof String) {
                    bundle.putString(entry.getKey(), entryValue.toString());
                }
            }
        }
        getLogger().logPurchase(value, Currency.getInstance(currencyCode), bundle);
    }

    /**
     * isInvalidEventName
     *
     * @param event eventName
     * @return true if the event is neither in the SDK event list of Union nor in the Facebook event list,
     * the new track event switch is off and the events map does not contain it; otherwise false
     */
    private boolean invalidEventName(String event) {
        // A null events map counts as not containing the name, so only listed names pass, or all
        // names when the switch is on.
        return !(UnionConstants.SDK_EVENT_LIST.contains(event) || FB_SDK_EVENT_LIST.contains(event) || SDKEventManager.getInstance().newTrackEventEnable())
                && (mEventsMap == null || !mEventsMap.containsKey(event));
    }

    /**
     * Uses the same three-way test as invalidEventName. Names that pass keep their own value and
     * the rest are looked up in the map. From trackEvent the "unknown" branch is never reached,
     * because invalidEventName already rejects such names when the map is null.
     */
    private String getEventValue(String eventName) {
        String eventValue = eventName;
        if (!(UnionConstants.SDK_EVENT_LIST.contains(eventName) || FB_SDK_EVENT_LIST.contains(eventName) || SDKEventManager.getInstance().newTrackEventEnable())) {
            if (mEventsMap == null) eventValue = "unknown";
            else eventValue = mEventsMap.get(eventName);
        }
        return eventValue;
    }

    /**
     * Facebook standard event names that are logged as they are, alongside the union SDK list. The
     * list is public and mutable, so other code can add names.
     */
    public static List<String> FB_SDK_EVENT_LIST = new ArrayList<String>() {{
        add("fb_mobile_complete_registration");
        add("fb_mobile_initiated_checkout");
        add("fb_mobile_tutorial_completion");
    }};
}
