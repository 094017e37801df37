/*
 * Runs as a lifecycle-bound Android service that redeems pre-registration rewards: it takes the
 * role from the start intent, has the PreReissuedClient connect to Google Play, and reacts to that
 * client's LiveData. A connection result leads either to a purchase query or to a limited
 * reconnect. The query result is filtered down to an acknowledged, purchased product whose ID ends
 * in ".pre" and that carries no order ID; that product is verified with the backend together with
 * the role, then consumed. Outcomes go to the client's purchase callback through
 * DispatcherManager. Observers are registered in onCreate, so they are in place before
 * onStartCommand starts a connection.
 */
package com.dalrevex.sdk.billing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.billing.bean.Pur;
import com.dalrevex.sdk.billing.clients.PreReissuedClient;
import com.dalrevex.sdk.billing.utils.BillingClientUtils;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.VerifyReceiptData;

import java.util.List;

public class UnionPreRegisterService extends LifecycleService {

    private final String TAG = "UnionPreRegisterService";

    // 最大重新连接次数
    private final int maxConnectionTimes = 3;
    /**
     * Counts failed connection reports for this service instance. With a limit of 3, the first and
     * second failures each trigger a new create() and the third ends the attempts.
     */
    private int curConnectionTime = 0;

    /**
     * Fetches the client through PreReissuedClient.getInstance with the application on every call;
     * all observers, callbacks and the lifecycle registration go through this accessor.
     */
    private PreReissuedClient client() {
        return PreReissuedClient.getInstance(getApplication());
    }

    /**
     * Role sent in the start intent. A later intent without the extra leaves the earlier value in
     * place; it supplies the server and role fields of the receipt check.
     */
    private UnionRole unionRole;

    @Override
    public void onCreate() {
        super.onCreate();
        registerConnectionObserver();
        registerQueryExitPurchasesObserver();
        // Registering the client as a lifecycle observer hands it this service's lifecycle events,
        // alongside the explicit create() and destroy() calls.
        getLifecycle().addObserver(client());
        Log.d(TAG, "Service onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service onStartCommand");
        if (intent != null) {
            unionRole = (UnionRole) intent.getSerializableExtra("unionRole");
        }
        // A connection is only started once a role is known, since verification needs it; a start
        // with no role, and none kept from before, does nothing.
        if (unionRole != null) {
            try {
                client().create();
            }catch (Exception e){
                Log.i("TAG","Catch client create Exception");
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Service onDestroy");
        try {
            // destroy() runs before super.onDestroy(), while the observers are still attached; a
            // failure is only logged, so shutdown still completes.
            client().destroy();
        }catch (Exception e){
            Log.i("TAG","Catch client destroy Exception");
        }
        super.onDestroy();
    }

    private void registerConnectionObserver() {
        try {
            // Observed with this service as owner, so updates stop arriving once the service is
            // destroyed.
            client().connectionStatus.observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean connected) {
                    Log.d(TAG, "Google服务链接状态: " + connected);
                    if (connected) {
                        // A successful connection goes straight to a purchase query, whose result
                        // arrives through existPurchaseEvent.
                        client().queryPurchases();
                    } else {
                        curConnectionTime++;
                        if (curConnectionTime < maxConnectionTimes) {
                            // 检测不通过，重新连接
                            client().create();
                        } else {
                            Log.d(TAG, "Google服务链接状态:无法链接，行为终止");
                        }
                    }
                }
            });
        }catch (Exception e){
            Log.i("TAG","Catch registerConnectionObserver Exception");
        }
    }


    private void registerQueryExitPurchasesObserver() {
        try {
            // Each emitted purchase list is scanned for one pre-registration reward to redeem.
            client().existPurchaseEvent.observe(this, new Observer<List<Purchase>>() {
                @Override
                public void onChanged(List<Purchase> purchases) {
                    if (null != purchases && purchases.size() != 0) {
                        for (Purchase purchase : purchases) {
                            if (purchase == null) {
                                Log.d(TAG, "未查询到待消费商品:" + null);
                            } else {
                                String originJson = purchase.getOriginalJson();
                                // The original JSON is parsed into Pur to read the product ID and
                                // the order ID the purchase carries.
                                Pur pur = BillingClientUtils.getGson().fromJson(originJson, Pur.class);

                                // 预注册商品才处理
                                if (!pur.productId.endsWith(".pre")) {
                                    continue;
                                }

                                // Only purchases in the PURCHASED state go on; unspecified,
                                // pending and any other state are logged and skipped.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                                    Log.d(TAG, "Your last purchase state is unspecified,please concat the Google Play");
                                    continue;
                                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                    Log.d(TAG, "Your last purchase state is pending,please try it again later.");
                                    continue;
                                } else if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    Log.d(TAG, "Your last purchase state is not purchased");
                                    continue;
                                }

                                String gOrderId = pur.getGOrderId();
                                // A purchase that already carries an order ID is left alone here;
                                // only purchases without one are treated as pre-registration
                                // grants.
                                if (!TextUtils.isEmpty(gOrderId)) {
                                    Log.d(TAG, "查询到待消费商品订单ID号["+gOrderId+"]");
                                    continue;
                                }

                                Log.d(TAG, "已查询到待消费商品[" + pur.productId + "],确认状态:" + purchase.isAcknowledged());

                                // Only acknowledged purchases are verified, and the break means at
                                // most one is handled per list. For example, with two acknowledged
                                // ".pre" purchases, only the first is sent.
                                if (purchase.isAcknowledged()) { //已经确认的商品
                                    Log.d(TAG, "未查询到待消费商品透传的订单号");
                                    acknowledgeAndConsume(UnionPreRegisterService.this, purchase);
                                    break;
                                }
                            }
                        }
                    } else {
                        Log.d(TAG, "未查询到待消费商品:" + 0);
                        // A null or empty list is reported as failure code -1 to the client's
                        // purchase callback.
                        DispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), -1, "未查询到待消费商品");
                    }
                }
            });
        }catch (Exception e){
            Log.i("TAG","Catch registerQueryExitPurchasesObserver Exception");
        }
    }


    /**
     * Consumes by purchase token; the response code is only logged and no callback is notified
     * either way.
     */
    private void consumeSku(String token) {
        try {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(token)
                    .build();

            client().consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
                Log.d(TAG, "确认商品的消费状态:" + billingResult.getResponseCode());
            });
        }catch (Exception e){
            Log.i("TAG","Catch client consumeAsync Exception");
        }
    }


    /**
     * Sends the role data, signature and original JSON for server verification; the purchase is
     * consumed on acceptance, and every other outcome is reported.
     */
    private void acknowledgeAndConsume(Context context, final Purchase purchase) {
        try {
            Log.d(TAG, "发起校验订单请求");

            DispatcherCallback<OrderInfo> dispatcherCallback = new DispatcherCallback<OrderInfo>() {
                @Override
                public void onSuccess(String successMsg, OrderInfo data) {
                    // Success is reported with an empty JsonObject before consumption starts, so
                    // the caller hears of it whatever the consume result.
                    DispatcherManager.getInstance().onSuccess(client().getPurchaseCallback(), "Successfully", new JsonObject());

                    consumeSku(purchase.getPurchaseToken());
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    if (errCode == 1014 || errCode == 1011) {
                        // 若订单已确认，则继续消耗。此次是重新发起的校验请求
                        Log.d(TAG, "订单已被确认，此次是重新发起的校验请求");
                        consumeSku(purchase.getPurchaseToken());
                    } else {
                        // Any other failure code and message are passed to the purchase callback
                        // unchanged, and the purchase stays unconsumed.
                        Log.d(TAG, errMsg);
                        DispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), errCode, errMsg);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.d(TAG, e.getMessage());
                    DispatcherManager.getInstance().onError(client().getPurchaseCallback(), e);
                }

            };
            // Checked after the callback is built but before any request. Without a role the
            // purchase is neither verified nor consumed, and failure -1 is reported.
            if (null == unionRole) {
                DispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), -1,"角色信息为空");
                return;
            }
            UnionHttpApi.verifyReceiptData(
                    context,
                    new VerifyReceiptData(
                            unionRole.getServerId(),
                            unionRole.getServerName(),
                            unionRole.getRoleId(),
                            unionRole.getRoleName(),
                            purchase.getSignature(),
                            purchase.getOriginalJson()
                    ),
                    dispatcherCallback,
                    new TypeToken<Resp<OrderInfo>>() {
                    });
        }catch (Exception e){
            Log.i("TAG","Catch acknowledgeAndConsume Exception");
        }
    }
}
