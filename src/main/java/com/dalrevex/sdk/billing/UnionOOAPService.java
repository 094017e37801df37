/*
 * Lists or consumes Google Play one-time purchases whose product IDs end in ".rew", using one
 * BillingClient held by a singleton. initToStart sets the mode ("consume" or "queryPurchase"), the
 * role and the purchase list, then connects, with up to two retries, and queries INAPP purchases.
 * In query mode the qualifying product IDs are returned. In consume mode each matched list entry
 * goes through order creation, receipt verification and consumption, one entry at a time in index
 * order. Results go through three do*Callback helpers, which end the billing connection and post
 * to the stored Dispatcher on the UI thread.
 */
package com.dalrevex.sdk.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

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
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.billing.bean.Pur;
import com.dalrevex.sdk.billing.utils.BillingClientUtils;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.LifecycleCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.CreateOrder;
import com.dalrevex.sdk.http.request.VerifyReceiptDataWithOrderId;
import com.dalrevex.sdk.views.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for both connection state and purchase updates, so the client built in initConnection
 * reports back into this same object.
 */
public class UnionOOAPService implements BillingClientStateListener, PurchasesUpdatedListener {
    private static final String TAG = "UnionOOAPService";
    /**
     * volatile so the double-checked read in getInstance never sees a half-built instance.
     */
    private static volatile UnionOOAPService INSTANCE;

    private Context context;
    private BillingClient billingClient;
    /**
     * Counts failed connection attempts for the current run; initToStart sets it to zero and
     * retryConnect increments it.
     */
    private int curConnectionTime = 0;
    /**
     * Read only when a posted UI-thread runnable runs, so whatever Dispatcher is set at delivery
     * time receives the result.
     */
    private Dispatcher<List<GooglePurchase>> callback;
    /**
     * After the query, only "consume" and "queryPurchase" lead to further steps.
     */
    private String operaType = "queryPurchase";
    /**
     * Holds the caller's list itself, assigned without copying; queryPurchases writes tokens into
     * its entries, and the index passed through multipleRequest, generateOrder, checkOrderValid
     * and consumePurchase is a position in it.
     */
    private List<GooglePurchase> googlePurchaseList = new ArrayList<>();
    /**
     * Role used to fill each created order; saveRole mirrors it into the file cache.
     */
    private UnionRole unionRole;

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static UnionOOAPService getInstance(Context context){
        if (INSTANCE == null){
            synchronized (UnionOOAPService.class){
                if (INSTANCE == null){
                    INSTANCE = new UnionOOAPService(context);
                }
            }
        }
        return INSTANCE;
    }
    public UnionOOAPService(Context context){
        // The application context is kept, so the long-lived singleton does not hold an Activity.
        this.context = context.getApplicationContext();
    }

    private Context getContext(){
        // Falls back to the lifecycle helper's application context when the field is null.
        return context == null ? LifecycleCallback.CREATE.getApplicationContext() : context;
    }

    public void setCallback(Dispatcher<List<GooglePurchase>> callback){
        this.callback = callback;
    }

    /**
     * 开始
     */
    public void initToStart(String operaType, UnionRole role, List<GooglePurchase> googlePurchaseList){
        Log.d(TAG, "initToStart");
        this.operaType = operaType;
        curConnectionTime = 0;
        // resetRole runs before the new role is assigned, so a role cached by an earlier run
        // cannot be picked up by hasRole during this one.
        resetRole();
        this.unionRole = role;
        // Consume mode needs a role to create orders; failing here also ends any connection via
        // doFailureCallback. In query mode a null role is allowed, and saveRole then stores
        // nothing.
        if(!TextUtils.isEmpty(operaType) && TextUtils.equals("consume",operaType) && role == null){
            doFailureCallback(-1,"unionRole info is not set");
            return;
        }
        saveRole();
        this.googlePurchaseList = googlePurchaseList;
        checkBillingClientIsReady();
    }

    /**
     * 优先检查是否已经连接
     */
    private void checkBillingClientIsReady(){
        Log.d(TAG, "checkBillingClientIsReady");
        // A client that exists but is not ready gets rebuilt; a ready one left from an earlier run
        // is reused and queried at once.
        if (billingClient != null){
            if (!billingClient.isReady()){
                initConnection();
            } else {
                queryPurchases();
            }
        } else {
            initConnection();
        }
    }

    /**
     * 初始化
     */
    public void initConnection() {
        // If no context can be found, the attempt counts as a failure in retryConnect, so after
        // three such attempts the run ends with a failure callback.
        if (context == null){
            context = LifecycleCallback.CREATE.getApplicationContext();
            if (context == null){
                retryConnect();
                Log.e(TAG, "initConnection: context is null");
                return;
            }
        }
        // A new client is built on every call and replaces the field; the previous client is not
        // ended here.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        if (!billingClient.isReady()){
            Log.d(TAG, "BillingClient: Start connection...");
            // The outcome arrives in onBillingSetupFinished or onBillingServiceDisconnected.
            billingClient.startConnection(this);
        }
    }

    /**
     * Safe to call more than once. A client still connecting is ended too, so its connection is
     * released; a missing one is left alone.
     */
    public void destroy(){
        Log.d(TAG, "ON_DESTROY");
        if (billingClient != null) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    /**
     * 查询消耗品
     */
    public void queryPurchases(){
        Log.d(TAG, "queryPurchases: SkuType.INAPP");
        // Restricts the query to one-time products; the listener runs asynchronously and drives
        // every later step of the run.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                // Consume mode needs both a list to match against and a role; missing either ends
                // the run with an error before any purchase is examined.
                if (TextUtils.equals("consume", operaType)
                        && (googlePurchaseList == null || googlePurchaseList.size() == 0 || unionRole == null)) {
                    doErrorCallback(new Exception("request parameter error"));
                    return;
                }
                // With no purchases at all, both modes end in failure; the destroy call here runs
                // again inside doFailureCallback, which destroy allows.
                if (list.size() == 0){
                    Log.d(TAG, "未查询到待消费商品:" + 0);
                    destroy();
                    doFailureCallback(-1, "未查询到待消费商品请先前往Google Play兑换商品再查询");
                    return;
                }
                List<GooglePurchase> cacheList = new ArrayList<>();
                for (Purchase purchase : list){
                    if (purchase == null){
                        Log.d(TAG, "未查询到待消费商品:" + null);
                        continue;
                    }
                    String originalJson = purchase.getOriginalJson();
                    Pur pur = BillingClientUtils.getGson().fromJson(originalJson,Pur.class);
                    // Every product ID not ending in ".rew" is skipped.
                    if (!pur.productId.endsWith(".rew")){
                        continue;
                    }
                    // Only PURCHASED purchases pass; UNSPECIFIED and PENDING are split out only to
                    // log different messages.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE){
                        Log.d(TAG, "Your last purchase state is unspecified,please concat the Google Play");
                        continue;
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
                        Log.d(TAG, "Your last purchase state is pending,please try it again later.");
                        continue;
                    } else if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED){
                        Log.d(TAG, "Your last purchase state is not purchased");
                        continue;
                    }
                    String orderId = pur.getGOrderId();
                    // A purchase whose JSON yields a non-empty order ID from getGOrderId is
                    // skipped, so only purchases without one, and already acknowledged, reach the
                    // mode-specific step.
                    if (!TextUtils.isEmpty(orderId)){
                        Log.d(TAG, "查询到待消费商品订单ID号[" + orderId + "]");
                        continue;
                    }
                    Log.d(TAG, "已查询到待消费商品[" + pur.productId + "],确认状态:" +
                            purchase.isAcknowledged());
                    if (!purchase.isAcknowledged()){
                        continue;
                    }
                    Log.d(TAG, "未查询到待消费商品透传的订单号");

                    // Every list entry with the same SKU receives this purchase's token, so
                    // duplicate entries all point at one purchase; if two qualifying purchases
                    // share a product ID, the later one in the query result overwrites the
                    // earlier.
                    if (TextUtils.equals("consume", operaType)) {
                        for (GooglePurchase info : googlePurchaseList) {
                            if (TextUtils.equals(pur.productId, info.getSkuId())){
                                info.setPurchaseToken(pur.purchaseToken);
                                info.setOriginalJson(purchase.getOriginalJson());
                                info.setSignature(purchase.getSignature());
                                info.setNeedRequestConsume(true);
                            }
                        }
                    } else if (TextUtils.equals("queryPurchase", operaType)){
                        // One new entry is added per qualifying purchase, so two purchases of the
                        // same product give two entries.
                        cacheList.add(new GooglePurchase(pur.productId));
                    }
                }
                if (TextUtils.equals("consume", operaType)) {
                    // Starts the per-entry chain at index 0; the success callback comes only when
                    // the chain reaches the end of the list.
                    multipleRequest(0);
                } else if (TextUtils.equals("queryPurchase", operaType)){
                    destroy();
                    if (cacheList.size() > 0){
                        doSuccessCallback("Successfully",cacheList);
                    } else {
                        doFailureCallback(-1, "未查询到待消费商品请先前往Google Play兑换商品再查询");
                    }
                }
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        // Counts as one failed attempt; retryConnect either reconnects or, on the third failure,
        // ends the run.
        retryConnect();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // A successful setup goes straight to the purchase query; any other response code counts
        // as a failed attempt.
        if (responseCode == BillingClient.BillingResponseCode.OK){
            queryPurchases();
        } else {
            retryConnect();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
    }

    private void retryConnect(){
        curConnectionTime++;
        // The counter restarts with each initToStart. Failures 1 and 2 retry the connection, and
        // the third ends the flow with a failure callback. Example: setup fails, disconnect,
        // fails again, giving counts 1, 2, 3 and then the failure.
        if (curConnectionTime < 3){
            checkBillingClientIsReady();
        } else {
            doFailureCallback(-1,"Google Play connection fail,Please try it again later.");
            Log.d(TAG, "Google服务链接状态:无法链接，行为终止");
        }
    }

    /**
     * Walks googlePurchaseList by recursion: unflagged entries are skipped at once, flagged ones
     * start the async order chain, and each chain step ends by calling this with index + 1.
     * Example: three entries with only index 1 flagged: 0 is skipped, 1 runs create, verify and
     * consume, then 2 is skipped and index 3 reaches the end.
     */
    private void multipleRequest(int index){
        if (index < googlePurchaseList.size()){
            if (!googlePurchaseList.get(index).isNeedRequestConsume()){
                multipleRequest(index + 1);
            } else {
                generateOrder(index, googlePurchaseList.get(index));
            }
        } else {
            // The whole list, including skipped and failed entries, is cleaned and returned as a
            // success; a failed order, verification or consume on one entry does not turn the run
            // into a failure.
            for (GooglePurchase info : googlePurchaseList){
                info.clean();
            }
            doSuccessCallback("Successfully",googlePurchaseList);
        }
    }

    private void generateOrder(int index, GooglePurchase googlePurchase){
        // hasRole may reload the role from the file cache; without one the whole chain stops with
        // a failure instead of moving to the next entry.
        if (!hasRole()){
            doFailureCallback(-1,"gpPay is null,please try it again.");
            return;
        }
        CreateOrder createOrder = new CreateOrder();
        createOrder.setSkuId(googlePurchaseList.get(index).getSkuId());
        // The amount is turned into a string by concatenation with an empty string.
        createOrder.setAmount(googlePurchaseList.get(index).getAmount()+"");
        createOrder.setCurrency(googlePurchaseList.get(index).getCurrency());
        createOrder.setServerId(unionRole.getServerId());
        createOrder.setServerName(unionRole.getServerName());
        createOrder.setRoleId(unionRole.getRoleId());
        createOrder.setRoleName(unionRole.getRoleName());
        createOrder.setCpOrderId(googlePurchaseList.get(index).getCpOrderId());
        // The pay way is read from MetaData under the key "UNION_PLATFORM".
        createOrder.setPayWay(MetaData.getInstance(getContext()).getValue("UNION_PLATFORM"));
        createOrder.setExt(unionRole.getExt());
        UnionHttpApi.createOrder(getContext(), createOrder, new DispatcherCallback<OrderInfo>() {
            @Override
            public void onSuccess(String desc, OrderInfo data) {
                // An empty order ID from the server moves on to the next entry, the same as a
                // failed or erroring request.
                if (!TextUtils.isEmpty(data.orderId)){
                    checkOrderValid(index, data.orderId, googlePurchase);
                } else {
                    multipleRequest(index + 1);
                }
            }

            @Override
            public void onFailure(int originCode, String msg) {
                Log.d(TAG, "createOrder" +  msg);
                multipleRequest(index + 1);
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "createOrder" + e.getMessage());
                multipleRequest(index + 1);
            }
        },new TypeToken<Resp<OrderInfo>>(){});

    }

    private void checkOrderValid(int index, String orderId, GooglePurchase googlePurchase){
        DispatcherCallback<OrderInfo> callback = new DispatcherCallback<OrderInfo>() {
            @Override
            public void onSuccess(String desc, OrderInfo data) {
                // Any exception from revenue tracking is caught and logged; the finally block
                // makes consumption run whether tracking worked or not.
                try{
                    UnionPay pay = new UnionPay();
                    pay.setAmount(data.amount);
                    pay.setCurrency(data.currency);
                    // google play 上传支付事件到第三方
                    SDKTrackManager.getInstance().trackRevenueEvent(getContext(),pay);
                    Log.d(TAG, "商品已确认，上报第三方");
                }catch (Exception e){
                    Log.i("TAG","Catch checkOrderValid Exception");
                }finally {
                    consumePurchase(index, googlePurchase.getPurchaseToken());
                }
            }

            @Override
            public void onFailure(int originCode, String msg) {
                // Codes 1014 and 1011 still lead to consumption, but without revenue tracking; any
                // other failure leaves the purchase unconsumed and moves on to the next entry.
                if (originCode == 1014 || originCode == 1011){
                    Log.d(TAG, "订单已被确认，此次是重新发起的校验请求");
                    consumePurchase(index, googlePurchase.getPurchaseToken());
                } else {
                    Log.d(TAG, msg);
                    multipleRequest(index + 1);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, e.getMessage());
                multipleRequest(index + 1);
            }
        };
        Log.d(TAG, "发起校验订单请求");
        // Sends the signature and original JSON that queryPurchases copied into the entry,
        // together with the order ID just created.
        UnionHttpApi.verifyReceiptDataWithOrderId(getContext(), new VerifyReceiptDataWithOrderId(
                orderId, googlePurchase.getSignature(), googlePurchase.getOriginalJson(), "GooglePlay"),
                callback,new TypeToken<Resp<OrderInfo>>(){});
    }

    /**
     * 执行消耗
     */
    private void consumePurchase(int index, String purchaseToken){
        Log.d(TAG, "执行商品消费:" + index + " token" + purchaseToken);
        try{
            ConsumeParams params =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();
            // The listener marks the entry at this index as successful or as an error, then
            // continues the chain either way.
            billingClient.consumeAsync(params, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String token) {
                    Log.d(TAG, "确认商品的消费状态:" + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                        googlePurchaseList.get(index).setSuccessful();
                    } else {
                        googlePurchaseList.get(index).setError();
                    }
                    multipleRequest(index + 1);
                }
            });
        }catch (Exception e){
            Log.i("TAG","Catch consumePurchase Exception");
        }
    }

    /**
     * All three helpers end the connection first, then post to the current activity's UI thread;
     * with no current activity the result is only logged and the Dispatcher is never called.
     */
    private void doSuccessCallback(final String msg, final List<GooglePurchase> dataList){
        destroy();
        if(LifecycleCallback.CREATE.getCurrentActivity() == null){
            Log.e(TAG, "doSuccessCallback: 当前activity 被系统销毁，无法回调");
        }else {
            LifecycleCallback.CREATE.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DispatcherManager.getInstance().onSuccess(callback, msg, dataList);
                }
            });
        }
    }

    /**
     * Same order of steps as doSuccessCallback: connection ended first, then the failure code and
     * message posted.
     */
    private void doFailureCallback(final int code, final String msg){
        destroy();
        if(LifecycleCallback.CREATE.getCurrentActivity() == null){
            Log.e(TAG, "doSuccessCallback: 当前activity 被系统销毁，无法回调");
        }else {
            LifecycleCallback.CREATE.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DispatcherManager.getInstance().onFailure(callback, code, msg);
                }
            });
        }
    }

    /**
     * Same order again, passing the exception through to the Dispatcher's onError.
     */
    private void doErrorCallback(final Exception e){
        destroy();
        if(LifecycleCallback.CREATE.getCurrentActivity() == null){
            Log.e(TAG, "doSuccessCallback: 当前activity 被系统销毁，无法回调");
        }else {
            LifecycleCallback.CREATE.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DispatcherManager.getInstance().onError(callback, e);
                }
            });
        }
    }

    private void saveRole(){
        /* 存储role，unionRole丢失时由hasRole从缓存恢复 */
        if(unionRole != null) {
            try {
                // Stored as JSON under "ooap_role"; any exception is logged and ignored, so a
                // cache failure does not stop the run.
                String roleString = BillingClientUtils.getGson().toJson(unionRole);
                Cache.getInstance().getFileCache(getContext()).writeString(
                        "ooap_role", roleString);
            } catch (Exception e) {
                Log.i("TAG","Catch saveRole Exception");
            }
        }
    }

    private boolean hasRole(){
        // Reloads only when the field is null; an empty cached string or an exception while
        // reading or parsing gives false, and a successful parse gives true.
        if(unionRole == null){
            try {
                String roleString = Cache.getInstance().getFileCache(getContext()).readString("ooap_role", "");
                if(TextUtils.isEmpty(roleString)){
                    return false;
                }
                unionRole = BillingClientUtils.getGson().fromJson(roleString, UnionRole.class);
            } catch (Exception e){
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    private void resetRole() {
        // Clears both the field and its cached copy, so hasRole cannot bring back the previous
        // role; the loading view is dismissed here too, and an exception from either step is
        // logged.
        unionRole = null;
        try {
            Cache.getInstance().getFileCache(getContext()).remove("ooap_role");
            ViewManager.dismissLoading();
        } catch (Exception e){
            Log.i("TAG","Catch resetRole Exception");
        }
    }
}
