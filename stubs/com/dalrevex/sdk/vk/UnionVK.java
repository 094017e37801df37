// Stand-in for the absent VK sign-in module: signs in a local test account whose id is derived from the app's data.
package com.dalrevex.sdk.vk;

import android.app.Activity;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;

import java.util.UUID;

public class UnionVK {

    public static void login(Activity activity, Dispatcher<JsonObject> callback) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        JsonObject result = new JsonObject();
        result.addProperty("openId", "vk-" + UUID.nameUUIDFromBytes((activity.getPackageName() + ":" + androidId).getBytes()));
        DispatcherManager.getInstance().onSuccess(callback, "success", result);
    }
}
