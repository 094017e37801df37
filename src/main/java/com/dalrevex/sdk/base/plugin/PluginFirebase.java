package com.dalrevex.sdk.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.base.event.SDKEventBody;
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

    private static PluginFirebase INSTANCE;

    private PluginFirebase(Context context) {
        super(context);
    }

    public static PluginFirebase getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginFirebase.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginFirebase(LifecycleCallback.CREATE.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void preLoad(Application application) {

    }

    @Override
    public void initApplication(final Application application, Activity activity, Dispatcher<JsonObject> callback) {
        enableDoing(application, new EnableDoing() {
            @Override
            public void doing() {
                UnionFirebase.init(application);
            }
        });
        DispatcherManager.getInstance().onSuccess(callback, "Init successful", new JsonObject());
    }

    @Override
    public void initActivity(Activity activity, SDKEventBody eventBody) {

    }

    @Override
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                UnionFirebase.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void trackEvent(Context context, String eventName) {
        trackEvent(context, eventName, null);
    }

    @Override
    public void trackEvent(final Context context, final String eventName, final HashMap<String, Object> eventParams) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionFirebase.trackEvent(context, eventName, eventParams);
            }
        });
    }

    @Override
    public void trackRevenueEvent(final Context context, final String eventName, final UnionPay unionPay) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionFirebase.trackRevenueEvent(context, eventName, unionPay.getAmount(), unionPay.getCurrency());
            }
        });
    }

    @Override
    public void trackPreRevenueEvent(Context context, String eventName, double revenue, String orderType, double coupon, HashMap<String, Object> eventParams) {

    }

    @Override
    public void trackSpecialRevenueEvent(final Context context, final SDKSpecialEvent sdkSpecialEvent, final HashMap<String, Object> eventParams) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionFirebase.trackSpecialEvent(context, sdkSpecialEvent, eventParams);
            }
        });
    }

    @Override
    public void relationThirdId(Context context, String app_platform, String app_user_id) {

    }

    /**
     * Answers {"openId", "openUserInfo"} with openUserInfo (token, email, nick, avatar) as a JSON
     * string.
     */
    @Override
    public void login(final Activity activity, final Dispatcher<JsonObject> callback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                UnionFirebase.login(activity, Resource.getStringValue(activity, "default_web_client_id"), new GoogleSignIn.SignInCallback() {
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
                });
            }
        });
    }

    /**
     * Must match PluginName.FIREBASE.
     */
    @Override
    String clazzName() {
        return "com.dalrevex.sdk.firebase.UnionFirebase";
    }

    /**
     * Subscribes the role's device to the game's push topic.
     */
    public void relationRole(final Activity activity) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                UnionFirebase.subscribe(activity, WamStorage.getFirebaseTopicName(activity));
            }
        });
    }

    public void setConsent(final Context context, final List<ConsentModeItemRequest> data) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionFirebase.setConsent(context, data);
            }
        });
    }

    public void setInitConsent(final Context context) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionFirebase.setInitConsent(context);
            }
        });
    }

    public void uploadFirebaseToken(final Context context, final String userId, final Dispatcher<None> dispatcher) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                AdditionalFeatures.uploadFirebaseToken(context, userId, dispatcher);
            }
        });
    }
}
