package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.playgames.UnionPlayGames;

/**
 * Singleton bridge from the base SDK to UnionPlayGames: the activity lifecycle and the Play Games sign-in, which answers {"code": server auth code}.
 */
public class PluginPlayGames extends PluginBase {

    private static final PluginPlayGames INSTANCE = new PluginPlayGames(LifecycleCallback.CREATE.getApplicationContext());

    private PluginPlayGames(Context context) {
        super(context);
    }

    public static PluginPlayGames getInstance() {
        return INSTANCE;
    }

    /**
     * Must match PluginName.PLAY_GAMES.
     */
    @Override
    String clazzName() {
        return "com.dalrevex.sdk.playgames.UnionPlayGames";
    }

    @Override
    public void login(Activity activity, Dispatcher<JsonObject> callback) {
        enableDoing(activity, () -> UnionPlayGames.login(activity, callback));
    }

    public void onCreate(Activity activity) {
        enableDoing(activity, () -> UnionPlayGames.onCreate(activity));
    }

    public void onDestroy(Activity activity) {
        enableDoing(activity, () -> UnionPlayGames.onDestroy(activity));
    }

    /**
     * The silent sign-in: onSuccess(message, server auth code).
     */
    public void setAutoLoginStateCallback(Activity activity, DispatcherCallback<String> callback) {
        enableDoing(activity, () -> UnionPlayGames.setAutoLoginStateCallback(activity, callback));
    }

    /**
     * The interactive sign-in, answering like login.
     */
    public void toLogin(Activity activity, DispatcherCallback<JsonObject> callback) {
        login(activity, callback);
    }
}
