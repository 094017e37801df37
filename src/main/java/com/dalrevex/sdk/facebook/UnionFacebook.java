/*
 * Static entry point the host app calls for the Facebook plugin. It starts the Facebook SDK, hands
 * analytics calls to the TrackEvent singleton, and hands login, business-id lookups and photo
 * sharing to the FacebookSignIn and FacebookShare singletons. Argument checks happen here and
 * throw IllegalArgumentException before anything is handed on. init should run before tracking,
 * because TrackEvent only logs plain and special events once the SDK reports itself initialized;
 * otherwise it uploads an error log instead. Login and share results arrive only if the host
 * activity passes its activity results to onActivityResult.
 */
package com.dalrevex.sdk.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.event.SDKSpecialEvent;
import com.dalrevex.sdk.facebook.analytics.TrackEvent;
import com.dalrevex.sdk.facebook.authentication.FacebookSignIn;
import com.dalrevex.sdk.facebook.share.FacebookShare;
import com.dalrevex.sdk.share.ShareCallback;
import com.dalrevex.sdk.share.SharePicture;

import java.util.HashMap;

public class UnionFacebook {

    /**
     * Log tag that TrackEvent and FacebookSignIn also use for their log lines.
     */
    public static final String TAG = "plugin-facebook";

    /**
     * The SDK is initialized only once, but the debug flag and app-events logging behavior are
     * applied again on each call. The context must be an Application instance, because activateApp
     * receives it through a cast that throws ClassCastException for an Activity or any other
     * context.
     */
    public static void init(Context context, boolean debug) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }
        FacebookSdk.setIsDebugEnabled(debug);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppEventsLogger.activateApp((Application) context);
        // Logs this plugin's version string together with the version the Facebook SDK reports.
        Logger.print("GT_VERSION", "com.dalrevex.sdk.facebook", "3.3.28", "SDK_VERSION", FacebookSdk.getSdkVersion());
    }

    /**
     * A null or empty name throws here, while a non-empty name that TrackEvent does not recognise
     * is dropped there with a log line instead of throwing.
     */
    public static void trackEvent(Context context, String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }
        TrackEvent.getInstance(context).trackEvent(eventName, null);
    }

    public static void trackEvent(Context context, String eventName, HashMap<String, Object> extra) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("Event name is empty");
        }
        TrackEvent.getInstance(context).trackEvent(eventName, extra);
    }

    /**
     * Nothing is checked here, because TrackEvent reads the Facebook name and the repeat count
     * from the event object itself.
     */
    public static void trackSpecialEvent(Context context, SDKSpecialEvent event, HashMap<String, Object> data) {
        TrackEvent.getInstance(context).trackSpecialEvent(context, event, data);
    }

    /**
     * Only an amount of exactly zero is rejected, so negative amounts pass. The currency code must
     * also be an ISO 4217 code, or Currency.getInstance inside TrackEvent throws.
     */
    public static void trackRevenueEvent(Context context, double amount, String currencyCode) {
        if (amount == 0 || TextUtils.isEmpty(currencyCode)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        TrackEvent.getInstance(context).trackRevenueEvent(amount, currencyCode);
    }

    /**
     * Same checks as trackRevenueEvent; the data map becomes the purchase parameters.
     */
    public static void trackPreRevenueEvent(Context context, double amount, String currencyCode, HashMap<String, Object> data) {
        if (amount == 0 || TextUtils.isEmpty(currencyCode)) {
            throw new IllegalArgumentException("Amount is zero or currency is empty");
        }
        TrackEvent.getInstance(context).trackPreRevenueEvent(amount, currencyCode, data);
    }

    /**
     * uses to sign in facebook
     *
     * @param activity     activity
     * @param clientId     facebook APP client ID
     * @param loginHandler callback whatever the sign in is success or failure
     */
    public static void login(Activity activity, String clientId, final FacebookSignIn.SignInCallback loginHandler) {
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("Facebook init is failure because facebook ID is empty");
        }
        FacebookSignIn.getInstance().login(activity, clientId, loginHandler);
    }

    /**
     * use to share photo to facebook
     *
     * @param activity   activity
     * @param content    the photo to want to share
     * @param shareCallback callback whatever the share is success or failure
     */
    public static void share(Activity activity, SharePicture content, final ShareCallback shareCallback) {
        FacebookShare.getInstance().share(activity, content, shareCallback);
    }

    /**
     * Needs the access token left by a successful login. The callback gets comma-separated
     * "businessId_appId" pairs, an empty string, or a failure message.
     */
    public static void requestBusinessId(Activity activity, final FacebookSignIn.FetchAppsCallback callback) {
        FacebookSignIn.getInstance().requestBusinessId(activity, callback);
    }

    /**
     * Adds a businessToken entry to openUserInfo when an access token is current. The callback
     * gets onSuccess even when no token is available.
     */
    public static void requestBusinessToken(Activity activity, final String clientId, final JsonObject openUserInfo, final FacebookSignIn.SignInCallback signInCallback) {
        FacebookSignIn.getInstance().requestBusinessToken(activity, clientId, openUserInfo, signInCallback);
    }

    /**
     * Notice: When calling this API, you must place this API in the onActivityResult of the base class,
     * otherwise the API will not respond to the result
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both the sign-in handler and the share handler, so this one host
        // hook serves both flows.
        FacebookSignIn.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookShare.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
