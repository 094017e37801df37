/*
 * Connects the Adjust module to the plug-in system. Init reads the Adjust token from manifest
 * meta-data, and resume and pause are forwarded; each call runs only when the module class is on
 * the class path.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.adjust.UnionAdjust;

/**
 * Singleton bridge from the base SDK to UnionAdjust: init and the resume/pause lifecycle.
 */
public class PluginAdjust extends PluginBase {

    /**
     * Built when the class loads, from whatever context LifecycleCallback.CREATE holds at that
     * moment.
     */
    private static final PluginAdjust INSTANCE = new PluginAdjust(LifecycleCallback.CREATE.getApplicationContext());

    private PluginAdjust(Context context) {
        super(context);
    }

    public static PluginAdjust getInstance() {
        return INSTANCE;
    }

    @Override
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> callback) {
        // Module init runs before super, and super reports success on the callback, so the
        // callback fires even when the Adjust module is absent.
        enableDoing(application, () -> UnionAdjust.init(application, MetaData.getInstance(application).getValue("ADJUST_TOKEN")));
        super.initApplication(application, activity, callback);
    }

    /**
     * Must match PluginName.ADJUST.
     */
    @Override
    String clazzName() {
        return "com.dalrevex.sdk.adjust.UnionAdjust";
    }

    public void onResume(Activity activity) {
        enableDoing(activity, () -> UnionAdjust.onResume(activity));
    }

    public void onPause(Activity activity) {
        enableDoing(activity, () -> UnionAdjust.onPause(activity));
    }
}
