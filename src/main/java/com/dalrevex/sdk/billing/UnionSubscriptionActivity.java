/*
 * Runs one Google Play subscription purchase for an order passed in the launching intent, then
 * reports success or failure to the purchase callback held by the billing client. The chain runs
 * through LiveData observers: a connected client triggers a feature check, then a query of
 * existing purchases. An unacknowledged match for the same SKU is verified against the server
 * under a resolved order ID. Otherwise a server order is created, product details are queried and
 * the billing flow is launched, with the result verified the same way. The order data lives in the
 * gpPay field, mirrored in a file cache under the key "subscribe".
 */
package com.dalrevex.sdk.billing;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.billing.bean.BillingResponse;
import com.dalrevex.sdk.billing.bean.GPPay;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.billing.bean.Pur;
import com.dalrevex.sdk.billing.clients.SubscriptionClient;
import com.dalrevex.sdk.billing.storage.PurchaseStorage;
import com.dalrevex.sdk.billing.utils.BillingClientUtils;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.functions.Consumer;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.views.ViewManager;

import java.util.List;

public class UnionSubscriptionActivity extends AppCompatActivity {
    private static final String TAG = "SubscriptionActivity";

    /**
     * Order being paid for; null until onCreate reads the intent, and hasGpPay can restore it from
     * the file cache when it is null.
     */
    private GPPay gpPay;

    /**
     * Every use of the billing client goes through getInstance with the application, so the
     * activity keeps no reference of its own.
     */
    private SubscriptionClient client() {
        return SubscriptionClient.getInstance(this.getApplication());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears both the field and the cached copy first, so hasGpPay cannot bring back an order
        // left from an earlier run.
        resetGpPay();
        gpPay = (GPPay) getIntent().getSerializableExtra("pay");
        if (gpPay == null) {
            this.doPurchaseFailureCallback("Order info is not set");
            return;
        }
        // The observers must be registered before create() starts the connection, since each step
        // of the flow reacts to a result posted by the previous one.
        saveGpPay();
        handlerObserver();
        this.getLifecycle().addObserver(client());
        client().create();
        ViewManager.showLoading(this, "Loading...");
        Log.d(TAG, "开始链接Google服务");
    }

    @Override
    protected void onDestroy() {
        client().destroy();
        Log.d(TAG, "断开Google服务链接");
        super.onDestroy();
    }

    /**
     * Connection attempt budget: the first failure makes the counter 1 and reconnects, the second
     * makes it 2 and reconnects, the third reaches 3 and fails the purchase, so at most three
     * connections are tried. The counter is never reset on success.
     */
    private final int maxConnectionTimes = 3;
    private int currentConnectionTime = 0;

    private void handlerObserver() {
        // A successful connection only starts the subscription feature check; the flow continues
        // in the supportResult observer.
        client().connectionStatus.observe(this, connected -> {
            Log.d(TAG, "Google服务连接状态: " + connected);
            if (connected) {
                client().checkFeatureSupported();
            } else {
                if (++currentConnectionTime < maxConnectionTimes) {
                    client().create();
                } else {
                    Log.d(TAG, "Google服务链接状态:无法链接，行为终止");
                    this.doPurchaseFailureCallback("Google Play connection fail,Please try it again later.");
                }
            }
        });

        client().supportResult.observe(this, result -> {
            // A null result counts as unsupported, so the flow ends before any purchase query.
            if (result == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                this.doPurchaseFailureCallback("Google Play unsupported feature: subscription, please update Play Sore");
            } else {
                client().queryPurchases();
            }
        });

        // Handles purchases already on the account before a new flow is started; an empty or null
        // list goes straight to creating a new order.
        client().queryPurchases.observe(this, response -> {
            if (response != null && response.size() != 0) {
                if (!hasGpPay()) {
                    this.doPurchaseFailureCallback("Can not create the order");
                    return;
                }
                // A null here means the account has purchases but none for this SKU, which is
                // treated like an empty list.
                Pur purchase = findCurrentPurchase(response);
                if (purchase == null) {
                    Log.d(TAG, "QueryExitPurchases -  未查询到待消费商品:null");
                    createOrderAndQueryProductDetails();
                    return;
                }
                Log.d(TAG, "QueryExitPurchases -  查询到商品[" + purchase.productId + "]");
                // purchaseInvalid has already sent the failure and finished the activity, so the
                // caller only needs to stop.
                if (this.purchaseInvalid(purchase)) {
                    return;
                }
                Log.d(TAG, "QueryExitPurchases -  查询到购买交易商品,确认状态:" + purchase.acknowledged);
                // An acknowledged subscription for this SKU has already been completed, so buying
                // it again is refused.
                if (purchase.acknowledged) {
                    this.doPurchaseFailureCallback("You Google account already owns this item");
                    return;
                }
                // The order ID is resolved in three steps: the ID carried by the purchase, then
                // one found locally by its receipt JSON, then a fresh server order created just
                // for the verification.
                String gOrderId = purchase.getGOrderId();
                if (TextUtils.isEmpty(gOrderId)) {
                    String localOrderId = BillingClientUtils.queryGOrderIdFromLocalPurchase(this, purchase.originalJson);
                    if (TextUtils.isEmpty(localOrderId)) {
                        Log.d(TAG, "QueryExitPurchases -  未查询到待消费商品本地订单号，使用最新订单号:" + localOrderId);
                        generateOrder(new Consumer<String>() {
                            @Override
                            public void accept(String orderId) throws Throwable {
                                orderVerifyAcknowledge(orderId, purchase);
                            }
                        });
                    } else {
                        orderVerifyAcknowledge(localOrderId, purchase);
                    }
                } else {
                    Log.d(TAG, "QueryExitPurchases -  查询到待消费商品订单ID号:" + gOrderId);
                    orderVerifyAcknowledge(gOrderId, purchase);
                }

            } else {
                Log.d(TAG, "未查询到待消费商品:0");
                createOrderAndQueryProductDetails();
            }
        });


        // Product details came back for the SKU requested in createOrderAndQueryProductDetails; an
        // OK result launches the Play purchase sheet with the user and profile IDs from gpPay.
        client().querySku.observe(this, new Observer<BillingResponse>() {
            @Override
            public void onChanged(BillingResponse billingResult) {
                Log.e(TAG, "querySku onChanged: " + billingResult.code + "__" + billingResult.message);
                if (billingResult.code == BillingClient.BillingResponseCode.OK) {
                    if (!hasGpPay()) {
                        UnionSubscriptionActivity.this.doPurchaseFailureCallback("gpPay is null,please try it again.");
                        return;
                    }
                    client().launchBillingFlow(UnionSubscriptionActivity.this, gpPay.getSkuId(), gpPay.getUserId(), gpPay.getObfuscatedProfileId());
                } else {
                    UnionSubscriptionActivity.this.doPurchaseFailureCallback(billingResult.message);
                }
            }
        });

        // An OK launch only means the sheet opened; the outcome arrives later through
        // purchasesSuccess or purchaseError.
        client().launchResult.observe(this, new Observer<BillingResponse>() {
            @Override
            public void onChanged(BillingResponse billingBuyResponse) {
                if (billingBuyResponse.code == BillingClient.BillingResponseCode.OK) {
                    try {
                        SDKTrackManager.getInstance().trackEvent(getApplicationContext(), "open_pay_interface");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    doPurchaseFailureCallback(billingBuyResponse.message);
                }
            }
        });

        // no toast when the item is already owned
        client().purchaseError.observe(this, response -> {
            // Every purchase error still reports failure and finishes the activity; only the toast
            // is conditional.
            this.doPurchaseFailureCallback(response.message, response.code != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
        });

        // Receives the purchases from a completed billing flow and takes the same matching and
        // state checks as the existing-purchase path.
        client().purchasesSuccess.observe(this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {
                if (purchases == null || purchases.size() == 0) {
                    Log.d(TAG, "PurchasesUpdate - 没有任何购买的商品");
                    UnionSubscriptionActivity.this.doPurchaseFailureCallback("You don't have any purchases");
                    return;
                }
                if (!hasGpPay()) {
                    UnionSubscriptionActivity.this.doPurchaseFailureCallback("Can not create the order");
                    return;
                }
                Pur purchase = findCurrentPurchase(purchases);
                if (purchase == null) {
                    Log.d(TAG, "PurchasesUpdate -  未查询到购买的商品");
                    UnionSubscriptionActivity.this.doPurchaseFailureCallback("Your purchase is not match the process");
                } else {
                    if (purchaseInvalid(purchase)) {
                        return;
                    }
                    if (purchase.acknowledged) {
                        Log.d(TAG, "此订阅商品 - 已经确定");
                        return;
                    }
                    // Keeps the loading view up while the server verification runs; it is
                    // dismissed by the success or failure callback.
                    ViewManager.showLoading(UnionSubscriptionActivity.this, "Pending...");
                    String gOrderId = purchase.getGOrderId();
                    // Without an order ID in the purchase, the ID from the order made before
                    // launch is used. The signature and receipt are saved to the file cache and
                    // PurchaseStorage so they survive until verification succeeds and deletes the
                    // stored entry.
                    if (TextUtils.isEmpty(gOrderId)) {
                        gOrderId = gpPay.getOrderId();
                        Log.d(TAG, "PurchasesUpdate - 未查询到已购商品订单ID号，将订单和票据存本地");
                        gpPay.setSignature(purchase.signature);
                        gpPay.setReceiptData(purchase.originalJson);
                        saveGpPay();

                        try {
                            PurchaseStorage.getInstance(UnionSubscriptionActivity.this).add(gpPay);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else {
                        Log.d(TAG, "PurchasesUpdate -  查询到已购商品订单ID号:" + gOrderId);
                    }
                    orderVerifyAcknowledge(gOrderId, purchase);
                }
            }
        });
    }


    /**
     * Returns the first purchase whose product ID equals the gpPay SKU, or null if none match;
     * callers must ensure gpPay is set first. The receipt JSON supplies the product and
     * acknowledgement fields. The raw JSON, signature and state are copied from the Purchase
     * object because verification needs them, and the state checks read the library's value.
     */
    private Pur findCurrentPurchase(List<Purchase> purchases) {

        for (Purchase purchase : purchases) {
            String originalJson = purchase.getOriginalJson();
            Pur pur = GsonUtils.GSON.fromJson(originalJson, Pur.class);
            Log.e(TAG, "findCurrentPurchase: " + pur);
            if (pur.productId.equals(gpPay.getSkuId())) {
                pur.originalJson = purchase.getOriginalJson();
                pur.signature = purchase.getSignature();
                pur.purchaseTransformState = purchase.getPurchaseState();
                return pur;
            }
        }
        return null;
    }


    /**
     * Returns true after reporting a failure for any state other than PURCHASED. For example, a
     * PENDING purchase gets the "try it again later" message and the activity finishes.
     */
    private boolean purchaseInvalid(Pur purchase) {
        Log.d(TAG, "PurchasesUpdate - 支付状态: " + purchase.purchaseState + " — " + purchase.purchaseTransformState);
        if (purchase.purchaseTransformState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            this.doPurchaseFailureCallback("Your purchase state is unspecified,please concat the Google Play");
            return true;
        }

        if (purchase.purchaseTransformState == Purchase.PurchaseState.PENDING) {
            this.doPurchaseFailureCallback("Your purchase state is pending,please try it again later.");
            return true;
        }

        if (purchase.purchaseTransformState != Purchase.PurchaseState.PURCHASED) {
            this.doPurchaseFailureCallback("Your purchase state is not purchased");
            return true;
        }
        return false;
    }

    /**
     * Back presses are ignored, so the activity's own end comes from the finish() in the success
     * and failure callbacks.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Creates a server order from gpPay's fields, with the amount turned into a string and a fixed
     * pay way. On success the new order ID is stored into gpPay and the cache before the callback
     * runs. Anything thrown by the callback is only printed, so no failure callback follows from
     * it.
     */
    private void generateOrder(Consumer<String> callback) {
        if (!hasGpPay()) {
            this.doPurchaseFailureCallback("gpPay is null,please try it again.");
            return;
        }
        CreateOrder order = new CreateOrder();
        order.setSkuId(gpPay.getSkuId());
        order.setAmount(gpPay.getAmount() + "");
        order.setCurrency(gpPay.getCurrency());
        order.setServerId(gpPay.getServerId());
        order.setServerName(gpPay.getServerName());
        order.setRoleId(gpPay.getRoleId());
        order.setRoleName(gpPay.getRoleName());
        order.setCpOrderId(gpPay.getCpOrderId());
        order.setPayWay("GooglePlay");
        order.setExt(gpPay.getExt());
        UnionHttpApi.createOrder(this, order, new DispatcherCallback<OrderInfo>() {
            @Override
            public void onSuccess(String msg, OrderInfo response) {
                // An empty order ID is treated as a failed creation even though the request itself
                // succeeded.
                if (TextUtils.isEmpty(response.orderId)) {
                    UnionSubscriptionActivity.this.doPurchaseFailureCallback("Can not create the order");
                } else {
                    // gpPay is checked again because the response arrives asynchronously.
                    if (!hasGpPay()) {
                        UnionSubscriptionActivity.this.doPurchaseFailureCallback("gpPay is null,please try it again.");
                        return;
                    }
                    gpPay.setOrderId(response.orderId);
                    saveGpPay();
                    Log.d(TAG, "创建订单成功，订单ID: " + response.orderId);
                    if (null != callback) {
                        try {
                            callback.accept(response.orderId);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                UnionSubscriptionActivity.this.doPurchaseFailureCallback(errorMsg);
            }

            @Override
            public void onError(Exception error) {
                UnionSubscriptionActivity.this.doPurchaseFailureCallback(error.getMessage());
            }
        }, new TypeToken<Resp<OrderInfo>>() {
        });
    }

    /**
     * Order creation comes before the product query, so gpPay already holds the server order ID
     * when purchasesSuccess falls back to it.
     */
    private void createOrderAndQueryProductDetails() {
        if (!hasGpPay()) {
            this.doPurchaseFailureCallback("gpPay is null,please try it again.");
            return;
        }
        String skuId = gpPay.getSkuId();
        if (TextUtils.isEmpty(skuId)) {
            this.doPurchaseFailureCallback("Sku ID is not set,please try it again.");
        } else {
            generateOrder(new Consumer<String>() {
                @Override
                public void accept(String orderId) throws Throwable {
                    client().querySkuDetails(skuId);
                }
            });
        }
    }

    /**
     * Sends the order ID, signature and receipt JSON for server verification; success and the
     * listed already-verified codes both end in the success callback. Revenue tracking and receipt
     * deletion each have their own try, so a failure in either still lets the success callback
     * run.
     */
    private void orderVerifyAcknowledge(String gOrderId, Pur purchase) {
        DispatcherCallback callback = new DispatcherCallback<OrderInfo>() {
            @Override
            public void onSuccess(String msg, OrderInfo response) {
                try {
                    // report the revenue to the tracking services
                    UnionPay pay = new UnionPay();
                    pay.setAmount(response.amount);
                    pay.setCurrency(response.currency);
                    SDKTrackManager.getInstance().trackRevenueEvent(getApplicationContext(), pay);
                    Log.d(TAG, "QueryExitPurchases - 商品已确认，上报第三方");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    PurchaseStorage.getInstance(UnionSubscriptionActivity.this).delete(purchase.originalJson);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                UnionSubscriptionActivity.this.purchaseSuccessCallback();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // 1014 / 1011: the order was already verified earlier
                if (errorCode == 1014 || errorCode == 1011) {
                    Log.d(TAG, "QueryExitPurchases - 订单已被确认，此次是重新发起的校验请求");
                    purchaseSuccessCallback();
                } else {
                    UnionSubscriptionActivity.this.doPurchaseFailureCallback(errorMsg);
                }
            }

            @Override
            public void onError(Exception error) {
                UnionSubscriptionActivity.this.doPurchaseFailureCallback(error.getMessage());
            }
        };
        Log.d(TAG, "QueryExitPurchases - 发起校验订单请求");
        // The billing retry counter is reset before each verification, so every request starts
        // with a full retry budget.
        UnionBilling.getInstance().resetCurRetryTimes();
        UnionBilling.getInstance().verifyPaymentWithoutOrderId(this,
                gOrderId, purchase.signature,
                purchase.originalJson,
                callback
        );
    }

    /**
     * Default failure path: always shows the message as a toast.
     */
    private void doPurchaseFailureCallback(String message) {
        doPurchaseFailureCallback(message, true);
    }

    /**
     * Dismisses the loading view, reports failure with code 1 and the message to the billing
     * client's purchase callback, and finishes the activity. Every failure branch in the flow ends
     * here.
     */
    private void doPurchaseFailureCallback(String message, boolean showToast) {
        ViewManager.dismissLoading();
        if (showToast) {
            Toaster.show(this, message);
        }
        runOnUiThread(() -> DispatcherManager.getInstance().onFailure(client().getPurchaseCallback(), 1, message));
        finish();
    }

    /**
     * Reports success with an empty JSON object as the payload, then finishes the activity.
     */
    private void purchaseSuccessCallback() {
        ViewManager.dismissLoading();
        runOnUiThread(() -> {
            Toast.makeText(getApplicationContext(), "The purchase process completed successfully", Toast.LENGTH_LONG).show();
            DispatcherManager.getInstance().onSuccess(client().getPurchaseCallback(), "The purchase process completed successfully", new JsonObject());
        });
        finish();
    }

    /**
     * Writes gpPay as JSON under "subscribe"; a null field writes nothing, and errors are printed
     * and ignored.
     */
    private void saveGpPay() {
        if (null != gpPay) {
            try {
                String json = BillingClientUtils.getGson().toJson(gpPay);
                Cache.getInstance().getFileCache(getApplicationContext()).writeString("subscribe", json);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Besides answering, this refills a null gpPay from the cache; an empty cache entry or a read
     * or parse error returns false and leaves the field null.
     */
    private boolean hasGpPay() {
        if (null == this.gpPay) {
            try {
                String json = Cache.getInstance().getFileCache(getApplicationContext()).readString("subscribe", "");
                if (TextUtils.isEmpty(json)) {
                    return false;
                } else {
                    gpPay = BillingClientUtils.getGson().fromJson(json, GPPay.class);
                    return true;
                }
            } catch (Exception ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * The dismissLoading call sits inside the try, so it is skipped if removing the cache entry
     * throws.
     */
    private void resetGpPay() {
        this.gpPay = null;
        try {
            Cache.getInstance().getFileCache(getApplicationContext()).remove("subscribe");
            ViewManager.dismissLoading();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
