package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.base.event.SDKEventBody;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.playgames.UnionPlayGames;

import java.util.HashMap;

/**
 * Singleton bridge from the base SDK to UnionPlayGames: the activity lifecycle and the Play Games sign-in, which answers {"code": server auth code}.
 */
public class PluginPlayGames extends PluginBase {

    private static PluginPlayGames INSTANCE;

    private PluginPlayGames(Context context) {
        super(context);
    }

    public static PluginPlayGames getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginPlayGames.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginPlayGames(LifecycleCallback.CREATE.getApplicationContext());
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
        DispatcherManager.getInstance().onSuccess(callback, "Init successful", new JsonObject());
    }

    @Override
    public void initActivity(Activity activity, SDKEventBody eventBody) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    /**
     * This plugin does no tracking and takes no third-party ids.
     */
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
    public void relationThirdId(Context context, String app_platform, String app_user_id) {

    }

    /**
     * Must match PluginName.PLAY_GAMES.
     */
    @Override
    String clazzName() {
        return "com.dalrevex.sdk.playgames.UnionPlayGames";
    }

    @Override
    public void login(final Activity activity, final Dispatcher<JsonObject> callback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                UnionPlayGames.login(activity, callback);
            }
        });
    }

    public void onCreate(final Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                UnionPlayGames.onCreate(activity);
            }
        });
    }

    public void onDestroy(final Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                UnionPlayGames.onDestroy(activity);
            }
        });
    }

    /**
     * The silent sign-in: onSuccess(trackId, server auth code).
     */
    public void setAutoLoginStateCallback(final Activity activity, final DispatcherCallback<String> callback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                UnionPlayGames.setAutoLoginStateCallback(activity, callback);
            }
        });
    }

    /**
     * The interactive sign-in, answering like login.
     */
    public void toLogin(Activity activity, DispatcherCallback<JsonObject> callback) {
        login(activity, callback);
    }
}
