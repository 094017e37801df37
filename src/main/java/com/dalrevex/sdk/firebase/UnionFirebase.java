/*
 * Static entry points for the SDK's Firebase features. init sets up FirebaseApp and, only if that
 * returns an app, starts the messaging token fetch, stores the analytics app instance id in
 * Device, and applies the default all-granted consent. The tracking methods check the event name
 * or amount, throw IllegalArgumentException on bad input, and then hand off to the TrackEvent
 * singleton. Login and activity results go to GoogleSignIn. Topic subscription calls
 * FirebaseMessaging directly. The analytics and messaging calls rely on the FirebaseApp that init
 * creates.
 */
package com.dalrevex.sdk.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.firebase.analytics.TrackEvent;
import com.dalrevex.sdk.firebase.authentication.GoogleSignIn;
import com.dalrevex.sdk.firebase.features.AdditionalFeatures;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;

import java.util.HashMap;
import java.util.List;

public class UnionFirebase {

    public static final String TAG = "plugin-firebase";

    /**
     * FirebaseApp.initializeApp returns null when it finds no Firebase configuration for the app.
     * In that case the token, instance-id and consent setup are all skipped.
     */
    public static void init(Context context) {
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(context);
        if (firebaseApp != null) {
            // 初始化 fcm token
            AdditionalFeatures.firebaseToken();

            // firebase 获取 Firebase appInstanceId
            getAppInstanceId(context);

            // 初始化执行同意 (ad_storage、ad_personalization、ad_user_data、analytics_storage)
            setInitConsent(context);

            Logger.print("GT_VERSION", "com.dalrevex.sdk.firebase", "3.3.28");

        }
    }

    /**
     * The lookup is asynchronous, so Device is updated later on the task's callback. Only a
     * successful task stores a value, and a null result is stored as an empty string. A failed
     * task leaves any earlier value untouched.
     */
    public static void getAppInstanceId(Context context) {
        TrackEvent.getInstance().getAppInstanceId(context, new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                Logger.print("UnionFirebase - onComplete", task.isSuccessful());
                if (task.isSuccessful()) {
                    Device.setAppInstanceId(task.getResult() == null ? "" : task.getResult());
                }

            }
        });
    }

    /**
     * An empty name throws here. A non-empty name can still be dropped with only a log line by
     * TrackEvent's name check.
     */
    public static void trackEvent(Context context, String eventName, HashMap<String, Object> params) {
        if (TextUtils.isEmpty(eventName)) throw new IllegalArgumentException("Event name is empty");
        TrackEvent.getInstance().trackEvent(context, eventName, params);
    }

    public static void trackSpecialEvent(Context context, SDKSpecialEvent sdkSpecialEvent, HashMap<String, Object> params) {
        TrackEvent.getInstance().trackSpecialEvent(context, sdkSpecialEvent, params);
    }

    /**
     * Only exactly zero is rejected, so a negative price passes. For example, price 0.0 with "USD"
     * throws, and 4.99 with an empty currency also throws.
     */
    public static void trackRevenueEvent(Context context, String eventName, double price, String currency) {
        if (TextUtils.isEmpty(eventName)) throw new IllegalArgumentException("Event name is empty");
        if (price == 0 || TextUtils.isEmpty(currency))
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        TrackEvent.getInstance().trackRevenueEvent(context, eventName, price, currency);
    }

    /**
     * preRatio is passed as TrackEvent's value argument. The logged "value" is therefore preRatio,
     * while "price" keeps the raw price.
     */
    public static void trackPreRevenueEvent(Context context, String eventName, double price, String currency, double preRatio, HashMap<String, Object> params) {
        if (TextUtils.isEmpty(eventName)) throw new IllegalArgumentException("Event name is empty");
        if (price == 0 || TextUtils.isEmpty(currency))
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        TrackEvent.getInstance().trackPreRevenueEvent(context, eventName, price, currency, preRatio, params);
    }

    /**
     * No event-name check happens here. The call goes to TrackEvent.trackRevenueEvent, so the name
     * still has to pass TrackEvent's name check or the event is dropped with a log line.
     */
    public static void trackSpecialRevenueEvent(Context context, String eventName, double price, String currency) {

        if (price == 0 || TextUtils.isEmpty(currency))
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        TrackEvent.getInstance().trackRevenueEvent(context, eventName, price, currency);
    }

    /**
     * An empty client id throws before GoogleSignIn is touched.
     */
    public static void login(Activity activity, String clientId, GoogleSignIn.SignInCallback callback) {
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("google client id is null.");
        }
        GoogleSignIn.getInstance().login(activity, clientId, callback);
    }

    /**
     * The host activity forwards its results here so GoogleSignIn can finish a login started by
     * login.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleSignIn.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static String firebaseToken() {
        return AdditionalFeatures.firebaseToken();

    }

    /**
     * A null list is ignored by TrackEvent. Items override only the consent types they name.
     */
    public static void setConsent(Context context, List<ConsentModeItemRequest> data) {
        TrackEvent.getInstance().setConsent(context, data);
    }


    public static void setInitConsent(Context context) {
        TrackEvent.getInstance().setInitConsent(context);
    }

    public static void makeGooglePlayServicesAvailable(Activity activity) {
        AdditionalFeatures.makeGooglePlayServicesAvailable(activity);
    }

    /**
     * An empty topic shows a toast and returns without throwing. Otherwise the subscription task
     * is started and its outcome is not observed.
     */
    public static void subscribe(Activity activity, String topic) {
        if (TextUtils.isEmpty(topic)) {
            Toaster.show(activity, "Topic name is invalid");
            return;
        }
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public static void unsubscribe(Activity activity, String topic) {
        if (TextUtils.isEmpty(topic)) {
            Toaster.show(activity, "Topic name is invalid");
            return;
        }
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
}
