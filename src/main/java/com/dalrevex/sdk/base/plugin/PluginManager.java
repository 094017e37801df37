/*
 * Holds one fixed list of seven plugin singletons and loops over it, in list order from Facebook
 * to TopOn, for preload, id linking and activity results. Initialization skips TopOn and joins the
 * remaining six answers into one through a shared countdown. Share, push-token upload and
 * attribution reward go to one named plugin instead of the whole list.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.share.SharePicture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fans the base SDK's calls out to every plugin; each plugin acts only when its module is
 * present. TopOn is started on its own, after the consent check.
 */
public class PluginManager {

    /**
     * Building INSTANCE calls every plugin's getInstance, so PluginManager's class initialization
     * also initializes all seven plugin singletons.
     */
    private static final PluginManager INSTANCE = new PluginManager();

    /**
     * Arrays.asList gives a fixed-size list: set works but add and remove throw, which is why
     * initPluginWithoutTopOn copies the list before removing TopOn. The list order is the order of
     * every loop.
     */
    private final List<PluginBase> plugins = Arrays.asList(PluginFacebook.getInstance(), PluginFirebase.getInstance(),
            PluginAppsFlyer.getInstance(), PluginAdjust.getInstance(), PluginPlayGames.getInstance(),
            PluginVK.getInstance(), PluginTopOn.getInstance());

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the shared list itself, so callers see and change the same fixed-size list.
     */
    public List<PluginBase> getPlugins() {
        return plugins;
    }

    /**
     * Success is reported once, after every plugin but TopOn has reported its own; a failure or
     * an error is passed on at once.
     */
    public void initPluginWithoutTopOn(Activity activity, final DispatcherCallback<JsonObject> callback) {
        final List<PluginBase> initPlugins = new ArrayList<>(plugins);
        initPlugins.remove(PluginTopOn.getInstance());
        // Starts at 6, which is 7 plugins minus TopOn. Each plugin must report success exactly
        // once. The sixth success passes on the message and data of that last reporter. A plugin
        // that never reports leaves the game waiting, and one that reports twice ends the count
        // early.
        final AtomicInteger waiting = new AtomicInteger(initPlugins.size());
        DispatcherCallback<JsonObject> pluginCallback = new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String message, JsonObject data) {
                if (waiting.decrementAndGet() == 0) {
                    DispatcherManager.getInstance().onSuccess(callback, message, data);
                }
            }

            @Override
            public void onFailure(int errCode, String message) {
                // Every failure is forwarded, so several failing plugins give the game several
                // failure calls, and later successes can still complete the count.
                DispatcherManager.getInstance().onFailure(callback, errCode, message);
            }

            @Override
            public void onError(Exception e) {
                DispatcherManager.getInstance().onError(callback, e);
            }
        };
        for (PluginBase plugin : initPlugins) {
            plugin.initApplication(activity.getApplication(), activity, pluginCallback);
        }
    }

    public void preLoad(Application application) {
        for (PluginBase plugin : plugins) {
            plugin.preLoad(application);
        }
    }

    public void relationThirdId(Context context, String openId, String userId) {
        for (PluginBase plugin : plugins) {
            plugin.relationThirdId(context, openId, userId);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (PluginBase plugin : plugins) {
            plugin.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Only the "facebook" channel can share; any other channel fails.
     */
    public void share(Activity activity, String shareChannel, SharePicture sharePicture, Dispatcher<None> dispatcher) {
        // Putting the constant first means a null channel fails with "null share is not support
        // yet" instead of throwing.
        if ("facebook".equals(shareChannel)) {
            PluginFacebook.getInstance().share(activity, sharePicture, dispatcher);
        } else {
            DispatcherManager.getInstance().onFailure(dispatcher, -1, shareChannel + " share is not support yet");
        }
    }

    public void uploadFirebaseToken(Context context, String userId, Dispatcher<None> dispatcher) {
        PluginFirebase.getInstance().uploadFirebaseToken(context, userId, dispatcher);
    }

    public void attributionReward(Activity activity, UnionRole role, Dispatcher<None> dispatcher) {
        PluginAppsFlyer.getInstance().attributionReward(activity, role, dispatcher);
    }
}
