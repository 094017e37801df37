/*
 * Wraps the static UnionTopOn entry points in a lazily built singleton that follows the PluginBase
 * contract. Initialisation is forwarded to UnionTopOn only when enable returns true for the
 * application context. When it returns false, the callback still gets a success with an empty
 * JsonObject, so a caller waiting on it can continue. loadAd and showAd hand their work to
 * PluginBase's enableDoing. Every other lifecycle, tracking and login hook here is empty.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.AdListener;
import com.dalrevex.sdk.common.interfaces.AdLoadListener;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.topon.UnionTopOn;

import java.util.HashMap;

public class PluginTopOn extends PluginBase {

    /**
     * Set once by getInstance and then shared by every caller for the life of the process.
     */
    private static PluginTopOn INSTANCE;

    private PluginTopOn(Context context) {
        super(context);
    }

    /**
     * Builds the instance on the first call from the application context held by
     * LifecycleCallback.CREATE, so that context must already be available. The second null check
     * inside the lock stops two threads that both saw null from each building an instance.
     */
    public static PluginTopOn getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginTopOn.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginTopOn(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void preLoad(Application application) {

    }

    @Override
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> callback) {
        Log.d("TAG","TopOn initApplication");
        // The success path is taken either way: disabled still reports "Init successful" with an
        // empty JsonObject instead of leaving the callback unanswered.
        if (enable(application.getApplicationContext())) {
            UnionTopOn.initSDK(application, activity, callback);
        } else {
            DispatcherManager.getInstance().onSuccess(callback, "Init successful", new JsonObject());
        }
    }

    @Override
    public void initActivity(Activity activity, SDKEventBody eventBody) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void trackEvent(Context context, String eventName) {

    }

    @Override
    public void trackEvent(Context context, String eventName, HashMap<String, Object> eventParams) {

    }

    @Override
    public void trackRevenueEvent(Context context, String eventName, UnionPay unionPay) {

    }

    @Override
    public void trackPreRevenueEvent(Context context, String eventName, double revenue, String orderType, double coupon, HashMap<String, Object> eventParams) {

    }

    @Override
    public void trackSpecialRevenueEvent(Context context, SDKSpecialEvent sdkSpecialEvent, HashMap<String, Object> eventParams) {

    }

    @Override
    public void relationThirdId(Context context, String openId, String userId) {

    }

    @Override
    public void login(Activity activity, Dispatcher<JsonObject> callback) {

    }

    @Override
    String clazzName() {
        // Same value as PluginName.TOPON, written out again here rather than referenced.
        return "com.dalrevex.sdk.topon.UnionTopOn";
    }

    public void loadAd(final Activity activity, final String unitId, final UnionRole unionRole, final AdLoadListener listener) {
        // Only the application context goes to enableDoing; the activity, unit id, role and
        // listener are captured by the anonymous class and used when doing runs.
        enableDoing(activity.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                UnionTopOn.loadAd(activity, unitId, unionRole, listener);
            }
        });
    }

    public void showAd(final Activity activity, final String unitId, final UnionRole unionRole, final AdListener listener) {
        enableDoing(activity.getApplicationContext(), new EnableDoing() {
            @Override
            public void doing() {
                UnionTopOn.showAd(activity, unitId, unionRole, listener);
            }
        });
    }
}
