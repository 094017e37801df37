// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): records the consent, the starts and every event it
// is given (LOGGED), so a run can read them back; it sends nothing. A start reports this install as organic to the
// conversion listener. The AppsFlyer id is derived from the app's data (package name and ANDROID_ID).
package com.appsflyer;

import android.content.Context;
import android.provider.Settings;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    public static final List<String> LOGGED = new ArrayList<>();

    private static AppsFlyerLib instance;

    public AppsFlyerConsent consent;
    public int starts;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.conversionListener = conversionListener;
        return this;
    }

    public void setDebugLog(boolean debug) {
    }

    public String getAppsFlyerUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((context.getPackageName() + ":appsflyer:" + androidId).getBytes()).toString();
    }

    public void setCustomerUserId(String customerUserId) {
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    public void setConsentData(AppsFlyerConsent consent) {
        this.consent = consent;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        starts++;
        if (listener != null) {
            listener.onSuccess();
        }
        if (conversionListener != null) {
            Map<String, Object> conversionData = new HashMap<>();
            conversionData.put("af_status", "Organic");
            conversionListener.onConversionDataSuccess(conversionData);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        LOGGED.add(eventName + " " + eventValues);
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
