/*
 * Forwards the base SDK's hooks to the Facebook module, each call passed as a lambda to the
 * inherited enableDoing. Login runs two steps, a Facebook sign-in and then a business-token
 * request, and answers the game once through DispatcherManager. Sharing answers through a
 * ShareCallback the same way, with code -1 for every failure.
 */
package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.facebook.UnionFacebook;
import com.dalrevex.sdk.facebook.authentication.FacebookSignIn;
import com.dalrevex.sdk.share.ShareCallback;
import com.dalrevex.sdk.share.SharePicture;

import java.util.HashMap;

/**
 * Singleton bridge from the base SDK to UnionFacebook: init, app events, login and share.
 */
public class PluginFacebook extends PluginBase {

    /**
     * The application context is read once, at class initialization, which the first getInstance
     * call or PluginManager's plugin list triggers; LifecycleCallback must hold it by then.
     */
    private static final PluginFacebook INSTANCE = new PluginFacebook(LifecycleCallback.CREATE.getApplicationContext());

    private PluginFacebook(Context context) {
        super(context);
    }

    public static PluginFacebook getInstance() {
        return INSTANCE;
    }

    @Override
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> callback) {
        // The sandbox flag comes from the application's MetaData. The callback goes only to the
        // base initApplication, never to the Facebook init itself.
        enableDoing(application, () -> UnionFacebook.init(application, MetaData.getInstance(application).isSandbox()));
        super.initApplication(application, activity, callback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        enableDoing(activity, () -> UnionFacebook.onActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void trackEvent(Context context, String eventName) {
        enableDoing(context, () -> UnionFacebook.trackEvent(context, eventName));
    }

    @Override
    public void trackEvent(Context context, String eventName, HashMap<String, Object> eventParams) {
        enableDoing(context, () -> UnionFacebook.trackEvent(context, eventName, eventParams));
    }

    @Override
    public void trackRevenueEvent(Context context, String eventName, UnionPay unionPay) {
        // eventName is not forwarded; Facebook gets only the amount and currency. unionPay is read
        // inside the lambda, so it must be non-null whenever that lambda runs.
        enableDoing(context, () -> UnionFacebook.trackRevenueEvent(context, unionPay.getAmount(), unionPay.getCurrency()));
    }

    @Override
    public void trackSpecialRevenueEvent(Context context, SDKSpecialEvent sdkSpecialEvent, HashMap<String, Object> eventParams) {
        enableDoing(context, () -> UnionFacebook.trackSpecialEvent(context, sdkSpecialEvent, eventParams));
    }

    /**
     * Answers {"openId", "openUserInfo"} with openUserInfo as a JSON string; the business token
     * is added to openUserInfo before answering.
     */
    @Override
    public void login(Activity activity, Dispatcher<JsonObject> callback) {
        // The app id is read from the string resource "facebook_app_id". A failure at the sign-in
        // step and a failure at the token step both reach onFailure with code -1, so the game gets
        // one callback either way.
        enableDoing(activity, () -> UnionFacebook.login(activity, Resource.getStringValue(activity, "facebook_app_id"), new FacebookSignIn.SignInCallback() {
            @Override
            public void onSuccess(String openId, JsonObject openUserInfo) {
                // requestBusinessToken hands its clientId argument back as the first one,
                // so the open id goes there to come back unchanged.
                UnionFacebook.requestBusinessToken(activity, openId, openUserInfo, new FacebookSignIn.SignInCallback() {
                    @Override
                    public void onSuccess(String openId, JsonObject openUserInfo) {
                        // openId and openUserInfo here are the inner callback's parameters, which
                        // shadow the outer ones, so the answer holds what the token step returned.
                        // toString turns openUserInfo into a JSON string that the game must parse
                        // again.
                        JsonObject result = new JsonObject();
                        result.addProperty("openId", openId);
                        result.addProperty("openUserInfo", openUserInfo.toString());
                        DispatcherManager.getInstance().onSuccess(callback, "success", result);
                    }

                    @Override
                    public void onFailure(String message) {
                        DispatcherManager.getInstance().onFailure(callback, -1, message);
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                DispatcherManager.getInstance().onFailure(callback, -1, message);
            }
        }));
    }

    /**
     * Must match PluginName.FACEBOOK.
     */
    @Override
    String clazzName() {
        // The module entry class's full name, kept as a literal; moving or renaming UnionFacebook
        // needs this string changed too.
        return "com.dalrevex.sdk.facebook.UnionFacebook";
    }

    public void share(Activity activity, SharePicture sharePicture, Dispatcher<None> dispatcher) {
        enableDoing(activity, () -> UnionFacebook.share(activity, sharePicture, new ShareCallback() {
            @Override
            public void onSuccess(String message) {
                // The module's message becomes the dispatcher message, paired with an empty None.
                DispatcherManager.getInstance().onSuccess(dispatcher, message, new None());
            }

            @Override
            public void onFailure(String message) {
                DispatcherManager.getInstance().onFailure(dispatcher, -1, message);
            }
        }));
    }
}
