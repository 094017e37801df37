// Stand-in for the Facebook SDK core (com.facebook.FacebookSdk): keeps the init state and the application id.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;
    private static String applicationId;

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }

    /**
     * Fixed text here; the real SDK returns its version string.
     */
    public static String getSdkVersion() {
        return "stand-in";
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    static String getApplicationId() {
        return applicationId;
    }
}
