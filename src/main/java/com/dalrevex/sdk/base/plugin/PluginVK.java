/*
 * Routes the game's VK sign-in to the VK module. The singleton is created at class initialization
 * from the application context. login hands the game's callback straight to UnionVK through
 * enableDoing, so the answer and its codes come from that module.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.vk.UnionVK;

/**
 * Singleton bridge from the base SDK to UnionVK: the VK sign-in, which answers {"openId"}.
 */
public class PluginVK extends PluginBase {

    private static final PluginVK INSTANCE = new PluginVK(LifecycleCallback.CREATE.getApplicationContext());

    private PluginVK(Context context) {
        super(context);
    }

    public static PluginVK getInstance() {
        return INSTANCE;
    }

    /**
     * Must match PluginName.VK.
     */
    @Override
    String clazzName() {
        return "com.dalrevex.sdk.vk.UnionVK";
    }

    @Override
    public void login(Activity activity, Dispatcher<JsonObject> callback) {
        enableDoing(activity, () -> UnionVK.login(activity, callback));
    }
}
