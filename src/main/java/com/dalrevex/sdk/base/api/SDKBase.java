/*
 * Sets up the SDK and serves its public calls on top of QuickLogin. initSDK wires device info,
 * networking, config, events, plugins and activity-lifecycle forwarding. The other methods handle
 * login, binding, account, purchase, announcement, tracking and info calls. Most gated calls pass
 * a ClickLocker check, build a request object and hand it to UnionHttpApi with the caller's
 * Dispatcher, often wrapped in DispatcherWithLoading, and results return through
 * DispatcherManager. The isInit flag is set by the first init success in a run; signIn requires it
 * and getSdkInfo reports it. purchase picks b, pstHelper, c or a fallback through a, based on app
 * metadata and a server check.
 */
package com.dalrevex.sdk.base.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.channel.ChannelManager;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.base.log.InstallLog;
import com.dalrevex.sdk.base.plugin.PluginAdjust;
import com.dalrevex.sdk.base.plugin.PluginFacebook;
import com.dalrevex.sdk.base.plugin.PluginFirebase;
import com.dalrevex.sdk.base.plugin.PluginManager;
import com.dalrevex.sdk.base.plugin.PluginPlayGames;
import com.dalrevex.sdk.base.plugin.PluginTopOn;
import com.dalrevex.sdk.base.plugin.PluginVK;
import com.dalrevex.sdk.base.storage.EUStorage;
import com.dalrevex.sdk.bean.GooglePurchase;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConfig;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionEventParams;
import com.dalrevex.sdk.bean.UnionIpInfo;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionShareInfo;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionTranslate;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.bean.UnionVersion;
import com.dalrevex.sdk.common.interfaces.AuthDispatcherSuccess;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.interfaces.UnionListener;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.ClickLocker;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.event.SDKEventManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.BindWithAccount;
import com.dalrevex.sdk.http.request.ChangePassword;
import com.dalrevex.sdk.http.request.CheckPstRequest;
import com.dalrevex.sdk.http.request.ForgotPassword;
import com.dalrevex.sdk.http.request.GetAnnouncementDetail;
import com.dalrevex.sdk.http.request.GetAnnouncementList;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.http.request.OnlyBindThird;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.http.request.SetCloudCustomData;
import com.dalrevex.sdk.http.request.ShareConfigData;
import com.dalrevex.sdk.http.request.SignInWithAccount;
import com.dalrevex.sdk.http.request.SignInWithThird;
import com.dalrevex.sdk.http.request.ThirdSignInRequest;
import com.dalrevex.sdk.http.request.TranslateInfo;
import com.dalrevex.sdk.http.request.UpdateVersion;
import com.dalrevex.sdk.http.request.UploadRoleInfo;
import com.dalrevex.sdk.http.utils.netdiagnosis.NetDiag;
import com.dalrevex.sdk.http.utils.netdiagnosis.storage.NetDiagStorage;
import com.dalrevex.sdk.pst.Pst;
import com.dalrevex.sdk.pst.bean.PstResult;
import com.dalrevex.sdk.pst.ui.PstActivity;
import com.dalrevex.sdk.share.SharePicture;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.storage.LanguageStorage;
import com.dalrevex.sdk.ucenter.UserCenter;
import com.dalrevex.sdk.ucenter.UserCenterApi;
import com.dalrevex.sdk.ucenter.widget.UnionPrivacyPolicyDialog;
import com.dalrevex.sdk.ucenter.widget.UnionUpdateAppDialog;
import com.dalrevex.sdk.views.ViewManager;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements both SDKApi and UserCenterApi on one instance, so isInit and the locker below are
 * shared by both sets of calls; defaultLogin, used by signIn, is inherited.
 */
public class SDKBase extends QuickLogin implements SDKApi, UserCenterApi {

    /**
     * False from the start of each initSDK call until initCallback first reports success in that
     * run. signIn refuses to work while it is false, and getSdkInfo returns it as sdk_init_status
     * "1" or "0".
     */
    private boolean isInit;

    /**
     * The lifecycle listener the last initSDK registered; a repeated initSDK replaces it.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    /**
     * Shared by every gated method, each of which passes its own string key to allowClick. When
     * allowClick refuses, the method returns at once and invokes no callback, so the caller hears
     * nothing for that attempt.
     */
    protected final ClickLocker locker = new ClickLocker(800L);

    /**
     * @param application 初始化 application
     * @apiNote 初始化SDK
     * 在此方法中初始化 SDK 核心组件，为后续调用相关功能做准备
     */
    @Override
    public void initSDK(Application application, final Activity activity, final Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - initSDK");
        // isInit is cleared before anything else, so after a repeated initSDK signIn is refused
        // again until this run reports a fresh success.
        isInit = false;

        final LifecycleCallback lifecycleCallback = LifecycleCallback.CREATE;

        // The same callback goes to plugin init, EU storage init and TopOn init, and the catch
        // below also uses it, so it may be invoked more than once. The isInit guard passes only
        // the first onSuccess on to the caller. onFailure and onError are forwarded each time they
        // arrive.
        final DispatcherCallback<JsonObject> initCallback = new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject data) {
                if (isInit) {
                    return;
                }
                isInit = true;
                Logger.print("SDKBase - onSuccess", isInit);
                DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
            }

            @Override
            public void onFailure(int code, String msg) {
                DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
            }

            @Override
            public void onError(Exception e) {
                DispatcherManager.getInstance().onError(dispatcher, e);
            }
        };

        // An exception from any step below, including the SDK version check, stops the setup at
        // that step; the later steps do not run. The catch reports it through initCallback as code
        // -1 with the exception message appended.
        try {
            //初始化调试模式
            Logger.setDebugModel(MetaData.getInstance(activity).isSandbox());
            Logger.print("Method - initSDK", "com.dalrevex.sdk.core", "4.0.11");
            Logger.print("Method - initSDK", "SDK Version", getSdkVersion());
            // From Android P on, WebView will not share one data directory between processes. A
            // process whose name differs from the package name therefore gets its own suffix, and
            // this has to happen before that process first uses a WebView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String webViewProcessName = Application.getProcessName();
                String packageName = application.getPackageName();
                if (!packageName.equals(webViewProcessName)) {
                    WebView.setDataDirectorySuffix(webViewProcessName);
                }
            }
            // getSdkVersion returns an empty string in this class, so a subclass must override it
            // with a real version or init fails here through the catch. The check comes after the
            // WebView suffix is set but before any SDK component is touched.
            if (getSdkVersion().equals("")){
                throw new IllegalArgumentException("SDK version is not set");
            }
            // lifecycleCallback receives the launching activity and the application before the
            // listener below forwards any event to it. The login-success hook later falls back to
            // its application context when the activity is absent.
            lifecycleCallback.init(activity, application);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Each call to initSDK unregisters the listener of the call before, so every
                // lifecycle event is forwarded once.
                if (activityLifecycleCallbacks != null) {
                    application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
                }
                // Each activity event goes to lifecycleCallback and to the plugins that need it:
                // Play Games on create and destroy, Adjust on resume and pause, LogManager on
                // resume and stop. Start and save-state reach only lifecycleCallback, and pause
                // reaches only Adjust.
                application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        lifecycleCallback.onActivityCreated(activity, savedInstanceState);
                        PluginPlayGames.getInstance().onCreate(activity);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        lifecycleCallback.onActivityStarted(activity);
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        lifecycleCallback.onActivityResumed(activity);
                        PluginAdjust.getInstance().onResume(activity);
                        LogManager.getInstance().onResume(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        PluginAdjust.getInstance().onPause(activity);
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        lifecycleCallback.onActivityStopped(activity);
                        LogManager.getInstance().onStop(activity);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        lifecycleCallback.onActivitySaveInstanceState(activity, outState);
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        lifecycleCallback.onActivityDestroyed(activity);
                        PluginPlayGames.getInstance().onDestroy(activity);
                    }
                });
            }

            //初始化设备信息
            String sdkVersion = getSdkVersion();
            // Device and UnionHttpApi get the application context, while config, events and
            // plugins get the launching activity. Each later step in this block uses components
            // set up by an earlier one, so the order should be kept when adding steps.
            Device.init(application.getApplicationContext(), sdkVersion);

            //初始化网络
            UnionHttpApi.init(application.getApplicationContext());

            //获取配置
            ConfigStorage.initCfg(activity);


            //初始化事件
            if (SDKEventManager.getInstance().newTrackEventEnable())
                SDKEventManager.getInstance().init(activity);

            //初始化数据库
            UserCenter.getLocalDatabase(application.getApplicationContext());

            //setEfunDeviceId
            if (MetaData.getInstance(activity).isWamGb()) {
                Device.setEfunDeviceId();
            }

            //初始化第三方插件
            PluginManager.getInstance().initPluginWithoutTopOn(activity, initCallback);

            //预加载
            PluginManager.getInstance().preLoad(application);

            //上报安装信息
            LogManager.getInstance().uploadInstalls(activity, new InstallLog(application.getApplicationContext()));

            //登录成功后关联第三方 ID
            AuthManager.setLoginSuccessDispatcher(new AuthDispatcherSuccess<UnionUser>() {
                // After any login succeeds, the three-argument callback links the third-party
                // openId to the SDK user id through PluginManager. It uses the launching
                // activity's application context, or lifecycleCallback's context if the activity
                // is null; if both are null, nothing is linked.
                @Override
                public void onSuccess(String type, String openId, UnionUser data) {
                    Logger.print("Method - setLoginSuccessDispatcher onSuccess", "onSuccess url: " + type + " _ " + openId + " -- " + data);
                    //noinspection ConstantConditions
                    if (activity != null) {
                        PluginManager.getInstance().relationThirdId(activity.getApplicationContext(), openId, data.getUserId());
                    } else if (lifecycleCallback.getApplicationContext() != null) {
                        PluginManager.getInstance().relationThirdId(lifecycleCallback.getApplicationContext(), openId, data.getUserId());
                    }
                }

                // The two-argument variant only logs the URL and user.
                @Override
                public void onSuccess(String url, UnionUser data) {
                    Logger.print("Method - setLoginSuccessDispatcher onSuccess", "onSuccess: " + url + " _ " + data);
                }
            });

            // EU 区域初始化
            String euType = MetaData.getInstance(activity).getValue("UNION_EU_TYPE");
            // Only the exact metadata value "1" takes the EU path, where EUStorage.init gets
            // initCallback. Any other value, or none, grants ad and analytics storage at once,
            // then calls updateUploadInstalls with a fresh InstallLog and starts TopOn, in that
            // order, so both grants are set before those calls run.
            if (!TextUtils.isEmpty(euType) && TextUtils.equals(euType, "1")) {
                EUStorage.init(application, activity, initCallback);
            } else {
                Device.setIsGrantedAdStorage(true);
                Device.setIsGrantedAnalyticsStorage(true);
                LogManager.getInstance().updateUploadInstalls(application, new InstallLog(application));
                PluginTopOn.getInstance().initApplication(activity.getApplication(), activity, initCallback);
            }

            //Check update
            UnionHttpApi.updateApp(application, new UpdateVersion(Device.get(11)), new DispatcherSuccess<UnionVersion>() {
                        // The update dialog is shown on the launching activity only when
                        // updateType is 1 or 2; any other value, or a null response, shows
                        // nothing.
                        @Override
                        public void onSuccess(String msg, UnionVersion resp) {
                            if (resp != null && (resp.updateType == 1 || resp.updateType == 2)) {
                                new UnionUpdateAppDialog(activity, resp).show();
                            }
                        }
                    },
                    new TypeToken<Resp<UnionVersion>>() {
                    });

            // 清空诊断缓存
            NetDiagStorage.getInstance(activity).clear();

            // 延迟一秒初始化网络诊断
            new Handler().postDelayed(new Runnable() {
                // Network diagnosis starts one second after init, once the diagnosis cache has
                // been cleared above. new Handler() binds to the calling thread's Looper, so
                // initSDK must run on a thread with a Looper; without one the constructor throws
                // and the catch reports failure after every earlier step has run.
                @Override
                public void run() {
                    NetDiag.getInstance().initNetDiagnosis(activity);
                }
            }, 1000);

        } catch (Exception e) {
            // Because the failure goes through initCallback, isInit stays false and signIn keeps
            // refusing until a later success arrives.
            DispatcherManager.getInstance().onFailure(initCallback, -1, "初始化失败: " + e.getMessage());
        }
    }

    @Override
    public String getSdkVersion() {
        // Subclasses supply the real version. getSdkInfo reports this same value for sdk_version,
        // and initSDK rejects it while it is empty.
        return "";
    }

    @Override
    public void onStart(Activity activity) {
        // The host-activity callbacks from onStart through onNewIntent only log and pass the call
        // to ChannelManager. They are separate from the ActivityLifecycleCallbacks that initSDK
        // registers, which reach the plugins and LogManager instead.
        Logger.print("Method - onStart");
        ChannelManager.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Logger.print("Method - onResume");
        ChannelManager.getInstance().onResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Logger.print("Method - onRestart");
        ChannelManager.getInstance().onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Logger.print("Method - onPause");
        ChannelManager.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Logger.print("Method - onStop");
        ChannelManager.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Logger.print("Method - onDestroy");
        ChannelManager.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Logger.print("Method - onNewIntent");
        ChannelManager.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        //第三方插件透传
        Logger.print("Method - onActivityResult");
        // The result goes to PluginManager, then to the WebView dialogs, then to ChannelManager,
        // each with the same request and result codes. None of them can keep the others from
        // seeing it, so each handler must ignore request codes that are not its own.
        PluginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        WebViewDialogManager.getInstance().onActivityResult(requestCode, resultCode, data);
        ChannelManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        Logger.print("Method - onKeyDown");
        // Whether the key is consumed is decided by ChannelManager alone; this method adds no
        // handling of its own.
        return ChannelManager.getInstance().onKeyDown(activity, keyCode, event);
    }

    @Override
    public void setUnionListener(UnionListener listener) {
        Logger.print("Method - setUnionListener");
        // The listener is handed to DispatcherManager, the same object that relays every result
        // this class delivers to callers.
        DispatcherManager.getInstance().setUnionListener(listener);
    }

    @Override
    public void getProductIdDetails(Activity activity, List<String> products, final Dispatcher<Map<String, UnionSku>> dispatcher) {
        Logger.print("Method - getProductIdDetails");

        // Always fails with -100 here. The disableLoading flag in the overload below does not change
        // that.
        DispatcherManager.getInstance().onFailure(dispatcher, -100, "getProductIdDetails is not support yet");
    }

    @Override
    public void getProductIdDetails(Activity activity, List<String> products, boolean disableLoading, Dispatcher<Map<String, UnionSku>> dispatcher) {
        Logger.print("Method - getProductIdDetails");
        DispatcherManager.getInstance().onFailure(dispatcher, -100, "getProductIdDetails is not support yet");
    }

    @Override
    public void signIn(final Activity activity, final Dispatcher<UnionUser> iDispatcherCallback) {
        // This is the only method that refuses to work while isInit is false. It reports code -1
        // and returns before the click lock is checked, so early calls do not mark the signIn key.
        Logger.print("Method - signIn", isInit);
        if (!isInit) {
            DispatcherManager.getInstance().onFailure(iDispatcherCallback, -1, "请在SDK初始化回调成功后再调用此接口");
            return;
        }
        if (locker.allowClick("signIn")) {
            //sdk_login_start
            SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_start");

            //AuthManager.accessTokenIsExist(activity) 判断是否登陆过
            if (AuthManager.accessTokenIsExist(activity)) {

                // With a stored access token, the SDK first tries a token sign-in. If the returned
                // user has isCreate set, a register event is tracked before the caller is told.
                // sdk_login_success is tracked only after the caller's callback returns.
                DispatcherCallback<UnionUser> dispatcherCallback = new DispatcherCallback<UnionUser>() {
                    @Override
                    public void onSuccess(String msg, UnionUser resp) {
                        if (resp.isCreate()) {
                            SDKTrackManager.getInstance().trackRegisterEvent(activity);
                        }
                        DispatcherManager.getInstance().onSuccess(iDispatcherCallback, msg, resp);
                        SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_success");
                    }

                    @Override
                    public void onFailure(int code, final String msg) {
                        // On failure, the latest login type is read from the file cache; the
                        // third-party, GID and account logins write it on success.
                        String loginType = Cache.getInstance().getFileCache(activity.getApplicationContext()).readString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);
                        Logger.print("Method - onFailure", loginType);

                        // Code 101 with a cached visitor login falls back to defaultLogin, which
                        // receives the caller's dispatcher. The caller then sees only the outcome
                        // of that second attempt, and no sdk_login_failure is tracked. Any other
                        // code, or another login type, is tracked and forwarded.
                        if (code == 101 && TextUtils.equals(loginType, UnionConstants.LOGIN_TYPE_VISITOR)) {
                            defaultLogin(activity, iDispatcherCallback);
                        } else {
                            SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_failure");
                            DispatcherManager.getInstance().onFailure(iDispatcherCallback, code, msg);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_error");
                        DispatcherManager.getInstance().onError(iDispatcherCallback, e);
                    }
                };

                UnionHttpApi.signInWithAccessToken(activity, new DispatcherWithLoading<>(activity, dispatcherCallback), new TypeToken<Resp<UnionUser>>() {
                });
            } else {
                // With no stored token, the inherited defaultLogin handles the whole login with
                // the caller's dispatcher.
                defaultLogin(activity, iDispatcherCallback);
            }
        }
    }

    @Override
    public void signInWithThird(final Activity activity, final String type, final Dispatcher<UnionUser> iDispatcherCallback) {
        Logger.print("Method - signInWithThird");
        // Only the four exact type strings pass this check. Any other value shows a toast and
        // returns without calling the dispatcher, so a caller waiting on it gets no result.
        if (!type.equals("facebook") && !type.equals("google") && !type.equals("pgs") && !type.equals("vk")) {
            Toaster.show(activity, type + " Login is not support yet");
            return;
        }
        if (locker.allowClick("signInWithThird")) {
            // On success, the type is written as the latest login type before the caller is
            // notified. getSdkInfo's latest_login_type reads that value, and so does the visitor
            // fallback in signIn.
            final DispatcherCallback<UnionUser> dispatcherCallback = new DispatcherCallback<UnionUser>() {
                @Override
                public void onSuccess(String msg, UnionUser resp) {
                    //write cache
                    Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, type);
                    DispatcherManager.getInstance().onSuccess(iDispatcherCallback, msg, resp);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DispatcherManager.getInstance().onFailure(iDispatcherCallback, code, msg);
                }

                @Override
                public void onError(Exception e) {
                    DispatcherManager.getInstance().onError(iDispatcherCallback, e);
                }
            };

            DispatcherSuccess<JsonObject> dispatcherSuccess = new DispatcherSuccess<JsonObject>() {
                @Override
                public void onSuccess(String msg, JsonObject obj) {
                    // The plugin login returns a JsonObject whose fields depend on the type: pgs
                    // supplies code, vk supplies openId, and the other two supply openId and
                    // openUserInfo. pgs and vk are sent to the bind-third sign-in with a small
                    // JSON string built by concatenation; the others go to the plain third-party
                    // sign-in.
                    Log.e("TAG", "onSuccess: " + obj);
                    if (TextUtils.equals("pgs", type)) {
                        String code = obj.get("code").getAsString();
                        LoginWithBindThird request = new LoginWithBindThird(type, "{\"code\":\"" + code + "\"}");
                        UnionHttpApi.signInWithBindThird(activity, request, new DispatcherWithLoading<>(activity, dispatcherCallback), new TypeToken<Resp<UnionUser>>() {
                        });
                    } else if (TextUtils.equals("vk", type)) {
                        String openId = obj.get("openId").getAsString();

                        LoginWithBindThird request = new LoginWithBindThird(type, "{\"open_id\":\"" + openId + "\"}");
                        UnionHttpApi.signInWithBindThird(activity, request, new DispatcherWithLoading<>(activity, dispatcherCallback), new TypeToken<Resp<UnionUser>>() {
                        });
                    } else {
                        String openId = obj.get("openId").getAsString();
                        String openUserInfo = obj.get("openUserInfo").getAsString();

                        SignInWithThird request = new SignInWithThird(type, openId, openUserInfo);
                        UnionHttpApi.signInWithThird(activity, request, new DispatcherWithLoading<>(activity, dispatcherCallback), new TypeToken<Resp<UnionUser>>() {
                        });
                    }
                }
            };

            // Anything not matched here falls to Play Games, which is reached only by pgs because
            // the guard above has already rejected all other strings.
            if ("facebook".equals(type)) {
                PluginFacebook.getInstance().login(activity, dispatcherSuccess);
            } else if ("google".equals(type)) {
                PluginFirebase.getInstance().login(activity, dispatcherSuccess);
            } else if ("vk".equals(type)) {
                PluginVK.getInstance().login(activity, dispatcherSuccess);
            } else {
                PluginPlayGames.getInstance().login(activity, dispatcherSuccess);
            }
        }
    }

    @Override
    public void signInWithGID(final Activity activity, final Dispatcher<UnionUser> dispatcher) {
        Logger.print("Method - signInWithGID");
        // Opens the user-center login UI. On success, the GID login type is cached before the
        // caller is notified; failures and errors are relayed unchanged.
        if (locker.allowClick("signInWithGID"))
            UserCenter.launchLoginUserCenterUI(activity, new DispatcherCallback<UnionUser>() {
                @Override
                public void onSuccess(String msg, UnionUser data) {
                    //write cache
                    Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, UnionConstants.LOGIN_TYPE_GID);
                    DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
                }

                @Override
                public void onError(Exception e) {
                    DispatcherManager.getInstance().onError(dispatcher, e);
                }
            });
    }

    @Override
    public void signInWithAccount(final Activity activity, final String userName, final String password, final Dispatcher<UnionUser> dispatcher) {
        Logger.print("Method - signInWithAccount");
        // An empty user name or password shows a toast and returns with no callback before
        // allowClick is consulted, so a rejected call leaves the lock untouched.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            Toaster.show(activity, "username or password is empty");
            return;
        }
        if (locker.allowClick("signInWithAccount")) {
            final DispatcherCallback<UnionUser> dispatcherCallback = new DispatcherCallback<UnionUser>() {
                @Override
                public void onSuccess(String msg, UnionUser resp) {
                    //write cache
                    Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, UnionConstants.LOGIN_TYPE_ACCOUNT);
                    DispatcherManager.getInstance().onSuccess(dispatcher, msg, resp);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
                }

                @Override
                public void onError(Exception e) {
                    DispatcherManager.getInstance().onError(dispatcher, e);
                }
            };

            SignInWithAccount request = new SignInWithAccount(userName, password);

            UnionHttpApi.loginByUsernameAndPwd(activity, request, new DispatcherWithLoading<>(activity, dispatcherCallback), new TypeToken<Resp<UnionUser>>() {
            });
        }
    }

    @Override
    public void logout(Activity activity, Dispatcher<None> iDispatcherCallback) {
        Logger.print("Method - logout");
        // The caller's dispatcher goes straight into the loading wrapper with no extra handling.
        // frozenAccount, by contrast, wraps the same logout to show a toast on success.
        if (locker.allowClick("logout")) {
            UnionHttpApi.logout(activity, new DispatcherWithLoading<>(activity, iDispatcherCallback), new TypeToken<Resp<None>>() {
            });
        }
    }

    @Override
    public void bindWithThird(final Activity activity, final String type, final Dispatcher<UnionUser> iDispatcherCallback) {
        Logger.print("Method - bindWithThird");
        if (!type.equals("facebook") && !type.equals("google") && !type.equals("pgs") && !type.equals("vk")) {
            Toaster.show(activity, type + " Binding is not support yet");
            return;
        }
        if (locker.allowClick("bindWithThird")) {
            // Binding uses the same plugin logins as signInWithThird but builds a different
            // request per type. pgs passes two empty strings before the code, vk passes openId to
            // a ThirdSignInRequest, and the others pass openId and openUserInfo. All go to
            // onlyBindThird with the caller's dispatcher, so no login type is cached.
            DispatcherSuccess<JsonObject> dispatcherSuccess = new DispatcherSuccess<JsonObject>() {
                @Override
                public void onSuccess(String msg, JsonObject obj) {
                    if (TextUtils.equals("pgs", type)) {
                        String code = obj.get("code").getAsString();
                        OnlyBindThird request = new OnlyBindThird(type, "", "", code);
                        UnionHttpApi.onlyBindThird(activity, request, new DispatcherWithLoading<>(activity, iDispatcherCallback), new TypeToken<Resp<UnionUser>>() {
                        });
                    } else if (TextUtils.equals("vk", type)) {
                        String accessToken = obj.get("openId").getAsString();

                        ThirdSignInRequest request = new ThirdSignInRequest(type, accessToken);
                        UnionHttpApi.onlyBindThird(activity, request, new DispatcherWithLoading<>(activity, iDispatcherCallback), new TypeToken<Resp<UnionUser>>() {
                        });
                    } else {
                        String openId = obj.get("openId").getAsString();
                        String openUserInfo = obj.get("openUserInfo").getAsString();
                        OnlyBindThird request = new OnlyBindThird(type, openId, openUserInfo);
                        UnionHttpApi.onlyBindThird(activity, request, new DispatcherWithLoading<>(activity, iDispatcherCallback), new TypeToken<Resp<UnionUser>>() {
                        });
                    }
                }
            };

            if ("facebook".equals(type)) {
                PluginFacebook.getInstance().login(activity, dispatcherSuccess);
            } else if ("google".equals(type)) {
                PluginFirebase.getInstance().login(activity, dispatcherSuccess);
            } else if ("vk".equals(type)) {
                PluginVK.getInstance().login(activity, dispatcherSuccess);
            } else {
                PluginPlayGames.getInstance().login(activity, dispatcherSuccess);
            }
        }
    }

    @Override
    public void bindWithAccount(Activity activity, String userName, String password, String captcha, final Dispatcher<UnionUser> dispatcher) {
        Logger.print("Method - bindWithAccount");
        // All three fields must be non-empty; otherwise a toast is shown and neither a request nor
        // a callback follows.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(captcha)) {
            Toaster.show(activity, "username or password or captcha is empty");
            return;
        }
        if (locker.allowClick("bindWithAccount")) {
            BindWithAccount request = new BindWithAccount(userName, password, captcha);

            UnionHttpApi.bindWithUsernameAndPwd(activity, request, new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<UnionUser>>() {
            });
        }
    }

    @Override
    public void sendGuardCode(Activity activity, String email, Dispatcher<None> iDispatcherCallback) {
        Logger.print("Method - sendGuardCode");
        if (TextUtils.isEmpty(email)) {
            Toaster.show(activity, "Email is empty");
            return;
        }
        if (locker.allowClick("sendGuardCode")) {
            // Each request carries the fixed purpose string "bind_email" together with the given
            // address.
            SendGuardCode request = new SendGuardCode(email, "bind_email");

            UnionHttpApi.sendCaptchaToEmail(activity, request, new DispatcherWithLoading<>(activity, iDispatcherCallback), new TypeToken<Resp<None>>() {
            });
        }
    }

    @Override
    public void forgotPassword(Activity activity, String userName, String newPassword, String emailCode, final Dispatcher<None> iDispatcherCallback) {
        Logger.print("Method - forgotPassword");
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(emailCode)) {
            Toaster.show(activity, "username or password or captcha is empty");
            return;
        }
        if (locker.allowClick("forgotPassword")) {
            UnionHttpApi.forgotPassword(activity, new ForgotPassword(userName, newPassword, emailCode), new DispatcherWithLoading<>(activity, iDispatcherCallback), new TypeToken<Resp<None>>() {
            });
        }
    }

    @Override
    public void changePassword(Activity activity, String oldPassword, String newPassword, final Dispatcher<None> iDispatcherCallback) {
        Logger.print("Method - changePassword");
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            Toaster.show(activity, "password or newPassword is empty");
            return;
        }
        // Identical old and new passwords report success with a new None right away, with no
        // request and before the click lock. The old password is not checked against the server in
        // that case.
        if (oldPassword.equals(newPassword)) {
            DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "Successfully", new None());
            return;
        }
        if (locker.allowClick("changePassword")) {
            UnionHttpApi.changePassword(activity, new ChangePassword(oldPassword, newPassword), new DispatcherWithLoading<>(activity, iDispatcherCallback), new TypeToken<Resp<None>>() {
            });
        }
    }

    @Override
    public void purchase(final Activity activity, final UnionPay unionPResult, final Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - purchase");
        // All purchase routes run inside one allowClick("purchase") slot. An empty or unrecognised
        // UNION_PACKAGE_TYPE goes straight to purchaseFallback, "1" asks the server through
        // checkPst first, and "2" goes to c.
        if (locker.allowClick("purchase")) {
            // 打包模式标志： 1--正常支付 ；2--走订单
            String package_type = MetaData.getInstance(activity).getValue("UNION_PACKAGE_TYPE");
            if (TextUtils.isEmpty(package_type)) {
                purchaseFallback(activity, unionPResult, dispatcher);
            } else if (TextUtils.equals(package_type, "1")) {
                //正常模式
                if (unionPResult == null) {
                    // Only this route checks for a null order; on null it shows a toast and
                    // returns with no callback.
                    Toaster.show(activity, "unionPResult is null,please try it again.");
                    return;
                }

                // Loading is shown on the UI thread before checkPst and dismissed on the UI thread
                // in each of the three outcomes, so it closes whether the server answers, fails or
                // errors.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewManager.showLoading(activity);
                    }
                });

                UnionHttpApi.checkPst(activity, new CheckPstRequest(unionPResult.getSkuId(), unionPResult.getAmount(), unionPResult.getCurrency(),
                                unionPResult.getServerId(), unionPResult.getServerName(), unionPResult.getRoleId(), unionPResult.getRoleName()),
                        new DispatcherCallback<PstResult>() {
                            @Override
                            public void onSuccess(String msg, PstResult resp) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewManager.dismissLoading();
                                    }
                                });

                                // psts picks the path: "2" opens b's web recharge page, "3" goes
                                // to pstHelper with the server result, and null, empty or any
                                // other value falls back. Failures and errors also fall back, so
                                // every checkPst outcome leads to some purchase path.
                                if (resp == null || TextUtils.isEmpty(resp.psts)) {
                                    purchaseFallback(activity, unionPResult, dispatcher);
                                } else {
                                    switch (resp.psts) {
                                        case "2": {
                                            b(activity, unionPResult, dispatcher);
                                            break;
                                        }
                                        case "3": {
                                            pstHelper(activity, unionPResult, resp, dispatcher);
                                            break;
                                        }
                                        default:
                                            purchaseFallback(activity, unionPResult, dispatcher);
                                            break;
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewManager.dismissLoading();
                                    }
                                });
                                purchaseFallback(activity, unionPResult, dispatcher);
                            }

                            @Override
                            public void onError(Exception e) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewManager.dismissLoading();
                                    }
                                });
                                purchaseFallback(activity, unionPResult, dispatcher);
                            }
                        },
                        new TypeToken<Resp<PstResult>>() {
                        });

            } else if (TextUtils.equals(package_type, "2")) {
                //订单模式
                c(activity, unionPResult, dispatcher);
            } else {
                purchaseFallback(activity, unionPResult, dispatcher);
            }
        }
    }

    @Deprecated
    @Override
    public void preRegister(Activity activity, UnionRole role, final Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - preRegister");
        // Forwards to getPreOrderReward, whose body here only logs, so in this class neither
        // method calls the dispatcher.
        getPreOrderReward(activity, role, dispatcher);
    }

    @Override
    public void getPreOrderReward(Activity activity, UnionRole role, final Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - getPreOrderReward");
    }

    @Override
    public void getCsUnReadStatus(Activity activity, final Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - getCsUnReadStatus");
        // The lock key matches the method name, and the request goes through the loading wrapper,
        // as in the announcement calls below.
        if (locker.allowClick("getCsUnReadStatus"))
            UnionHttpApi.getUnReadStatus(activity, new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<JsonObject>>() {
            });
    }

    @Override
    public void startCustomService(Activity activity, UnionRole role) {
        Logger.print("Method - startCustomService");
        // The role is persisted before any check, so it is saved even when the call then stops
        // because config is missing, the customer-service URL is empty or no user is logged in.
        // Each stop shows a toast and does nothing else.
        AuthManager.persistedUnionRole(activity, role);
        if (ConfigStorage.getCfg() == null) {
            Toaster.show(activity, "Sorry, please close the game and open it again");
            return;
        }
        if (TextUtils.isEmpty(ConfigStorage.getCfg().getCsUrl())) {
            Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
            return;
        }

        if (AuthManager.currentLoginUser(activity) == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }

        // The click lock is checked only after all three checks pass, so refused calls never mark
        // this key.
        if (locker.allowClick("startCustomService"))
            WebViewDialogManager.getInstance().openCs(activity);
    }

    @Override
    public void share(Activity activity, String shareChannel, SharePicture sharePicture, final Dispatcher<None> dispatcher) {
        Logger.print("Method - share");
        if (locker.allowClick("share"))
            PluginManager.getInstance().share(activity, shareChannel, sharePicture, dispatcher);
    }

    @Override
    public void getAnnouncement(Activity activity, Dispatcher<JsonObject> iDispatcherCallback) {
        Logger.print("Method - getAnnouncement");
        if (locker.allowClick("getAnnouncement"))
            UnionHttpApi.getAnnouncement(activity, new DispatcherWithLoading<>(activity, iDispatcherCallback), new TypeToken<Resp<JsonObject>>() {
            });
    }

    @Override
    public void getAnnouncementList(Activity activity, String serverId, int index, int pageSize, final Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - getAnnouncementList");
        // GetAnnouncementList takes pageSize before index, the reverse of this method's parameter
        // order.
        if (locker.allowClick("getAnnouncementList"))
            UnionHttpApi.getAnnouncementList(activity, new GetAnnouncementList(serverId, pageSize, index), new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<JsonObject>>() {
            });
    }

    @Override
    public void getAnnouncementDetail(Activity activity, String serverId, int id, final Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - getAnnouncementDetail");
        if (locker.allowClick("getAnnouncementDetail"))
            UnionHttpApi.getAnnouncementDetail(activity, new GetAnnouncementDetail(serverId, id), new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<JsonObject>>() {
            });
    }

    @Override
    public void setCloudCustomData(Activity activity, String cloudCustomData, final Dispatcher<None> iDispatcherCallback) {
        Logger.print("Method - setCloudCustomData");
        // Empty data returns silently, with no toast and no callback. The dispatcher is then
        // passed to UnionHttpApi directly, without the loading wrapper.
        if (TextUtils.isEmpty(cloudCustomData)) return;
        if (locker.allowClick("setCloudCustomData"))
            UnionHttpApi.setCloudCustomData(activity, new SetCloudCustomData(cloudCustomData), iDispatcherCallback, new TypeToken<Resp<None>>() {
            });
    }

    @Override
    public void setLanguage(Activity activity, String lang) {
        Logger.print("Method - setLanguage");
        // Only the presence of an underscore is checked, so "en_US" is stored while "en" is
        // rejected with a toast; the parts on either side are not validated.
        if (TextUtils.isEmpty(lang) || !lang.contains("_")) {
            Toaster.show(activity, "Language format is invalid");
            return;
        }
        LanguageStorage.setGameLanguage(activity, lang);
    }

    @Override
    public String getLanguage(Activity activity) {
        Logger.print("Method - getLanguage");
        return LanguageStorage.getGameLanguage(activity);
    }

    @Override
    public void trackRole(Activity activity, UnionRole role, HashMap<String, String> map) {
        Logger.print("Method - trackRole");
        // The role goes to LogManager and the persisted store. A "call" status is logged before
        // the upload, and "failure" or "error" after it when the upload does not succeed; a
        // successful upload only writes to the Android log.
        LogManager.getInstance().setRole(role);

        // Tracking errors are caught and only logged, so they cannot stop the persisting and
        // upload that follow.
        try {
            HashMap<String, Object> param = new HashMap<>();
            param.put("request_status", "call");
            SDKTrackManager.getInstance().trackParamOnlyLog(activity.getApplicationContext(), "sdk_track_role", param);
        } catch (Exception e) {
            Log.i("TAG", "Catch trackRole Exception");
        }

        AuthManager.persistedUnionRole(activity, role);
        //game ui_version 处理
        String uiVersion = "";
        // Only a non-empty UI_VERSION entry is used; other entries are ignored. For example, the
        // map {"UI_VERSION":"2","x":"y"} uploads "2", while a missing or empty UI_VERSION uploads
        // an empty string.
        if (map != null && map.size() > 0) {
            for (String key : map.keySet()) {
                if (key.equals("UI_VERSION") && !TextUtils.isEmpty(map.get(key))) {
                    uiVersion = map.get(key);
                }
            }
        }

        UploadRoleInfo roleInfo = new UploadRoleInfo(
                role.getServerId(),
                role.getServerName(),
                role.getRoleId(),
                role.getRoleName(),
                uiVersion
        );
        UnionHttpApi.uploadRoleInfo(activity, roleInfo, new DispatcherCallback<None>() {

            @Override
            public void onSuccess(String msg, None resp) {
                Log.i("UnionSDK", "Game Role success");
            }

            @Override
            public void onFailure(int code, String msg) {
                try {
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("request_status", "failure");
                    SDKTrackManager.getInstance().trackParamOnlyLog(activity.getApplicationContext(), "sdk_track_role", param);
                } catch (Exception e) {
                    Log.i("TAG", "Catch trackRole Exception");
                }
            }

            @Override
            public void onError(Exception e) {
                try {
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("request_status", "error");
                    SDKTrackManager.getInstance().trackParamOnlyLog(activity.getApplicationContext(), "sdk_track_role", param);
                } catch (Exception e2) {
                    Log.i("TAG", "Catch trackRole Exception");
                }
            }
        }, new TypeToken<Resp<None>>() {
        });

        // Firebase role linking is called after uploadRoleInfo returns, whichever of its callbacks
        // fires.
        PluginFirebase.getInstance().relationRole(activity);
    }

    @Override
    public void logEvent(Context context, String eventName) {
        Logger.print("Method - logEvent");
        logEvent(context, eventName, null);
    }

    @Override
    public void logEvent(Context context, String eventName, UnionEventParams parameters) {
        Logger.print("Method - logEvent");
        // Names in SDK_EVENT_LIST are reserved for the SDK's own events, so a caller passing one
        // gets a log entry and nothing is tracked. The one-argument overload sends null parameters
        // through this same check.
        if (UnionConstants.SDK_EVENT_LIST.contains(eventName)) {
            Logger.print("Method - logEvent", "传入的是 SDK 默认点位，跳过不上报");
            return;
        }
        SDKTrackManager.getInstance().trackEvent(context, eventName, parameters);
    }

    @Override
    public void logEventOnlySelf(Context context, String eventName) {
        Logger.print("Method - logEventOnlySelf");
        logEventOnlySelf(context, eventName, null);
    }

    @Override
    public void logEventOnlySelf(Context context, String eventName, UnionEventParams parameters) {
        Logger.print("Method - logEventOnlySelf");
        // Applies the same reserved-name check as logEvent before handing the event to the
        // self-only tracker.
        if (UnionConstants.SDK_EVENT_LIST.contains(eventName)) {
            Logger.print("Method - logEvent", "传入的是 SDK 默认点位，跳过不上报");
            return;
        }
        SDKTrackManager.getInstance().logEventOnlySelf(context, eventName, parameters);
    }

    @Override
    public String getDeviceId(Context context) {
        Logger.print("Method - getDeviceId");
        // Returns Device slot 4, the same value getSystemInfo gives for device_id.
        return Device.get(4);
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public String getAdvertisingId(Context context) {
        Logger.print("Method - getAdvertisingId");
        // Starts with Device slot 3, the value getSystemInfo gives for gaid. Only when
        // UNION_PLATFORM equals one fixed platform name, ignoring case, and that value is empty
        // does it switch to slot 8.
        String gaid = Device.get(3);
        String platform = MetaData.getInstance(context).getValue("UNION_PLATFORM");
        if ("huawei".equals(platform.toLowerCase()) && TextUtils.isEmpty(gaid))
            gaid = Device.get(8);
        return gaid;
    }

    @Override
    public String getAndroidId(Context context) {
        Logger.print("Method - getAndroidId");
        // Returns Device slot 2, the same value getSystemInfo gives for android_id.
        return Device.get(2);
    }

    @Override
    public String getPlatform(Context context) {
        Logger.print("Method - getPlatform");
        return MetaData.getInstance(context).getValue("UNION_PLATFORM");
    }

    @Override
    public void startPrivacyPolicy(Activity activity, Dispatcher<String> dispatcher) {
        Logger.print("Method - startPrivacyPolicy");
        // The dispatcher goes to the dialog, so any result the caller gets comes from the dialog.
        new UnionPrivacyPolicyDialog(activity, dispatcher).show();
    }

    @Override
    public void uploadCloudMessageToken(Activity activity, final Dispatcher<None> dispatcher) {

        Logger.print("Method - uploadCloudMessageToken");
        // Requires both a current user and a stored access token; without them, a toast is shown
        // and the dispatcher is not called. The user id is read before the click lock is checked.
        UnionUser user = AuthManager.currentLoginUser(activity);
        if (user == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }

        if (locker.allowClick("uploadCloudMessageToken"))
            PluginManager.getInstance().uploadFirebaseToken(activity.getApplicationContext(), user.getUserId(), dispatcher);
    }

    @Override
    public void subscribe(final Activity activity, UnionPay unionPay, final Dispatcher<JsonObject> dispatcher) {
        // The body only logs, so the dispatcher is not called here.
        Logger.print("Method - subscribe");
    }

    @Override
    public void revokeAccount(final Activity activity, Dispatcher<None> dispatcher) {
        Logger.print("Method - revokeAccount");
        // Uses the same login check as uploadCloudMessageToken; when it passes and the lock
        // allows, the user center runs the revoke flow with the caller's dispatcher.
        UnionUser user = AuthManager.currentLoginUser(activity);
        if (user == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }
        if (locker.allowClick("revokeAccount"))
            UserCenter.launchRevokeAccount(activity, dispatcher);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void openUrl(final Activity activity, String url, UnionRole role) {
        Logger.print("Method - openUrl");
        // As in startCustomService, the role is persisted before the login check, so it is saved
        // even when the call stops there.
        AuthManager.persistedUnionRole(activity, role);
        String newUrl = "";

        UnionUser user = AuthManager.currentLoginUser(activity);
        if (user == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }

        if (locker.allowClick("openUrl")) {
            // 问卷 URI 需拼接参数
            if (!TextUtils.isEmpty(url) && (url.startsWith("http://questionnaire") || url.startsWith("https://questionnaire"))) {
                try {
                    newUrl = url + (url.contains("?") ? "&token=" : "?token=") + AuthManager.currentLoginUser(activity).getSourceToken()
                            + "&user_id=" + user.getUserId()
                            + "&server_id=" + role.getServerId()
                            + "&role_id=" + role.getRoleId()
                            + "&server_name=" + URLEncoder.encode(role.getServerName(), "UTF-8")
                            + "&role_name=" + URLEncoder.encode(role.getRoleName(), "UTF-8")
                            + "&open_source=sdk";
                } catch (Exception e) {
                    // An encoding failure, or a null role or name, shows the exception message as
                    // a toast and opens nothing.
                    Toaster.show(activity, e.getMessage());
                    return;
                }
            } else {
                newUrl = url;
            }
            // 只打印原始地址，不输出 token
            Logger.print("Method - openUrl", url);
            WebViewDialogManager.getInstance().openUrl(activity, newUrl);
        }
    }

    @Override
    public String getSystemInfo(Activity context, String key) {
        Logger.print("Method - getSystemInfo");
        // Each key reads one source: a numbered Device slot, a Build field, the default Locale,
        // the app id from MetaData, or the package name. Unknown keys return an empty string.
        // Locale values follow the current default locale, not the game language stored by
        // setLanguage.
        switch (key) {
            case "gaid": {
                return Device.get(3);
            }
            case "device_id": {
                return Device.get(4);
            }
            case "net_type": {
                return Device.getNetworkType(context);
            }
            case "client_country_code": {
                return Locale.getDefault().getCountry();
            }
            case "client_language": {
                return Locale.getDefault().getLanguage();
            }
            case "android_id": {
                return Device.get(2);
            }
            case "os_type": {
                return Device.get(26);
            }
            case "real_ratio": {
                return Device.get(15);
            }
            case "ram": {
                return Device.get(27);
            }
            case "disk": {
                return Device.get(28);
            }
            case "os_version": {
                return Build.VERSION.RELEASE;
            }
            case "net_op": {
                return Device.get(18);
            }
            case "cpu_model": {
                return Device.get(19);
            }
            case "cpu_hz": {
                return Device.get(21);
            }
            case "cpu_core": {
                return Device.get(20);
            }
            case "cpu_supported_abi": {
                return Device.get(29);
            }
            case "timezone": {
                return Device.getTimeZone();
            }
            case "board_model": {
                return Build.BOARD;
            }
            case "phone_brand": {
                return Build.BRAND;
            }
            case "phone_model": {
                return Build.MODEL;
            }
            case "goat_app_id": {
                return MetaData.getInstance(context).getValue("UNION_APP_ID");
            }
            case "last_open_phone_ts": {
                return Device.get(24);
            }
            case "manufacturer": {
                return Build.MANUFACTURER;
            }
            case "package_name": {
                return context.getPackageName();
            }
            case "app_set_id": {
                return Device.get(30);
            }
            default:
                return "";
        }
    }

    @Override
    public String getSdkInfo(Activity context, String key) {
        Logger.print("Method - getSdkInfo");
        String result;
        // When no config is loaded, config-backed keys fall back: review_status to "0", and
        // privacy_url and terms_url to an empty string. open_status and sdk_init_status are
        // returned as "1" or "0", and unknown keys as an empty string.
        switch (key) {
            case "open_status": {
                result = getWebOpenStatus(context) ? "1" : "0";
                break;
            }
            case "platform": {
                result = MetaData.getInstance(context).getValue("UNION_PLATFORM");
                break;
            }
            case "sdk_version": {
                result = getSdkVersion();
                break;
            }
            case "sdk_init_status": {
                result = isInit ? "1" : "0";
                break;
            }
            case "domain": {
                result = getDomain(context);
                break;
            }
            case "language": {
                result = getLanguage(context);
                break;
            }
            case "review_status": {
                if (ConfigStorage.getCfg() != null) {
                    result = String.valueOf(ConfigStorage.getCfg().getReviewStatus());
                } else {
                    result = "0";
                }
                break;
            }
            case "privacy_url": {
                if (ConfigStorage.getCfg() != null) {
                    result = ConfigStorage.getCfg().getPrivacyAgreementUrl();
                } else {
                    result = "";
                }
                break;
            }
            case "terms_url": {
                if (ConfigStorage.getCfg() != null) {
                    result = ConfigStorage.getCfg().getTeamOfServiceUrl();
                } else {
                    result = "";
                }
                break;
            }
            case "latest_login_type": {
                String latestLoginType = Cache.getInstance().getFileCache(context.getApplicationContext()).readString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE);
                // A cached visitor login is reported as a platform-specific login type when the
                // platform equals one of three exact, case-sensitive names. The tests run one
                // after another, but at most one can match. Any other cached type, or null, is
                // returned as read.
                if (TextUtils.equals(latestLoginType, UnionConstants.LOGIN_TYPE_VISITOR)) {
                    if (TextUtils.equals(getPlatform(context), "Huawei"))
                        latestLoginType = UnionConstants.LOGIN_TYPE_HUAWEI;
                    if (TextUtils.equals(getPlatform(context), "honor"))
                        latestLoginType = UnionConstants.LOGIN_TYPE_HONOR;
                    if (TextUtils.equals(getPlatform(context), "yuanyou"))
                        latestLoginType = UnionConstants.LOGIN_TYPE_YUAN_YOU;
                }
                result = latestLoginType;
                break;
            }
            default:
                result = "";
                break;
        }
        return result;
    }

    private String getDomain(Context context) {
        Logger.print("Method - getDomain");
        String[] apiUrls = Resource.getStringArrayValue(context, "api_url");
        String baseURL = Resource.getStringValue(context, "union_base_url").replace("https://%1$s.", "").replace("%2$s", "");
        String result = baseURL;
        if (apiUrls != null && apiUrls.length > 0) {
            if (!TextUtils.isEmpty(apiUrls[0])) {
                result = apiUrls[0];
            }
        }
        return result;
    }

    @Override
    public boolean getWebOpenStatus(Activity context) {
        Logger.print("Method - getWebOpenStatus");
        // Returns false when no config is loaded and otherwise the config's isCanRecharge, which
        // pageHelper also requires before it opens its page.
        return ConfigStorage.getCfg() != null && ConfigStorage.getCfg().isCanRecharge();
    }

    @Override
    public void a(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> dispatcher) {
        // In this class, a only logs and does not call its dispatcher.
        Logger.print("Method - a");
    }

    /**
     * Used as the fallback by purchase and pstHelper. It calls this object's a with a wrapper that
     * relays success data to the caller's dispatcher.
     */
    private void purchaseFallback(final Activity activity, final UnionPay unionPResult, final Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - doA");
        SDKBase.this.a(activity, unionPResult, new DispatcherSuccess<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject data) {
                DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
            }
        });
    }

    @Override
    public void b(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - b");

        // The lock key here is "b", separate from "purchase", so a purchase that reaches b through
        // psts "2" must pass both. A missing config or empty recharge URL shows a toast and
        // returns with no callback.
        if (locker.allowClick("b")) {
            if (ConfigStorage.getCfg() == null) {
                Toaster.show(activity, "Sorry, please close the game and open it again");
                return;
            }
            if (TextUtils.isEmpty(ConfigStorage.getCfg().getGtUrl())) {
                Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
                return;
            }
            //拼接各类参数
            String token = AuthManager.currentLoginUser(activity).getToken();
            String userId = AuthManager.currentLoginUser(activity).getUserId();
            String gameId = MetaData.getInstance(activity).getGameId();
            String language = Device.getLanguage();

            String platform = MetaData.getInstance(activity).getValue("UNION_PLATFORM");
            double amount = unionPay.getAmount();
            // The amount becomes text through Java's double formatting, so 4.99 becomes "4.99", 5
            // becomes "5.0" and 10000000 becomes "1.0E7".
            String amountStr = "" + amount;
            String skuDesc = "";
            String skuId = unionPay.getSkuId();
            String appId = MetaData.getInstance(activity).getValue("UNION_APP_ID");
            String currency = unionPay.getCurrency();
            String cpOrderId = unionPay.getCpOrderId();
            String ext = unionPay.getExt();
            String roleId = unionPay.getRoleId();
            String roleName = unionPay.getRoleName();
            String serverId = unionPay.getServerId();
            String serverName = unionPay.getServerName();
            // Every value is URL-encoded as UTF-8 before it goes into the query. Any failure here,
            // including a null field, is reported through onError and no page opens.
            try {
                userId = URLEncoder.encode(userId, "UTF-8");
                token = URLEncoder.encode(token, "UTF-8");
                gameId = URLEncoder.encode(gameId, "UTF-8");
                language = URLEncoder.encode(language, "UTF-8");
                platform = URLEncoder.encode(platform, "UTF-8");
                amountStr = URLEncoder.encode(amountStr, "UTF-8");
                skuDesc = URLEncoder.encode(skuDesc, "UTF-8");
                appId = URLEncoder.encode(appId, "UTF-8");
                currency = URLEncoder.encode(currency, "UTF-8");
                cpOrderId = URLEncoder.encode(cpOrderId, "UTF-8");
                ext = URLEncoder.encode(ext, "UTF-8");
                skuId = URLEncoder.encode(skuId, "UTF-8");
                roleId = URLEncoder.encode(roleId, "UTF-8");
                roleName = URLEncoder.encode(roleName, "UTF-8");
                serverId = URLEncoder.encode(serverId, "UTF-8");
                serverName = URLEncoder.encode(serverName, "UTF-8");

            } catch (Exception ex) {
                Log.e("tag", ex.getMessage());
                DispatcherManager.getInstance().onError(dispatcher, ex);
                return;
            }

            StringBuilder rechargeUrl = new StringBuilder();
            rechargeUrl.append(ConfigStorage.getCfg().getGtUrl());
            // The parameters are appended after & when the configured URL already has a query and
            // after ? otherwise. The sixteen values fill the format string in the order it lists
            // them.
            if (ConfigStorage.getCfg().getGtUrl().contains("?")) {
                rechargeUrl.append(String.format("&userId=%s&authorization=%s&gameId=%s&language=%s&platform=%s&amount=%s&skuId=%s&skuDesc=%s&appId=%s&currency=%s&cpOrderId=%s&ext=%s&serverId=%s&serverName=%s&roleId=%s&roleName=%s", (userId), (token), (gameId), (language), (platform), (amountStr), skuId, skuDesc, (appId), (currency), cpOrderId, ext, serverId, serverName, roleId, roleName));
            } else {
                rechargeUrl.append(String.format("?userId=%s&authorization=%s&gameId=%s&language=%s&platform=%s&amount=%s&skuId=%s&skuDesc=%s&appId=%s&currency=%s&cpOrderId=%s&ext=%s&serverId=%s&serverName=%s&roleId=%s&roleName=%s", (userId), (token), (gameId), (language), (platform), (amountStr), skuId, skuDesc, (appId), (currency), cpOrderId, ext, serverId, serverName, roleId, roleName));
            }
            // 地址中带有 authorization，不打印完整地址
            Log.d("TAG", "purchase: open recharge page");

            WebViewDialogManager.getInstance().openUrl(activity, rechargeUrl.toString());
        }
    }

    @Override
    public void c(Activity activity, UnionPay unionPay, Dispatcher<JsonObject> dispatcher) {
        // The body only logs, so order mode calls no dispatcher in this class.
        Logger.print("Method - c");
    }

    @Override
    public void frozenAccount(final Activity activity, final String content, final Dispatcher<None> dispatcher) {
        Logger.print("Method - frozenAccount");
        if (locker.allowClick("frozenAccount")) {
            // Logs the user out, and only on a successful logout shows the given content as a
            // toast before relaying the result. Failures and errors are relayed without a toast.
            UnionHttpApi.logout(activity, new DispatcherWithLoading<>(activity, new DispatcherCallback<None>() {
                @Override
                public void onSuccess(String msg, None data) {
                    Toaster.show(activity, content);
                    DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
                }

                @Override
                public void onError(Exception e) {
                    DispatcherManager.getInstance().onError(dispatcher, e);
                }
            }), new TypeToken<Resp<None>>() {
            });
        }
    }

    @Override
    public void pageHelper(Activity activity, UnionPay unionPay, final Dispatcher<None> dispatcher) {
        Logger.print("Method - pageHelper");
        // Unlike b and startCustomService, each early stop here both shows a toast and reports
        // failure code -1 to the dispatcher.
        if (locker.allowClick("pageHelper")) {
            UnionConfig cfg = ConfigStorage.getCfg();
            if (cfg == null) {
                Toaster.show(activity, "Sorry, please close the game and open it again");
                DispatcherManager.getInstance().onFailure(dispatcher, -1, "Sorry, please close the game and open it again");
                return;
            }
            if (TextUtils.isEmpty(ConfigStorage.getCfg().getGtPyUrl())) {
                Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
                DispatcherManager.getInstance().onFailure(dispatcher, -1, "Sorry, Something is wrong, please close the game and open it again");
                return;
            }

            UnionUser user = AuthManager.currentLoginUser(activity);
            if (user == null || !AuthManager.accessTokenIsExist(activity)) {
                Toaster.show(activity, "Sorry, please login again");
                DispatcherManager.getInstance().onFailure(dispatcher, -1, "Sorry, please login again");
                return;
            }

            // When the config does not allow recharge, nothing opens and the dispatcher is not
            // called.
            if (cfg.isCanRecharge()) {
                String url = null;
                try {
                    // The language comes from the stored game language. Server name, role name and
                    // sku description are URL-encoded; ids, level, sku id, currency and amount are
                    // appended as their plain string form.
                    url = cfg.getGtPyUrl()
                            + (cfg.getGtPyUrl().contains("?") ? "&l=" : "?l=")
                            + LanguageStorage.getGameLanguage(activity)
                            + "&m=1&g=" + MetaData.getInstance(activity).getGameId()
                            + "&u=" + user.getUserId()
                            + "&sid=" + unionPay.getServerId()
                            + "&rid=" + unionPay.getRoleId()
                            + "&sn=" + URLEncoder.encode(unionPay.getServerName(), "UTF-8")
                            + "&rn=" + URLEncoder.encode(unionPay.getRoleName(), "UTF-8")
                            + "&rl=" + unionPay.getRoleLevel()
                            + "&sku_id=" + unionPay.getSkuId()
                            + "&sku_name=" + URLEncoder.encode(unionPay.getSkuDesc(), "UTF-8")
                            + "&currency=" + unionPay.getCurrency()
                            + "&amount=" + unionPay.getAmount();
                } catch (Exception e) {
                    DispatcherManager.getInstance().onFailure(dispatcher, -1, e.getMessage());
                    return;
                }
                Log.e("TAG", "pageHelper: " + url);

                WebViewDialogManager.getInstance().openUrl(activity, url);
            }
        }
    }

    /**
     * The activity and dispatcher are stored on Pst before the click lock, so they are replaced
     * even when the lock refuses. With no channels, or if starting PstActivity throws, the
     * purchase falls back. Otherwise the order and server result travel as Intent extras, which
     * requires both to be Parcelable or Serializable.
     */
    public void pstHelper(Activity activity, UnionPay unionPResult, PstResult pstResult, Dispatcher<JsonObject> dispatcher) {
        Logger.print("Method - pstHelper");
        Pst.setActivity(activity);
        Pst.setDispatcher(dispatcher);

        if (locker.allowClick("pstHelper")) {
            if (pstResult == null || pstResult.pstChannelList == null || pstResult.pstChannelList.size() <= 0) {
                Log.e("TAG", "pstChannel is not available");
                purchaseFallback(activity, unionPResult, dispatcher);
                return;
            }

            try {
                Intent intent = new Intent(activity, PstActivity.class);
                intent.putExtra("unionPResult", unionPResult);
                intent.putExtra("pstResult", pstResult);
                activity.startActivity(intent);
            } catch (Exception ex) {
                Log.e("TAG", "start PstActivity error");
                purchaseFallback(activity, unionPResult, dispatcher);
            }
        }
    }

    @Override
    public void getSharedMessage(Activity activity, ShareConfigData data, Dispatcher<UnionShareInfo> dispatcher) {
        Logger.print("Method - getSharedMessage");
        // Needs a current user and a stored token; when either is missing, a toast is shown and no
        // request is sent. The dispatcher is then passed to UnionHttpApi directly, without the
        // loading wrapper.
        UnionUser user = AuthManager.currentLoginUser(activity);
        if (user == null || !AuthManager.accessTokenIsExist(activity)) {
            Toaster.show(activity, "Sorry, please login again");
            return;
        }

        if (locker.allowClick("getSharedMessage"))
            UnionHttpApi.getShareMessage(activity, data, dispatcher, new TypeToken<Resp<UnionShareInfo>>() {
            });
    }

    @Override
    public void getIpInfo(final Activity activity, final Dispatcher<UnionIpInfo> dispatcher) {
        Logger.print("Method - getIpInfo");
        // Passes true, so the cache is skipped and a fresh request is always made.
        getCountryInfo(activity, true, dispatcher);
    }

    @Override
    public void getCountryInfo(final Activity activity, boolean realTime, final Dispatcher<UnionIpInfo> dispatcher) {
        Logger.print("Method - getCountryInfo");
        if (locker.allowClick("getCountryInfo")) {
            try {
                // With realTime false, a non-empty cached JSON is parsed and returned without a
                // request. Each successful request rewrites that cache, so later cached reads
                // return the last fetched result. Exceptions such as a parse failure are only
                // logged and leave the dispatcher uncalled.
                if (!realTime) {
                    String cacheCountryInfo = Cache.getInstance().getFileCache(activity).readString("cache_country_info");
                    if (!TextUtils.isEmpty(cacheCountryInfo)) {
                        DispatcherManager.getInstance().onSuccess(dispatcher, "success", GsonUtils.parse(cacheCountryInfo, UnionIpInfo.class));
                        return;
                    }
                }

                DispatcherCallback<UnionIpInfo> ipDispatcher = new DispatcherCallback<UnionIpInfo>() {
                    @Override
                    public void onSuccess(String msg, UnionIpInfo resp) {
                        Cache.getInstance().getFileCache(activity).writeString("cache_country_info", GsonUtils.toJson(resp));
                        DispatcherManager.getInstance().onSuccess(dispatcher, msg, resp);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
                    }

                    @Override
                    public void onError(Exception e) {
                        DispatcherManager.getInstance().onError(dispatcher, e);
                    }
                };

                UnionHttpApi.getIpInfo(activity, new DispatcherWithLoading<>(activity, ipDispatcher), new TypeToken<Resp<UnionIpInfo>>() {
                });
            } catch (Exception exception) {
                Logger.print("Method - getCountryInfo", exception);
            }
        }
    }

    @Override
    public void attributionReward(final Activity activity, UnionRole role, final Dispatcher<None> dispatcher) {
        Logger.print("Method - attributionReward");
        PluginManager.getInstance().attributionReward(activity, role, dispatcher);
    }

    @Override
    public void startProfile(final Activity activity, UnionRole role, final Dispatcher<UnionUser> changeOtherUserCallback, final Dispatcher<UnionUser> bindGIdCallback, Dispatcher<None> logoutCallback) {
        Logger.print("Method - startProfile");
        if (locker.allowClick("startProfile")) {
            // The role is both persisted and set as the user-center role before the UI opens. Only
            // the change-user callback is wrapped, so switching accounts caches the GID login
            // type; the bind and logout callbacks go to the UI unchanged.
            AuthManager.persistedUnionRole(activity, role);
            AuthManager.setUserCenterRole(role);
            UserCenter.launchProfileUserCenterUI(activity, new DispatcherCallback<UnionUser>() {
                @Override
                public void onSuccess(String type, UnionUser user) {
                    //write cache
                    Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, UnionConstants.LOGIN_TYPE_GID);
                    DispatcherManager.getInstance().onSuccess(changeOtherUserCallback, type, user);
                }

                @Override
                public void onFailure(int code, String msg) {
                    DispatcherManager.getInstance().onFailure(changeOtherUserCallback, code, msg);
                }

                @Override
                public void onError(Exception e) {
                    DispatcherManager.getInstance().onError(changeOtherUserCallback, e);
                }
            }, bindGIdCallback, logoutCallback);
        }
    }


    /**
     * This method and the five after it, through setSkuList, only log in this class and never call
     * the dispatchers they receive.
     */
    public void reissueRewardsSilently(Activity activity) {
        Logger.print("Method - reissueRewardsSilently");
    }

    public void getOOAPShopList(Activity activity, Dispatcher<List<GooglePurchase>> dispatcher) {
        Logger.print("Method - getOOAPShopList");
    }

    public void doOOAPConsume(Activity activity, UnionRole role, List<GooglePurchase> oneTimeProductData, final Dispatcher<List<GooglePurchase>> dispatcher) {
        Logger.print("Method - doOOAPConsume");
    }

    public void startStore(Activity activity, String storeUrl, final Dispatcher<None> dispatcher) {
        Logger.print("Method - startStore");
    }

    public void uploadHbLogs(Activity activity) {
        Logger.print("Method - uploadHbLogs");
    }

    public void openStoreSubscriptions(Activity activity, String productId) {
        Logger.print("Method - openStoreSubscriptions");
    }

    public void setSkuList(Context context, List<String> skuList) {
        Logger.print("Method - setSkuList");
    }

    @Override
    public void getTranslateInfo(Activity activity, String targetLanguage, String originalText, Dispatcher<UnionTranslate> dispatcher) {
        Logger.print("Method - getTranslateInfo");
        if (locker.allowClick("getTranslateInfo")) {
            // An empty target language defaults to the device language, with the country added
            // only for "zh". A zh_TW device therefore asks for "zh-TW", while an fr_FR device asks
            // for "fr". The source language is sent as an empty string.
            if (TextUtils.isEmpty(targetLanguage)) {
                targetLanguage = Locale.getDefault().getLanguage();
                if (targetLanguage.equals("zh")) {
                    targetLanguage = targetLanguage + "-" + Locale.getDefault().getCountry();
                }
            }
            String sourceLanguage = "";

            TranslateInfo info = new TranslateInfo(sourceLanguage, targetLanguage, originalText);
            UnionHttpApi.getTranslateInfo(activity, info, new DispatcherWithLoading<>(activity, dispatcher), new TypeToken<Resp<UnionTranslate>>() {
            });
        }
    }

    @Override
    public void stopHbLogs(Activity activity) {
        // Only logs; closeHBLogs below is the method that stops the heartbeat.
        Logger.print("Method - stopHbLogs");
    }

    @Override
    public void closeHBLogs(Activity activity) {
        Logger.print("Method - closeHBLogs");
        // Stops the LogManager heartbeat that the lifecycle forwarding from initSDK otherwise
        // keeps feeding on resume and stop.
        LogManager.getInstance().stopHeartbeat();
    }

    /**
     * Deprecated and empty; the id list is ignored.
     */
    @Deprecated
    @Override
    public void addTestingDevices(List<String> idList) {
    }
}
