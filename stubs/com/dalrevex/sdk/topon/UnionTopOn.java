// Stand-in for the absent TopOn ad module: a plain module that lets PluginTopOn run; it serves no ads.
package com.dalrevex.sdk.topon;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;

/**
 * initSDK reports success at once; loadAd and showAd only log and never call their listeners.
 */
public class UnionTopOn {

    public static void initSDK(Application application, Activity activity, Dispatcher<JsonObject> callback) {
        DispatcherManager.getInstance().onSuccess(callback, "Init successful", new JsonObject());
    }

    public static void loadAd(Activity activity, String unitId, UnionRole unionRole, AdLoadListener listener) {
        Log.d("UnionTopOn", "loadAd " + unitId);
    }

    public static void showAd(Activity activity, String unitId, UnionRole unionRole, AdListener listener) {
        Log.d("UnionTopOn", "showAd " + unitId);
    }
}
