/*
 * Forwards the base SDK's hooks to the Firebase module through the inherited enableDoing. It also
 * offers Firebase-only actions that callers reach through getInstance: push-topic subscription,
 * consent updates and push-token upload. Google login answers once through DispatcherManager in
 * the same {"openId", "openUserInfo"} shape that PluginFacebook uses.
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
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.firebase.UnionFirebase;
import com.dalrevex.sdk.firebase.authentication.GoogleSignIn;
import com.dalrevex.sdk.firebase.features.AdditionalFeatures;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;
import com.dalrevex.sdk.storage.WamStorage;

import java.util.HashMap;
import java.util.List;

/**
 * Singleton bridge from the base SDK to UnionFirebase: init, analytics, consent, Google login and
 * the push token.
 */
public class PluginFirebase extends PluginBase {

    /**
     * The application context is read once, at class initialization, so LifecycleCallback must
     * already hold it when this class is first touched.
     */
    private static final PluginFirebase INSTANCE = new PluginFirebase(LifecycleCallback.CREATE.getApplicationContext());

    private PluginFirebase(Context context) {
        super(context);
    }

    public static PluginFirebase getInstance() {
        return INSTANCE;
    }

    @Override
    public void initApplication(Application application, Activity activity, Dispatcher<JsonObject> callback) {
        enableDoing(application, () -> UnionFirebase.init(application));
        super.initApplication(application, activity, callback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        enableDoing(activity, () -> UnionFirebase.onActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void trackEvent(Context context, String eventName, HashMap<String, Object> eventParams) {
        enableDoing(context, () -> UnionFirebase.trackEvent(context, eventName, eventParams));
    }

    @Override
    public void trackRevenueEvent(Context context, String eventName, UnionPay unionPay) {
        // Unlike PluginFacebook, this passes the event name along with the amount and currency.
        // unionPay must be non-null when the lambda runs.
        enableDoing(context, () -> UnionFirebase.trackRevenueEvent(context, eventName, unionPay.getAmount(), unionPay.getCurrency()));
    }

    @Override
    public void trackSpecialRevenueEvent(Context context, SDKSpecialEvent sdkSpecialEvent, HashMap<String, Object> eventParams) {
        enableDoing(context, () -> UnionFirebase.trackSpecialEvent(context, sdkSpecialEvent, eventParams));
    }

    /**
     * Answers {"openId", "openUserInfo"} with openUserInfo (token, email, nick, avatar) as a JSON
     * string.
     */
    @Override
    public void login(Activity activity, Dispatcher<JsonObject> callback) {
        // The client id comes from the string resource "default_web_client_id". keyId becomes
        // openId unchanged, the user info is serialized to a string, and a failure is reported
        // with code -1.
        enableDoing(activity, () -> UnionFirebase.login(activity, Resource.getStringValue(activity, "default_web_client_id"), new GoogleSignIn.SignInCallback() {
            @Override
            public void onSuccess(String keyId, JsonObject jsonObject) {
                JsonObject result = new JsonObject();
                result.addProperty("openId", keyId);
                result.addProperty("openUserInfo", jsonObject.toString());
                DispatcherManager.getInstance().onSuccess(callback, "success", result);
            }

            @Override
            public void onFailure(String msg) {
                DispatcherManager.getInstance().onFailure(callback, -1, msg);
            }
        }));
    }

    /**
     * Must match PluginName.FIREBASE.
     */
    @Override
    String clazzName() {
        // The module entry class's full name, kept as a literal; moving or renaming UnionFirebase
        // needs this string changed too.
        return "com.dalrevex.sdk.firebase.UnionFirebase";
    }

    /**
     * Subscribes the role's device to the game's push topic.
     */
    public void relationRole(Activity activity) {
        // The topic name is read from WamStorage inside the lambda, so it is read when the lambda
        // runs, not when relationRole is called.
        enableDoing(activity, () -> UnionFirebase.subscribe(activity, WamStorage.getFirebaseTopicName(activity)));
    }

    public void setConsent(Context context, List<ConsentModeItemRequest> data) {
        enableDoing(context, () -> UnionFirebase.setConsent(context, data));
    }

    public void setInitConsent(Context context) {
        enableDoing(context, () -> UnionFirebase.setInitConsent(context));
    }

    public void uploadFirebaseToken(Context context, String userId, Dispatcher<None> dispatcher) {
        // The dispatcher goes straight to AdditionalFeatures, which does the reporting; this
        // method adds no success or failure call of its own.
        enableDoing(context, () -> AdditionalFeatures.uploadFirebaseToken(context, userId, dispatcher));
    }
}
