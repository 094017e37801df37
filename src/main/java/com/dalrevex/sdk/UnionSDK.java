/*
 * Acts as the SDK's single public entry point: a lazily created singleton that extends SDKBase,
 * logs each call through Logger and hands the work to query, purchase, subscription, store,
 * pre-registration and OOAP clients, services or activities. Sign-in takes a Play Games path when
 * the plugin is enabled: the server first says whether the user is new, existing users fall back
 * to the base sign-in, and new users try the plugin's automatic login, then an interactive one. In
 * both Play Games routes the resulting code is exchanged through signInWithBindThird.
 * Payment-style calls store the caller's dispatcher on a shared client before starting the
 * activity or service that does the work.
 */
package com.dalrevex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.api.SDKBase;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.base.plugin.PluginPlayGames;
import com.dalrevex.sdk.bean.GooglePurchase;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionSku;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.billing.UnionOOAPService;
import com.dalrevex.sdk.billing.UnionPayActivity;
import com.dalrevex.sdk.billing.UnionPreRegisterService;
import com.dalrevex.sdk.billing.UnionReissueRewardService;
import com.dalrevex.sdk.billing.UnionSubscriptionActivity;
import com.dalrevex.sdk.billing.bean.GPPay;
import com.dalrevex.sdk.billing.clients.PreReissuedClient;
import com.dalrevex.sdk.billing.clients.PurchaseClient;
import com.dalrevex.sdk.billing.clients.QueryClient;
import com.dalrevex.sdk.billing.clients.SubscriptionClient;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.LoginWithBindThird;
import com.dalrevex.sdk.store.StoreApi;
import com.dalrevex.sdk.store.StoreKit;
import com.dalrevex.sdk.webview.WebDispatcher;
import com.dalrevex.sdk.webview.WebViewDialogManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description：SDK API 公共类
 */
public class UnionSDK extends SDKBase implements StoreApi {

    /**
     * Created on the first getInstance call; the private constructor below stops any other code
     * from making a second instance.
     */
    private static UnionSDK INSTANCE;

    private UnionSDK() {
    }

    public static UnionSDK getInstance() {
        // The outer check avoids taking the lock once the instance exists; the inner check stops
        // two threads that both saw null from each creating an instance.
        if (INSTANCE == null) {
            synchronized (UnionSDK.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UnionSDK();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * SDK 初始化
     */
    @Override
    public void initSDK(Application application, Activity activity, Dispatcher<JsonObject> dispatcher) {
        // The base initialisation runs first, and only then is the web-view JS dispatcher
        // registered.
        super.initSDK(application, activity, dispatcher);
        WebViewDialogManager.getInstance().setJsIDispatcher(new WebDispatcher() {
            @Override
            public void jsAskConsume(String jsData) {
                // When no activity is current, the consume request from the web page shows
                // nothing.
                final Activity act = LifecycleCallback.CREATE.getCurrentActivity();
                if (act != null) {
                    // The toast is posted through runOnUiThread so it is shown on the main thread,
                    // whichever thread calls jsAskConsume.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(act.getApplicationContext(), "Successfully", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取商品详情
     */
    @Override
    public void getProductIdDetails(Activity activity, List<String> products, Dispatcher<Map<String, UnionSku>> dispatcher) {
        Logger.print("Method - getProductIdDetails");
        // The short overload always passes disableLoading as false, so the loading indicator stays
        // enabled.
        this.getProductIdDetails(activity, products, false, dispatcher);
    }

    @Override
    public void getProductIdDetails(Activity activity, List<String> products, boolean disableLoading, Dispatcher<Map<String, UnionSku>> dispatcher) {
        Logger.print("Method - getProductIdDetails");
        // QueryClient is initialised with the application on every call, before the query runs.
        QueryClient.getInstance().initSDK(activity.getApplication());
        QueryClient.getInstance().querySkuDetails(activity, products, disableLoading, dispatcher);
    }

    /**
     * SDK 登录
     */
    @Override
    public void signIn(Activity activity, final Dispatcher<UnionUser> iDispatcherCallback) {
        Logger.print("Method - signIn");
        // Only when the Play Games plugin reports itself enabled for this activity is the server
        // asked about the user; otherwise the base SDK login runs directly.
        if (PluginPlayGames.getInstance().enable(activity)) {
            this.playGamesSign(activity, iDispatcherCallback);
        } else {
            super.signIn(activity, iDispatcherCallback);
        }
    }

    /**
     * First step of the Play Games route: it asks the server whether this user is new and branches
     * on the answer.
     */
    private void playGamesSign(final Activity activity, final Dispatcher<UnionUser> iDispatcherCallback) {
        Logger.print("Method - playGamesSign");
        DispatcherCallback<JsonObject> newUserDispatcherCallback = new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject data) {
                // Reads the boolean "new" field of the server response: true leads to the Play
                // Games auto-login check, false to the base sign-in.
                boolean isNewUser = data.get("new").getAsBoolean();
                if (isNewUser) {
                    checkPGSAutoLoginState(activity, iDispatcherCallback);
                } else {
                    // UnionSDK.super is needed here because a plain super inside the anonymous
                    // class would refer to DispatcherCallback, not SDKBase.
                    UnionSDK.super.signIn(activity, iDispatcherCallback);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                DispatcherManager.getInstance().onFailure(iDispatcherCallback, errCode, msg);
            }

            @Override
            public void onError(Exception exception) {
                DispatcherManager.getInstance().onError(iDispatcherCallback, exception);
            }
        };
        // The TypeToken subclass carries the generic type Resp<JsonObject> so the response can be
        // parsed into it, and DispatcherWithLoading wraps the callback.
        UnionHttpApi.isNewUser(activity, new DispatcherWithLoading<>(activity, newUserDispatcherCallback), new TypeToken<Resp<JsonObject>>() {
        });
    }

    private void checkPGSAutoLoginState(final Activity activity, final Dispatcher<UnionUser> iDispatcherCallback) {
        Logger.print("Method - checkPGSAutoLoginState");
        // Shared by the auto-login success path and both toSignPGS fallbacks, so any successful
        // Play Games binding stores PGS as the latest login type before the caller's dispatcher
        // gets the user.
        final DispatcherCallback<UnionUser> response = new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser data) {
                // 标记当前登录状态
                Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, UnionConstants.LOGIN_TYPE_PGS);
                // 拿回 登录结果
                DispatcherManager.getInstance().onSuccess(iDispatcherCallback, msg, data);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                DispatcherManager.getInstance().onFailure(iDispatcherCallback, errCode, msg);
            }

            @Override
            public void onError(Exception exception) {
                DispatcherManager.getInstance().onError(iDispatcherCallback, exception);
            }
        };
        // The plugin reports the auto-login outcome here: success brings an auth code to exchange
        // with the server, and a failure can trigger the interactive login.
        PluginPlayGames.getInstance().setAutoLoginStateCallback(activity, new DispatcherCallback<String>() {
            @Override
            public void onSuccess(String msg, String authCode) {
                Log.e("TAG", "onSuccess: " + msg + " - " + authCode);
                // 获取到登录成功的玩家信息
                UnionUser unionUser = AuthManager.currentLoginUser(activity);
                // 编辑本地持久化玩家 信息
                unionUser.setToken("");
                // The current user is stored again with an empty token before the auth code is
                // sent to the server.
                AuthManager.persistedUnionUser(activity, unionUser);

                // The body is built by string concatenation, e.g. auth code abc gives
                // {"code":"abc"}, bound under the provider name "pgs".
                LoginWithBindThird loginWithBindThird = new LoginWithBindThird("pgs", "{\"code\":\"" + authCode + "\"}");
                UnionHttpApi.signInWithBindThird(activity, loginWithBindThird, new DispatcherWithLoading<>(activity,
                        response), new TypeToken<Resp<UnionUser>>() {
                });
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // Error code 3 is passed straight to the caller; any other failure code, and any
                // exception below, falls back to the interactive Play Games login.
                if (errCode == 3) {
                    DispatcherManager.getInstance().onFailure(response, errCode, msg);
                } else {
                    UnionSDK.this.toSignPGS(activity, response);
                }
            }

            @Override
            public void onError(Exception exception) {
                UnionSDK.this.toSignPGS(activity, response);
            }
        });
    }

    /**
     * Runs the interactive Play Games login and exchanges the code it returns for a user through
     * signInWithBindThird.
     */
    private void toSignPGS(final Activity activity, final Dispatcher<UnionUser> iDispatcherCallback) {
        Logger.print("Method - toSignPGS");
        final DispatcherCallback<JsonObject> jsonDispatcherCallback = new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject data) {
                // The code comes from the "code" field of the plugin's JSON result and is wrapped
                // the same way as in the auto-login path.
                LoginWithBindThird loginWithBindThird = new LoginWithBindThird("pgs", "{\"code\":\"" + data.get("code").getAsString() + "\"}");
                UnionHttpApi.signInWithBindThird(activity, loginWithBindThird, new DispatcherWithLoading<>(activity, iDispatcherCallback),
                        new TypeToken<Resp<UnionUser>>() {
                        }
                );
            }

            @Override
            public void onFailure(int errCode, String msg) {
                Log.v("UnionSDK", "toSignPGS errCode: " + errCode + " to -2");
                // Whatever code the plugin failed with, e.g. 7, the caller receives -2 together
                // with the plugin's message.
                DispatcherManager.getInstance().onFailure(iDispatcherCallback, -2, msg);
            }

            @Override
            public void onError(Exception exception) {
                DispatcherManager.getInstance().onError(iDispatcherCallback, exception);
            }
        };
        PluginPlayGames.getInstance().toLogin(activity, jsonDispatcherCallback);
    }

    /**
     * 异常订单 - 静默补发
     */
    @Override
    public void reissueRewardsSilently(Activity activity) {
        Logger.print("Method - reissueRewardsSilently");
        try {
            // The lifecycle tracker is initialised before the reissue service starts; exceptions
            // from either step are only logged, and the caller gets no result.
            LifecycleCallback.CREATE.init(activity, activity.getApplicationContext());
            UnionReissueRewardService.getInstance(activity).initToStart();
        } catch (Exception e) {
            Log.e("TAG", "reissueRewardsSilently: " + e.getMessage());
        }
    }

    @Override
    public void a(Activity activity, UnionPay payInfo, Dispatcher<JsonObject> iPayCallback) {
        Logger.print("Method - a");
        try {
            // Logs a "sdk_purchase_call" tracking event with the payment info serialised to JSON
            // under "gpPay"; a failure here is logged and does not stop the purchase.
            HashMap<String, Object> extParam = new HashMap<>();
            extParam.put("gpPay", GsonUtils.toJson(payInfo));
            SDKTrackManager.getInstance().trackParamOnlyLog(activity.getApplicationContext(), "sdk_purchase_call", extParam);
        } catch (Exception e) {
            Log.i("TAG", "Catch purchase Exception");
        }

        // The dispatcher is stored on the shared PurchaseClient before UnionPayActivity is
        // started, so it is in place before the purchase flow begins.
        PurchaseClient.getInstance(activity.getApplication()).setPayCallback(iPayCallback);
        UnionUser user = AuthManager.currentLoginUser(activity);
        // Pairs the signed-in user's id with the payment info and sends it to the activity as the
        // "pay" extra.
        GPPay gpPay = new GPPay(user.getUserId(), payInfo);
        Intent intent = new Intent(activity, UnionPayActivity.class);
        intent.putExtra("pay", gpPay);
        activity.startActivity(intent);
    }

    @Override
    public void subscribe(Activity activity, UnionPay payInfo, Dispatcher<JsonObject> iPayCallback) {
        Logger.print("Method - subscribe");
        // When locker.allowClick refuses the "subscribe" key the call does nothing, and the
        // dispatcher is never invoked.
        if (this.locker.allowClick("subscribe")) {
            SubscriptionClient.getInstance(activity.getApplication()).setPurchaseCallback(iPayCallback);
            UnionUser user = AuthManager.currentLoginUser(activity);
            GPPay gpPay = new GPPay(user.getUserId(), payInfo);
            Intent intent = new Intent(activity, UnionSubscriptionActivity.class);
            intent.putExtra("pay", gpPay);
            activity.startActivity(intent);
        }
    }

    /**
     * 唤起 googleplay 商店
     */
    @Override
    public void startStore(Activity activity, String type, Dispatcher<None> dispatcher) {
        Logger.print("Method - startStore");
        if (this.locker.allowClick("startStore")) {
            // "review" runs the in-app review with the dispatcher; "google" opens this app's own
            // market page, and the dispatcher is not called. Any other type does nothing.
            if (type.equals("review")) {
                StoreKit storeKit = new StoreKit();
                storeKit.googleReview(activity, dispatcher);
            } else if (type.equals("google")) {
                StoreKit storeKit = new StoreKit();
                storeKit.gotoMarket(activity, activity.getPackageName());
            }
        }
    }

    /**
     * OpenStoreSubscriptions
     */
    @Override
    public void openStoreSubscriptions(Activity activity, String skuId) {
        Logger.print("Method - openStoreSubscriptions");
        // Gated by its own "openStoreSubscriptions" key, so it is throttled separately from
        // startStore and subscribe.
        if (this.locker.allowClick("openStoreSubscriptions")) {
            StoreKit storeKit = new StoreKit();
            storeKit.openStoreSubscriptions(activity, skuId);
        }
    }

    /**
     * 预约接口
     */
    @Override
    public void preRegister(Activity activity, UnionRole role, Dispatcher<JsonObject> iPayCallback) {
        Logger.print("Method - preRegister");
        // preRegister does the same as getPreOrderReward and adds only its own log line.
        this.getPreOrderReward(activity, role, iPayCallback);
    }

    /**
     * 预约接口
     */
    @Override
    public void getPreOrderReward(Activity activity, UnionRole role, Dispatcher<JsonObject> iPayCallback) {
        Logger.print("Method - getPreOrderReward");
        try {
            // A running pre-register service is stopped before the new start; if stopping throws,
            // the error is logged and the start goes ahead.
            activity.stopService(new Intent(activity, UnionPreRegisterService.class));
        } catch (Exception e) {
            Log.i("TAG", "Catch preRegister Exception");
        }
        // The dispatcher is set on PreReissuedClient before the service is started with the role
        // as the "unionRole" extra.
        PreReissuedClient.getInstance(activity.getApplication()).setPurchaseCallback(iPayCallback);
        Intent intent = new Intent(activity, UnionPreRegisterService.class);
        intent.putExtra("unionRole", role);
        activity.startService(intent);
    }

    /**
     * 查询当前产品的消耗数据
     */
    @Override
    public void getOOAPShopList(Activity activity, Dispatcher<List<GooglePurchase>> dispatcher) {
        Logger.print("Method - getOOAPShopList");
        // The lifecycle tracker is initialised and the dispatcher set before the shared OOAP
        // service starts with the action "queryPurchase" and no role or purchase list.
        LifecycleCallback.CREATE.init(activity, activity.getApplicationContext());
        UnionOOAPService.getInstance(activity).setCallback(dispatcher);
        UnionOOAPService.getInstance(activity).initToStart("queryPurchase", null, null);
    }

    /**
     * 发起发派
     */
    @Override
    public void doOOAPConsume(Activity activity, UnionRole role, List<GooglePurchase> googlePurchaseList, Dispatcher<List<GooglePurchase>> dispatcher) {
        Logger.print("Method - doOOAPConsume");
        // Uses the same service instance as getOOAPShopList, started with the action "consume"
        // along with the role and the purchases to consume.
        LifecycleCallback.CREATE.init(activity, activity.getApplicationContext());
        UnionOOAPService.getInstance(activity).setCallback(dispatcher);
        UnionOOAPService.getInstance(activity).initToStart("consume", role, googlePurchaseList);
    }

    @Override
    public String getSdkVersion() {
        // Returns a fixed version string, not one read from build settings.
        return "3.3.28";
    }
}
