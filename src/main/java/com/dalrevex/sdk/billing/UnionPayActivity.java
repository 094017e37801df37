/*
 * Runs one Google Play purchase per launch of the activity. It reads the order (gpPay) from the
 * intent, keeps a copy in the file cache under "pay", and connects the PurchaseClient. After that,
 * LiveData observers registered in onCreate drive each step: the connection result creates a
 * server order, then queryPurchases, then the existing-purchase check. That check either verifies
 * and consumes a leftover purchase or launches the billing flow, querying product details first
 * when needed. A purchase update is then verified with the server, consumed and reported. gpPay is
 * the state shared by every step, and any step that fails calls doPurchaseFailureCallback, which
 * notifies the dispatcher and finishes the activity.
 */
package com.dalrevex.sdk.billing;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.billing.bean.BillingResponse;
import com.dalrevex.sdk.billing.bean.GPPay;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.billing.bean.Pur;
import com.dalrevex.sdk.billing.clients.PurchaseClient;
import com.dalrevex.sdk.billing.storage.PurchaseStorage;
import com.dalrevex.sdk.billing.utils.BillingClientUtils;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.views.ViewManager;

import java.util.HashMap;
import java.util.List;

/**
 * 支付Activity, 主要功能包括:
 * 1. 连接/断开Play Billing服务
 * 2. 查询商品/创建订单/消费商品
 * 3. 拉起支付界面
 */
public class UnionPayActivity extends AppCompatActivity {
    /**
     * Log tag for the flow's debug output; several catch blocks below log under the literal "TAG"
     * instead.
     */
    private final String TAG = "UnionPayActivity";
    /**
     * The order being bought. It is changed during the flow: the server order id is set after
     * order creation, and the signature and receipt are set when Google's purchase carries no
     * order id. Each change is mirrored to the cache by saveGpPay so hasGpPay can restore it.
     */
    private GPPay gpPay;

    //用于和google交互的业务类
    private PurchaseClient client() {
        // Looked up on every use instead of stored in a field; observers, the lifecycle
        // registration and all billing calls go through this lookup.
        return PurchaseClient.getInstance(getApplication());
    }

    /**
     * Order matters here: resetGpPay must run before the intent extra is read, because it nulls
     * the field and removes the cached "pay" entry. Otherwise the order just received would be
     * wiped, or a previous launch's order could later be restored by hasGpPay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //重置重试次数
        UnionBilling.getInstance().resetCurRetryTimes();

        //重置gpPay
        resetGpPay();

        //获取gpPay
        gpPay = (GPPay) getIntent().getSerializableExtra("pay");
        // Without an order the flow ends before any observer is registered or any connection
        // opened, so no other callback can fire.
        if (gpPay == null) {
            doPurchaseFailureCallback("Order info is not set");
            return;
        }

        // uploadLog already catches its own exceptions; this extra guard makes sure a tracking
        // problem can never stop the purchase.
        try {
            uploadLog("sdk_purchase_open_activity");
        } catch (Exception ignore) {
        }

        //保存gpPay在本地
        saveGpPay();

        //注册各种事件
        registerErrorObserver(this);
        // Each observer is bound to this activity's lifecycle, so it stops receiving events once
        // the activity is destroyed.
        registerQueryExitPurchasesObserver();
        registerPurchasesUpdateObserver();
        registerQuerySkuDetailObserver();
        registerConnectionObserver();

        //Activity生命周期监听
        getLifecycle().addObserver(client());

        //开始连接服务
        client().create(this);
        // The result of this connection attempt arrives later through the connectionStatus
        // observer, which starts order creation.
        Log.d(TAG, "开始链接Google服务");
    }

    //断开和google Play的连接
    @Override
    protected void onDestroy() {
        // Also runs after finish() in the success and failure callbacks, so each launch ends by
        // disconnecting.
        client().destroy();
        Log.d(TAG, "断开Google服务链接");
        super.onDestroy();
    }

    //注册交互Google支付异常监听事件
    private void registerErrorObserver(Activity activity) {
        // A response with code 0 only records that the payment screen opened and leaves the flow
        // running; any other code ends it with the response message.
        client().launchErrorEvent.observe(this, new Observer<BillingResponse>() {
            @Override
            public void onChanged(@Nullable BillingResponse billingBuyResponse) {
                if (billingBuyResponse.code == 0) { //供第三方更新状态
                    try {
                        SDKTrackManager.getInstance().trackEvent(activity.getApplicationContext(), "open_pay_interface");
                    } catch (Exception e) {
                        Log.i("TAG", "Catch SDKTrackManager trackEvent Exception");
                    }

                } else
                    //发生任何问题都关闭流程
                    doPurchaseFailureCallback(billingBuyResponse.message);
            }
        });
        // Any value on this event ends the flow, whatever its code.
        client().purchaseErrorEvent.observe(this, new Observer<BillingResponse>() {
            @Override
            public void onChanged(@Nullable BillingResponse billingBuyResponse) {
                doPurchaseFailureCallback(billingBuyResponse.message);
            }
        });
    }

    //未购买的商品启动支付流程
    private void launchBillingFlowWithQuerySkuDetail() {
        // Reached when there is no matching leftover purchase, or after a leftover has been
        // consumed. With product details already loaded, the billing flow starts at once.
        // Otherwise the details query answers through querySkuEvent, whose observer then starts
        // the flow.
        if (!hasGpPay()) {
            doPurchaseFailureCallback("gpPay is null,please try it again.");
            return;
        }
        //判断当前选择的SKU是本地是否已加载
        String skuID = gpPay.getSkuId();
        // TextUtils.isEmpty covers both a null and an empty sku id.
        if (TextUtils.isEmpty(skuID)) {
            doPurchaseFailureCallback("Sku ID is not set,please try it again.");
        } else if (client().isProductDetailExist(skuID)) {
            //启动购买Google服务端商品
            client().launchBillingFlow(this, skuID, gpPay.getUserId(), gpPay.getObfuscatedProfileId());
        } else {
            //查询google服务端商品
            client().querySkuDetails(skuID);
        }
    }

    //注册链接google services 状态事件
    private void registerConnectionObserver() {
        //google Billing服务链接状态变化通知
        client().connectionStatus.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean status) {
                Log.d(TAG, "Google服务链接状态: " + status);
                // Only after a successful connection is a server order created from gpPay's
                // fields; a false status ends the flow.
                if (status) {//链接成功, 向我方服务器创建订单
                    //检查订单数据
                    if (!hasGpPay()) {
                        doPurchaseFailureCallback("gpPay is null,please try it again.");
                        return;
                    }

                    CreateOrder createOrder = new CreateOrder();
                    createOrder.setSkuId(gpPay.getSkuId());
                    // The amount is turned into a string by concatenation, so its text is whatever
                    // Java's string form of the value is.
                    createOrder.setAmount(gpPay.getAmount() + "");
                    createOrder.setCurrency(gpPay.getCurrency());
                    createOrder.setServerId(gpPay.getServerId());
                    createOrder.setServerName(gpPay.getServerName());
                    createOrder.setRoleId(gpPay.getRoleId());
                    createOrder.setRoleName(gpPay.getRoleName());
                    createOrder.setCpOrderId(gpPay.getCpOrderId());
                    // The payment channel is fixed here, since this activity only handles Google
                    // Play.
                    createOrder.setPayWay("GooglePlay");
                    createOrder.setExt(gpPay.getExt());

                    try {
                        uploadLog("sdk_purchase_create_order");
                    } catch (Exception ignore) {

                    }

                    // The server order is created asynchronously. On success, its id is stored in
                    // gpPay and the cache, and queryPurchases is called. Its result comes back
                    // through existPurchaseEvent, which decides whether a leftover purchase must
                    // be cleared first.
                    UnionHttpApi.createOrder(UnionPayActivity.this, createOrder, new DispatcherCallback<OrderInfo>() {
                        @Override
                        public void onSuccess(String message, OrderInfo orderInfo) {
                            // An empty order id from the server counts as failure even though the
                            // request itself succeeded.
                            if (TextUtils.isEmpty(orderInfo.orderId)) {
                                doPurchaseFailureCallback("Can not create the order");
                            } else {
                                //缓存/写入订单OrderId到本地
                                if (!hasGpPay()) {
                                    doPurchaseFailureCallback("gpPay is null,please try it again.");
                                    return;
                                }
                                // This id is later used as the fallback order id for server
                                // verification when the Google purchase JSON has no order id.
                                gpPay.setOrderId(orderInfo.orderId); //给gpPay设置orderId, 是本地设置
                                saveGpPay();   //保存到本地缓存

                                Log.d(TAG, "创建订单成功，订单ID: " + orderInfo.orderId);

                                //查询google服务端已购商品
                                client().queryPurchases();
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            doPurchaseFailureCallback(message);
                        }

                        @Override
                        public void onError(Exception e) {
                            doPurchaseFailureCallback(e.getMessage());
                        }
                    }, new TypeToken<Resp<OrderInfo>>() {
                    });
                } else { //无法链接服务,关闭流程
                    doPurchaseFailureCallback("Google Play connection fail,Please try it again later.");
                }
            }
        });
    }


    /**
     * Sends the whole gpPay as JSON under the key "gpPay" as a parameter-only log event.
     * Exceptions are logged and swallowed.
     */
    private void uploadLog(String event) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("gpPay", GsonUtils.toJson(gpPay));
            SDKTrackManager.getInstance().trackParamOnlyLog(getApplicationContext(), event, map);
        } catch (Exception e) {
            Log.i(TAG, "uploadLog:" + e.getMessage());
        }
    }

    //注册查询服务端商品事件
    private void registerQuerySkuDetailObserver() {
        client().querySkuEvent.observe(this, new Observer<BillingResponse>() {
            @Override
            public void onChanged(@Nullable BillingResponse billingResult) {
                if (billingResult.code == 0) {
                    //检查订单数据
                    if (!hasGpPay()) {
                        doPurchaseFailureCallback("gpPay is null,please try it again.");
                        return;
                    }

                    //启动Google支付界面
                    client().launchBillingFlow(UnionPayActivity.this, gpPay.getSkuId(), gpPay.getUserId(), gpPay.getObfuscatedProfileId());
                } else
                    doPurchaseFailureCallback(billingResult.message);
            }
        });
    }

    //注册Google购买更新事件
    private void registerPurchasesUpdateObserver() {
        // Receives the result of the billing flow started by this activity. An empty or null list
        // ends the flow as a failure.
        client().purchaseUpdateEvent.observe(this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(@Nullable List<Purchase> purchases) {
                if (purchases == null || purchases.isEmpty()) {
                    Log.d(TAG, "PurchasesUpdate - 没有任何购买的商品");
                    doPurchaseFailureCallback("You don't have any purchases");
                    return;
                }

                //检查订单数据
                if (!hasGpPay()) {
                    doPurchaseFailureCallback("Can not create the order");
                    return;
                }

                // Each purchase's original JSON is parsed into Pur, and the first whose productId
                // equals gpPay's sku is chosen. For purchases [A, B] with sku B, both purchase and
                // pur end up as B. With no match, pur holds the last one parsed, but the null
                // check below stops before it is used.
                Purchase purchase = null;
                Pur pur = null;
                for (Purchase it : purchases) { //过滤出当前商品
                    String purJson = it.getOriginalJson();
                    pur = BillingClientUtils
                            .getGson()
                            .fromJson(purJson, Pur.class);
                    if (pur.productId.equals(gpPay.getSkuId())) {
                        purchase = it;
                        break;
                    }
                }

                if (purchase == null) {
                    Log.d(TAG, "PurchasesUpdate -  未查询到购买的商品");
                    doPurchaseFailureCallback("Your purchase is not match the process");
                    return;
                }

                Log.d(TAG, "PurchasesUpdate - " + "支付状态" + pur.purchaseState + ":" + purchase.getPurchaseState());
                // Only PURCHASED goes on to verification; unspecified, pending and any other state
                // each end the flow with their own message.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {//未指定状态
                    doPurchaseFailureCallback("Your purchase state is unspecified,please concat the Google Play");
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {//挂起状态
                    doPurchaseFailureCallback("Your purchase state is pending,please try it again later.");
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {//已购买状态(等待向我方服务器验证)
                    // This loading view is dismissed by doPurchaseFailureCallback or
                    // doPurchaseSuccessCallback, whichever verification or consumption ends in.
                    ViewManager.showLoading(UnionPayActivity.this, "Pending...");
                    // When Google's JSON has no order id, the server order created earlier is used
                    // instead. The signature and receipt are then written into gpPay, the cache
                    // and PurchaseStorage, and that stored record is deleted by original JSON only
                    // when verification succeeds.
                    String gOrderId = pur.getGOrderId();
                    if (TextUtils.isEmpty(gOrderId)) {
                        gOrderId = gpPay.getOrderId();
                        Log.d(TAG, "PurchasesUpdate - 未查询到已购商品订单ID号，将订单和票据存本地");

                        //将订单数据和票据存在本地
                        gpPay.setSignature(purchase.getSignature());
                        gpPay.setReceiptData(purchase.getOriginalJson());
                        saveGpPay();
                        try {
                            PurchaseStorage.getInstance(UnionPayActivity.this).add(gpPay);
                        } catch (Exception e) {
                            Log.i("TAG", "Catch PurchaseStorage add Exception");
                        }
                    } else
                        Log.d(TAG, "PurchasesUpdate -  查询到已购商品订单ID号:" + gOrderId);

                    //异步校验 + 消费
                    acknowledgeAndConsumeThenClosePurchaseFlow(gOrderId, purchase);
                    // Returns without a callback; the success or failure callback comes later from
                    // verification and consumption.
                    return;
                } else {//当前支付没有购买状态
                    doPurchaseFailureCallback("Your purchase state is not purchased");
                }
            }
        });
    }

    //注册查询已有未消费购买事件
    private void registerQueryExitPurchasesObserver() {
        // Receives the purchases already owned but not consumed, queried right after the server
        // order was created. An empty result means nothing blocks the new purchase, so the normal
        // launch path runs.
        client().existPurchaseEvent.observe(this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(@Nullable List<Purchase> existPurchases) {
                if (existPurchases == null || existPurchases.size() == 0) {
                    Log.d(TAG, "QueryExitPurchases -  未查询到待消费商品:0");
                    launchBillingFlowWithQuerySkuDetail();  //检查当前SKU是否存在本地, 存在直接购买, 否则从google拉取
                } else {
                    //检查订单数据
                    if (!hasGpPay()) {
                        doPurchaseFailureCallback("Can not create the order");
                        return;
                    }

                    //过滤匹配出当前商品
                    Purchase purchase = null;
                    Pur pur = null;
                    for (Purchase it : existPurchases) {
                        String purJson = it.getOriginalJson();
                        pur = BillingClientUtils
                                .getGson()
                                .fromJson(purJson, Pur.class);
                        if (pur.productId.equals(gpPay.getSkuId())) {
                            purchase = it;
                            break;
                        }
                    }
                    // Leftovers for other products are ignored; only one matching the current sku
                    // has to be cleared before buying again.
                    if (purchase == null) {
                        Log.d(TAG, "QueryExitPurchases -  未查询到待消费商品:null");
                        launchBillingFlowWithQuerySkuDetail();  //检查当前SKU是否存在本地, 存在直接购买, 否则从google拉取
                        return;
                    }

                    Log.d(TAG, "QueryExitPurchases -  查询到商品[" + pur.productId + "]");
                    Log.d(TAG, "QueryExitPurchases - " + "支付状态" + pur.purchaseState + ":" + purchase.getPurchaseState());
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {//未指定状态
                        doPurchaseFailureCallback("Your last purchase state is unspecified,please concat the Google Play");
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {//挂起状态
                        doPurchaseFailureCallback("Your last purchase state is pending,please try it again later.");
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {//已购买状态(等待向我方服务器验证)
                        // Two cases. If the leftover has an order id, its own or one found
                        // locally, it is verified under that id and consumed, then the current
                        // order's purchase is launched. If no id is found at all, the leftover is
                        // credited to the current order and the flow closes. Example: current
                        // order "X", leftover with no id and no local record: it is verified as
                        // "X", consumed, success is reported, and no new billing flow opens.
                        String gOrderId = pur.getGOrderId();
                        if (!TextUtils.isEmpty(gOrderId)) {
                            Log.d(TAG, "QueryExitPurchases -  查询到待消费商品订单ID号:" + gOrderId);
                            acknowledgeAndConsumeThenLaunchPurchaseFlow(gOrderId, purchase);
                        } else {
                            Log.d(TAG, "QueryExitPurchases -  未查询到待消费商品订单号");
                            //本地查询订单号
                            String localOrderId = BillingClientUtils.queryGOrderIdFromLocalPurchase(UnionPayActivity.this, purchase.getOriginalJson());
                            if (TextUtils.isEmpty(localOrderId)) {
                                gOrderId = gpPay.getOrderId();
                                Log.d(TAG, "QueryExitPurchases -  未查询到待消费商品本地订单号，使用最新订单号:" + gOrderId);
                                acknowledgeAndConsumeThenClosePurchaseFlow(gOrderId, purchase);
                            } else {
                                Log.d(TAG, "QueryExitPurchases - 查询到待消费商品本地订单号:" + localOrderId);
                                acknowledgeAndConsumeThenLaunchPurchaseFlow(localOrderId, purchase);
                            }
                        }
                    } else {//当前支付没有购买状态
                        doPurchaseFailureCallback("Your last purchase state is not purchased");
                    }
                }
            }
        });
    }

    //消耗商品,然后启动购买流程
    private void consumeSkuThenLaunchPurchaseFlow(String purchaseToken) {
        // Consuming the leftover frees the product to be bought again. On OK the current order's
        // billing flow starts; any other response ends the flow and leaves the purchase
        // unconsumed.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        //消耗该商品
        client().consumeAsync(consumeParams, (result, token) -> {
            Log.d(TAG, "QueryExitPurchases - 确认商品的消费状态:" + result.getResponseCode());
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                //查询可消耗类型商品及启动支付
                launchBillingFlowWithQuerySkuDetail();
            } else
                doPurchaseFailureCallback("Please restart the purchase process to complete the last order.");
        });
    }

    //消耗商品,然后关闭购买流程
    private void consumeSkuThenClosePurchaseFlow(String purchaseToken) {
        // Final step of a completed purchase: OK reports success to the caller, any other response
        // reports failure.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        //消耗该商品
        client().consumeAsync(consumeParams, (result, token) -> {
            Log.d(TAG, "PurchasesUpdate - 确认商品的消费状态:" + result.getResponseCode());
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                doPurchaseSuccessCallback();
            else
                doPurchaseFailureCallback("Please restart the purchase process to complete the last order.");
        });
    }

    //验证购买请求, 然后关闭购买流程(错误关闭支付流程)
    private void acknowledgeAndConsumeThenClosePurchaseFlow(String gOrderId, Purchase purchase) {
        // On server success, revenue is tracked with the server's amount and currency and the
        // stored receipt is deleted by its original JSON. Both steps sit in one try block, so a
        // failure in either still lets consumption go ahead.
        DispatcherCallback<OrderInfo> updateOrderCallback = new DispatcherCallback<OrderInfo>() {
            @Override
            public void onSuccess(String message, OrderInfo orderInfo) {
                try {
                    UnionPay revenue = new UnionPay();
                    revenue.setAmount(orderInfo.amount);
                    revenue.setCurrency(orderInfo.currency);
                    SDKTrackManager.getInstance().trackRevenueEvent(getApplicationContext(), revenue);
                    Log.d(TAG, "PurchasesUpdate - 商品已确认，上报第三方");
                    PurchaseStorage.getInstance(UnionPayActivity.this).delete(purchase.getOriginalJson());
                } catch (Exception e) {
                    Log.i("TAG", "Catch acknowledgeAndConsumeThenClosePurchaseFlow Exception");
                }

                //确认消耗商品并关闭流程
                consumeSkuThenClosePurchaseFlow(purchase.getPurchaseToken());
            }

            @Override
            public void onFailure(int code, String message) {
                // Server codes 1014 and 1011 skip revenue tracking and receipt deletion and go
                // straight to consumption. Any other code ends the flow without consuming, so the
                // purchase stays owned and a later launch's existing-purchase check may pick it up
                // again.
                if (code == 1014 || code == 1011)
                    //订单已校验过, 直接消耗
                {
                    Log.d(TAG, "PurchasesUpdate - 订单已被确认，此次是重新发起的校验请求");
                    consumeSkuThenClosePurchaseFlow(purchase.getPurchaseToken());

                } else
                    doPurchaseFailureCallback(message);
            }

            @Override
            public void onError(Exception e) {
                doPurchaseFailureCallback(e.getMessage());
            }
        };

        //发送校验请求, 等待回调
        Log.d(TAG, "PurchasesUpdate - 发起校验订单请求");
        UnionBilling.getInstance().resetCurRetryTimes();
        // Verification is asynchronous; it sends the chosen order id with Google's signature and
        // original JSON, and updateOrderCallback decides how the flow ends.
        UnionBilling.getInstance().verifyPaymentWithoutOrderId(this, gOrderId, purchase.getSignature(), purchase.getOriginalJson(), updateOrderCallback);
    }

    //验证购买请求, 然后启动购买流程(错误关闭支付流程)
    private void acknowledgeAndConsumeThenLaunchPurchaseFlow(String gOrderId, Purchase purchase) {
        // Same verification handling as the close variant; the difference is that consumption here
        // leads to launching the current order's purchase instead of finishing.
        DispatcherCallback<OrderInfo> updateOrderCallback = new DispatcherCallback<OrderInfo>() {
            @Override
            public void onSuccess(String message, OrderInfo orderInfo) {
                try {
                    UnionPay revenue = new UnionPay();
                    revenue.setAmount(orderInfo.amount);
                    revenue.setCurrency(orderInfo.currency);
                    //上报第三方
                    SDKTrackManager.getInstance().trackRevenueEvent(getApplicationContext(), revenue);
                    Log.d(TAG, "QueryExitPurchases - 商品已确认，上报第三方");

                    PurchaseStorage.getInstance(UnionPayActivity.this).delete(purchase.getOriginalJson());
                } catch (Exception e) {
                    Log.i("TAG", "Catch acknowledgeAndConsumeThenLaunchPurchaseFlow Exception");
                }

                //确认商品已被消耗,且符合要求则重新启动购买流程
                consumeSkuThenLaunchPurchaseFlow(purchase.getPurchaseToken());
            }

            @Override
            public void onFailure(int code, String message) {
                if (code == 1014 || code == 1011)
                    //订单已校验过, 直接消耗
                {
                    Log.d(TAG, "QueryExitPurchases - 订单已被确认，此次是重新发起的校验请求");
                    consumeSkuThenLaunchPurchaseFlow(purchase.getPurchaseToken());

                } else
                    doPurchaseFailureCallback(message);
            }

            @Override
            public void onError(Exception e) {
                doPurchaseFailureCallback(e.getMessage());
            }
        };

        //发送校验请求, 等待回调
        Log.d(TAG, "QueryExitPurchases - 发起校验订单请求");
        UnionBilling.getInstance().resetCurRetryTimes();
        UnionBilling.getInstance().verifyPaymentWithoutOrderId(this, gOrderId, purchase.getSignature(), purchase.getOriginalJson(), updateOrderCallback);
    }

    /**
     * Dismisses loading, shows the message, reports failure with code 1 to the stored purchase
     * callback, and finishes. The finally block makes sure the dispatcher is notified and the
     * activity finished even if posting the toast throws. Dispatcher work is posted to the UI
     * thread because this is also called from asynchronous billing and HTTP callbacks.
     */
    private void doPurchaseFailureCallback(final String msg) {
        ViewManager.dismissLoading();
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Log.i("TAG", "Catch runOnUiThread Toast Exception");
        } finally {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), 1, msg);
                }
            });
            finish();
        }
    }

    /**
     * Reports success with an empty JsonObject as the data, then finishes the activity, which
     * disconnects billing in onDestroy.
     */
    private void doPurchaseSuccessCallback() {
        ViewManager.dismissLoading();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "The purchase process completed successfully", Toast.LENGTH_LONG).show();
                DispatcherManager.getInstance().onSuccess(client().getPurchaseCallback(), "The purchase process completed successfully", new JsonObject());
            }
        });
        finish();
    }

    /**
     * Back presses are ignored, so the flow ends through finish() in the callbacks and not by the
     * user leaving midway.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Writes gpPay as Gson JSON under "pay". A null order writes nothing, and write failures are
     * only logged, so the in-memory copy still holds for this launch.
     */
    private void saveGpPay() {  //缓存/写入本地
        if (gpPay != null) {
            try {
                String json = BillingClientUtils.getGson().toJson(gpPay);
                Cache.getInstance().getFileCache(getApplicationContext()).writeString("pay", json);
            } catch (Exception e) {
                Log.i("TAG", "Catch Cache writeString Exception");
            }
        }
    }

    /**
     * Returns true at once when the field is set. Otherwise it tries to restore from the cache: a
     * missing entry reads as the default and returns false, and a read or parse error also returns
     * false.
     */
    private boolean hasGpPay() { //对象缓存/本地检查
        if (gpPay == null) {
            try {
                String json = Cache.getInstance().getFileCache(getApplicationContext()).readString("pay", "");
                if (TextUtils.isEmpty(json)) return false;
                gpPay = BillingClientUtils.getGson().fromJson(json, GPPay.class);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clearing both the field and the cache entry keeps hasGpPay from restoring an earlier
     * launch's order; it also dismisses any loading view left open.
     */
    private void resetGpPay() {//对象缓存重置
        gpPay = null;
        try {
            Cache.getInstance().getFileCache(getApplicationContext()).remove("pay");
            ViewManager.dismissLoading();
        } catch (Exception e) {
            Log.i("TAG", "Catch Cache remove Exception");
        }
    }
}
