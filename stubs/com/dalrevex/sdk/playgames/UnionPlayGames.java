// Stand-in for the absent Play Games sign-in module: signs in a local test account whose server auth code is derived from the app's data.
package com.dalrevex.sdk.playgames;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;

import java.util.UUID;

/**
 * Both sign-in calls answer at once with the same code for a given package and device; onCreate
 * and onDestroy do nothing.
 */
public class UnionPlayGames {

    public static void onCreate(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void setAutoLoginStateCallback(Activity activity, DispatcherCallback<String> callback) {
        callback.onSuccess("pgs", authCode(activity));
    }

    public static void login(Activity activity, Dispatcher<JsonObject> callback) {
        JsonObject result = new JsonObject();
        result.addProperty("code", authCode(activity));
        DispatcherManager.getInstance().onSuccess(callback, "success", result);
    }

    private static String authCode(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "pgs-" + UUID.nameUUIDFromBytes((context.getPackageName() + ":" + androidId).getBytes());
    }
}
