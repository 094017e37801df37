// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): records every event in LOGGED
// and the consent last set in consent, so a run can read them back; it sends nothing. The app instance id is
// derived from the app's data (package name and ANDROID_ID).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {
    public static final List<String> LOGGED = new ArrayList<>();

    private static FirebaseAnalytics instance;

    public final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
    private final String appInstanceId;

    private FirebaseAnalytics(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        appInstanceId = UUID.nameUUIDFromBytes((context.getPackageName() + ":firebase:" + androidId).getBytes()).toString();
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Task<String> getAppInstanceId() {
        return Tasks.forResult(appInstanceId);
    }

    public void logEvent(String name, Bundle params) {
        LOGGED.add(name + " " + params);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
    }

    public enum ConsentType {
        AD_STORAGE, AD_PERSONALIZATION, AD_USER_DATA, ANALYTICS_STORAGE
    }

    public enum ConsentStatus {
        GRANTED, DENIED
    }
}
