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

    private static PluginFacebook INSTANCE;

    private PluginFacebook(Context context) {
        super(context);
    }

    public static PluginFacebook getInstance() {
        if (INSTANCE == null) {
            synchronized (PluginFacebook.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PluginFacebook(LifecycleCallback.CREATE.getApplicationContext());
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
                UnionFacebook.init(application, MetaData.getInstance(application).isSandbox());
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
                UnionFacebook.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void trackEvent(final Context context, final String eventName) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionFacebook.trackEvent(context, eventName);
            }
        });
    }

    @Override
    public void trackEvent(final Context context, final String eventName, final HashMap<String, Object> eventParams) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionFacebook.trackEvent(context, eventName, eventParams);
            }
        });
    }

    @Override
    public void trackRevenueEvent(final Context context, String eventName, final UnionPay unionPay) {
        enableDoing(context, new EnableDoing() {
            @Override
            public void doing() {
                UnionFacebook.trackRevenueEvent(context, unionPay.getAmount(), unionPay.getCurrency());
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
                UnionFacebook.trackSpecialEvent(context, sdkSpecialEvent, eventParams);
            }
        });
    }

    @Override
    public void relationThirdId(Context context, String app_platform, String app_user_id) {

    }

    /**
     * Answers {"openId", "openUserInfo"} with openUserInfo as a JSON string; the business token
     * is added to openUserInfo before answering.
     */
    @Override
    public void login(final Activity activity, final Dispatcher<JsonObject> callback) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                UnionFacebook.login(activity, Resource.getStringValue(activity, "facebook_app_id"), new FacebookSignIn.SignInCallback() {
                    @Override
                    public void onSuccess(String openId, JsonObject openUserInfo) {
                        // requestBusinessToken hands its clientId argument back as the first one,
                        // so the open id goes there to come back unchanged.
                        UnionFacebook.requestBusinessToken(activity, openId, openUserInfo, new FacebookSignIn.SignInCallback() {
                            @Override
                            public void onSuccess(String openId, JsonObject openUserInfo) {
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
                });
            }
        });
    }

    /**
     * Must match PluginName.FACEBOOK.
     */
    @Override
    String clazzName() {
        return "com.dalrevex.sdk.facebook.UnionFacebook";
    }

    public void share(final Activity activity, final SharePicture sharePicture, final Dispatcher<None> dispatcher) {
        enableDoing(activity, new EnableDoing() {
            @Override
            public void doing() {
                UnionFacebook.share(activity, sharePicture, new ShareCallback() {
                    @Override
                    public void onSuccess(String message) {
                        DispatcherManager.getInstance().onSuccess(dispatcher, message, new None());
                    }

                    @Override
                    public void onFailure(String message) {
                        DispatcherManager.getInstance().onFailure(dispatcher, -1, message);
                    }
                });
            }
        });
    }
}
