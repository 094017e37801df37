/*
 * Redeems Google Play purchases that were bought but not yet completed, using a process-wide
 * singleton that initToStart sets going. It opens a new BillingClient, queries in-app purchases
 * and then subscriptions, and collects the eligible ones into googlePurchases. It skips ".pre" and
 * ".rew" products, in-app purchases not in the PURCHASED state, acknowledged ".sub" items and
 * anything without an order ID. The list is then worked through one entry at a time, with each
 * async callback starting the next. Each entry is verified with the backend by order ID; on
 * success it is reported as revenue and removed from local storage, and then consumed or, for
 * subscriptions, passed over. When the list is done it is cleared and the client is ended.
 * productType, the list and the retry counter are shared across these callbacks, so the steps rely
 * on this order.
 */
package com.dalrevex.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.GooglePurchase;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.billing.bean.Pur;
import com.dalrevex.sdk.billing.storage.PurchaseStorage;
import com.dalrevex.sdk.billing.utils.BillingClientUtils;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.VerifyReceiptDataWithOrderId;

import java.util.ArrayList;
import java.util.List;

/**
 * 补发商品服务
 */

public class UnionReissueRewardService implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, PurchasesResponseListener {
    private final String TAG = "ReissueRewardService";

    /**
     * Counts connection attempts that failed since the last initToStart; retryConnect stops after
     * the third.
     */
    private int curConnectionTime = 0;

    private Context context;
    /**
     * Replaced by a new instance on each initConnection; destroy ends it but keeps the reference.
     */
    private BillingClient billingClient;
    /**
     * Product type of the query in flight: INAPP for the first pass and SUBS for the second. It is
     * also stamped onto each parsed purchase as inAppType.
     */
    private String productType = BillingClient.ProductType.INAPP;

    private static volatile UnionReissueRewardService INSTANCE;

    /**
     * Purchases gathered across both query passes, processed by index in multipleRequest and
     * cleared at the end of a run.
     */
    private List<GooglePurchase> googlePurchases = new ArrayList<>();


    private UnionReissueRewardService(Activity activity) {
        this.context = activity.getApplicationContext();
    }


    /**
     * Double-checked lazy creation on the volatile field. The activity only matters on the first
     * call, and later activities are ignored.
     */
    public static UnionReissueRewardService getInstance(Activity activity) {
        if (null == INSTANCE) {
            synchronized (UnionReissueRewardService.class) {
                if (null == INSTANCE) {
                    INSTANCE = new UnionReissueRewardService(activity);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Resets the retry count and ends any previous client before starting, so each run begins on a
     * new connection. After endConnection, isReady is false, so checkBillingClientIsReady goes on
     * to initConnection.
     */
    public void initToStart() {
        Log.d(TAG, "initToStart");
        curConnectionTime = 0;
        destroy();
        checkBillingClientIsReady();
    }

    public Context getContext() {
        if (null == context) {
            // Falls back to the application context from LifecycleCallback.CREATE when none was
            // kept.
            context = LifecycleCallback.CREATE.getApplicationContext();
        }
        return context;
    }

    private void checkBillingClientIsReady() {
        Log.d(TAG, "checkBillingClientIsReady");
        // A ready client is reused for a query directly; a missing or unready one gets a new
        // connection.
        if (null != billingClient) {
            if (!billingClient.isReady()) {
                initConnection();
            } else {
                queryPurchases();
            }
        } else {
            initConnection();
        }
    }

    public void initConnection() {
        if (null == context) {
            context = LifecycleCallback.CREATE.getApplicationContext();
        }
        // If no context can be found even through LifecycleCallback, the attempt counts as a
        // failure through retryConnect.
        if (null == context) {
            retryConnect();
            Log.e(TAG, "initConnection: context is null");
            return;
        }
        // Purchase updates go to this object's onPurchasesUpdated, which ignores them; the
        // connection result arrives in onBillingSetupFinished.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }


    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // A client still connecting is ended too, so its connection is released.
        if (null != billingClient) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    /**
     * 重试
     */
    private void retryConnect() {
        // Example: starting from 0 after initToStart, the first and second failures raise the
        // count to 1 and 2 and try again; the third raises it to 3 and ends the client.
        curConnectionTime = curConnectionTime + 1;
        if (curConnectionTime < 3) {
            checkBillingClientIsReady();
        } else {
            destroy();// 释放
            Log.d(TAG, "Google服务连接状态:无法连接，行为终止");
        }
    }

    public void queryPurchases() {
        Log.e(TAG, "queryPurchases查询商品: " + productType);

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();

        // Results come back in onQueryPurchasesResponse; billingClient must already be connected
        // at this point.
        billingClient.queryPurchasesAsync(queryPurchasesParams, this);
    }


    private boolean isInAppType() {
        // An empty productType is reset to INAPP, so a blank type is treated as the in-app pass.
        if (TextUtils.isEmpty(productType)) {
            productType = BillingClient.ProductType.INAPP;//流程无问题初始化商品类型
        }
        return TextUtils.equals(BillingClient.ProductType.INAPP, productType);
    }

    /**
     * 支付状态判断
     *
     * @param pur
     */
    private boolean purchaseInvalid(Pur pur) {
        Log.d(TAG, "PurchasesUpdate - " + "支付状态: " + pur.purchaseState + " — " + pur.purchaseTransformState);
        // Returns true for any purchaseTransformState other than PURCHASED, which makes the caller
        // skip the purchase.
        if (pur.purchaseTransformState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            Log.d(TAG, "Your last purchase state is unspecified,please concat the Google Play");
            return true;
        } else if (pur.purchaseTransformState == Purchase.PurchaseState.PENDING) {
            Log.d(TAG, "Your purchase state is pending,please try it again later.");
            return true;
        } else if (pur.purchaseTransformState != Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "Your purchase state is not purchased");
            return true;
        }
        return false;
    }

    private void addToList(Pur pur, Purchase purchase) {
        // Uses the order ID from the purchase payload first, then looks one up in local records by
        // original JSON; if neither is found, the purchase is dropped.
        String gOrderId = pur.getGOrderId();
        if (TextUtils.isEmpty(gOrderId)) {
            String originJson = purchase.getOriginalJson();
            gOrderId = BillingClientUtils.queryGOrderIdFromLocalPurchase(context, originJson);
        }
        if (TextUtils.isEmpty(gOrderId)) {
            Log.d(TAG, "待消费/确定品本地订单号未查询到,无法确认");
            return;
        }

        Log.d(TAG, "查询到待消费/确定的商品：" + pur.productId + ",对应的商品本地订单号:" + gOrderId);

        // Copies the token, signature, JSON and in-app flag needed later for verification and for
        // choosing between consume and acknowledge.
        GooglePurchase googlePurchase = new GooglePurchase(pur.productId);
        googlePurchase.setGOrderId(gOrderId);
        googlePurchase.setSkuId(pur.productId);
        googlePurchase.setPurchaseToken(pur.purchaseToken);
        googlePurchase.setOriginalJson(purchase.getOriginalJson());
        googlePurchase.setSignature(purchase.getSignature());
        googlePurchase.setInAppType(pur.inAppType);

        googlePurchases.add(googlePurchase);
    }

    /**
     * 多条执行
     */
    private void multipleRequest(int index) {
        // Advances the sequential chain; past the last index the list is cleared and the client is
        // ended. For example, with two entries, index 2 finishes the run.
        if (index < googlePurchases.size()) {
            acknowledgeAndConsume(index);
        } else {
            googlePurchases.clear();
            destroy();
        }
    }

    private void consumeOrAcknowledge(GooglePurchase googlePurchase, int index) {
        // In-app entries are consumed; subscriptions only move on to the next entry, because
        // acknowledgePurchase makes no billing call.
        if (googlePurchase.isInAppType()) {//内购
            consumeSku(index, googlePurchase.getPurchaseToken());
        } else {//订阅
            acknowledgePurchase(index);
        }
    }

    private void consumeSku(int index, String purchaseToken) {
        try {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();

            // The next entry starts from the consume callback whatever the response code, so one
            // failed consume does not stop the run.
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String token) {
                    Log.d(TAG, "内购商品消费结果:" + billingResult.getResponseCode());
                    multipleRequest(index + 1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void acknowledgePurchase(int index) {
        Log.d(TAG, "acknowledgePurchase - 订阅商品的验单成功，服务端已确认订阅");
        multipleRequest(index + 1);
    }

    private void acknowledgeAndConsume(int index) {
        // Verifies the entry with its order ID, signature, JSON and a fixed store name. Every
        // callback path ends by consuming or acknowledging it, or by moving to the next index.
        GooglePurchase googlePurchase = googlePurchases.get(index);
        try {
            DispatcherCallback<OrderInfo> dispatcherCallback = new DispatcherCallback<OrderInfo>() {
                @Override
                public void onSuccess(String successMsg, OrderInfo data) {
                    try {
                        // Revenue is reported with the server's amount and currency; a failure
                        // here is only printed and does not stop the flow.
                        UnionPay unionPay = new UnionPay();
                        unionPay.setAmount(data.amount);
                        unionPay.setCurrency(data.currency);

                        //上报事件给第三方
                        SDKTrackManager.getInstance().trackRevenueEvent(context, unionPay);
                        Log.d(TAG, "商品已确认，上报第三方");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //删除当前已确认的商品
                    try {
                        // The local copy is deleted by its original JSON, so later lookups in
                        // storage no longer find it.
                        PurchaseStorage.getInstance(context).delete(googlePurchase.getOriginalJson());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //本地订单号为空，处理下一条
                    if (TextUtils.isEmpty(googlePurchase.getGOrderId())) {
                        multipleRequest(index + 1);
                        return;
                    }
                    //本地订单号存在
                    consumeOrAcknowledge(googlePurchase, index);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    // When the failure is not one of these two codes, or there is no order ID, the
                    // entry is skipped without being consumed.
                    if (!TextUtils.isEmpty(googlePurchase.getGOrderId())
                            && (errCode == 1014 || errCode == 1011)) {//本地订单号存在 && 订单已被确认,继续消耗商品
                        Log.d(TAG, "订单已被确认，此次是重新发起的校验请求");
                        consumeOrAcknowledge(googlePurchase, index);
                        return;
                    }
                    multipleRequest(index + 1);
                }

                @Override
                public void onError(Exception e) {
                    Log.d(TAG, e.getMessage());
                    // On an error, an entry with an order ID is still consumed or acknowledged;
                    // one without an order ID is skipped.
                    if (TextUtils.isEmpty(googlePurchase.getGOrderId())) {
                        multipleRequest(index + 1);
                    } else {
                        consumeOrAcknowledge(googlePurchase, index);
                    }
                }
            };

            Log.d(TAG, "发起校验订单请求");

            UnionHttpApi.verifyReceiptDataWithOrderId(
                    context,
                    new VerifyReceiptDataWithOrderId(
                            googlePurchase.getGOrderId(),
                            googlePurchase.getSignature(),
                            googlePurchase.getOriginalJson(),
                            "GooglePlay"
                    ),
                    dispatcherCallback,
                    new TypeToken<Resp<OrderInfo>>() {
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "Google服务连接成功");
            // The BillingClient is ready. You can query purchases here.
            productType = BillingClient.ProductType.INAPP;

            //查询商品
            queryPurchases();
        } else {
            // Any non-OK setup result counts toward the three-attempt limit.
            retryConnect();
        }
    }


    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        //nothing to do
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());

        // An empty list still reaches the pass switch below, so the subscription pass runs even
        // when no in-app purchases are found.
        if (purchaseList.isEmpty()) {
            Log.d(TAG, "未查询到待消费/确定商品");
        } else {
            for (Purchase purchase : purchaseList) {
                if (purchase == null) {
                    Log.d(TAG, "未查询到待消费商品:" + null);
                } else {

                    Log.e(TAG, "查询到的商品: " + purchase);

                    String originJson = purchase.getOriginalJson();
                    Pur pur = BillingClientUtils.getGson().fromJson(originJson, Pur.class);

                    // Fields not taken from the JSON are filled from the Purchase:
                    // purchaseTransformState feeds purchaseInvalid, and inAppType records which
                    // pass found the purchase.
                    pur.originalJson = purchase.getOriginalJson();
                    pur.signature = purchase.getSignature();
                    pur.purchaseTransformState = purchase.getPurchaseState();
                    pur.inAppType = isInAppType();

                    // 预注册 补发商品不处理
                    if (pur.productId.endsWith(".pre") || pur.productId.endsWith(".rew")) {
                        continue;
                    }

                    //订单状态判断,非内购不判断
                    if (isInAppType() && purchaseInvalid(pur)) {
                        continue;
                    }

                    //已确认的订阅商品不上报
                    if (pur.productId.endsWith(".sub") && purchase.isAcknowledged()) {
                        Log.d(TAG, "查询到已经确定的订阅商品[" + pur.productId + "],确认状态:" + purchase.isAcknowledged());
                        continue;
                    }

                    // 将查询到商品添加集合
                    addToList(pur, purchase);
                }
            }
        }

        //先查询内购，再查询订阅
        if (isInAppType()) {
            // Example: the first response arrives with productType INAPP, so it switches to SUBS
            // and queries again; the second response sees SUBS and starts processing at index 0.
            productType = BillingClient.ProductType.SUBS;
            queryPurchases();
        } else {
            //开始执行队列
            multipleRequest(0);
        }
    }
}
