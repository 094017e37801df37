/*
 * A process-wide driver for one in-app purchase at a time. create builds a BillingClient, starts
 * connecting and shows a loading view, and the setup result goes to connectionStatus.
 * querySkuDetails fetches one product, and onProductDetailsResponse caches it in
 * productDetailsMaps and posts querySkuEvent. launchBillingFlow then reads that cache, starts the
 * store's purchase screen with the user and order ids attached, and posts the launch outcome to
 * launchErrorEvent. The purchase result later reaches onPurchasesUpdated, which posts either the
 * purchases or a mapped error. destroy ends the connection and hides the loading view.
 */
package com.dalrevex.sdk.billing.clients;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.billing.bean.BillingResponse;
import com.dalrevex.sdk.billing.utils.SingleLiveEvent;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.views.ViewManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes itself as the listener for purchase updates, connection state, product details and
 * purchase queries, so all of those answers return to this class.
 */
public class PurchaseClient implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener, PurchasesResponseListener {
    private static final String TAG = "BillingClient";
    /**
     * Posted true only on an OK setup, and false on any other setup code or on disconnect.
     */
    public SingleLiveEvent<Boolean> connectionStatus = new SingleLiveEvent<>();
    /**
     * Posted after every product-details answer, success or not, with the answer's BillingResult
     * wrapped in a BillingResponse.
     */
    public SingleLiveEvent<BillingResponse> querySkuEvent = new SingleLiveEvent<>();
    /**
     * Posted on every launch attempt that reaches its end, including a successful one; the message
     * tells which case it was.
     */
    public SingleLiveEvent<BillingResponse> launchErrorEvent = new SingleLiveEvent<>();
    /**
     * Receives every purchase outcome other than an OK update with a non-empty list, each with a
     * fixed message.
     */
    public SingleLiveEvent<BillingResponse> purchaseErrorEvent = new SingleLiveEvent<>();
    /**
     * Receives the non-empty purchase list of an OK update.
     */
    public SingleLiveEvent<List<Purchase>> purchaseUpdateEvent = new SingleLiveEvent<>();
    public SingleLiveEvent<List<Purchase>> existPurchaseEvent = new SingleLiveEvent<>();
    private static volatile PurchaseClient INSTANCE;
    /**
     * Keyed by product id. Nothing here removes entries, so details outlive destroy and create for
     * as long as the singleton lives.
     */
    private final Map<String, ProductDetails> productDetailsMaps = new HashMap<>();
    private Application app;
    private BillingClient billingClient;
    /**
     * Only stored and returned; no method of this class calls it.
     */
    private Dispatcher<JsonObject> purchaseCallback;

    public void setPayCallback(Dispatcher<JsonObject> purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    public Dispatcher<JsonObject> getPurchaseCallback() {
        return purchaseCallback;
    }

    private PurchaseClient(Application application) {
        app = application;
    }

    /**
     * Only the first call's application is used; later calls return that instance and ignore their
     * argument.
     */
    public static PurchaseClient getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (PurchaseClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PurchaseClient(application);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Builds a new client each time, replacing the old one; the loading view shown on the activity
     * stays up until launchBillingFlow or destroy dismisses it.
     */
    public void create(Activity activity) {
        Log.d(TAG, "ON_CREATE");
        billingClient = BillingClient.newBuilder(app)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
        ViewManager.showLoading(activity, "Loading...");
    }

    /**
     * After this the client is ended, and create must run again before any query, launch or
     * consume.
     */
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");

        // A client still connecting is ended too, so its connection is released.
        if (billingClient != null) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
        ViewManager.dismissLoading();
    }

    /**
     * Every non-OK code becomes false; the code itself is only logged.
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases here.
            connectionStatus.postValue(true);
        } else {
            connectionStatus.postValue(false);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        connectionStatus.postValue(false);
    }

    /**
     * Only INAPP purchases are requested; the list arrives in onQueryPurchasesResponse.
     */
    public void queryPurchases() {
        Log.d(TAG, "queryPurchases: INAPP");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(params, this);
    }

    /**
     * Posted whatever the result code was, so an empty list may also mean the query failed.
     */
    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        existPurchaseEvent.postValue(purchaseList);
    }

    /**
     * True only once an OK product-details answer has cached this id.
     */
    public boolean isProductDetailExist(String productId) {
        ProductDetails productDetails = productDetailsMaps.get(productId);
        return productDetails != null;
    }

    /**
     * Returns null for an id that has not been cached yet.
     */
    public ProductDetails getSkuDetailById(String productId) {
        return productDetailsMaps.get(productId);
    }

    /**
     * Caches products only on an OK answer, but posts querySkuEvent in every case, so an observer
     * must check the code before it calls launchBillingFlow.
     */
    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        BillingResponse billingResponse = new BillingResponse(billingResult);
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            for (ProductDetails productDetails : list) {
                // The first cached details for an id are kept, and a later answer for the same id
                // is ignored.
                if (productDetailsMaps.get(productDetails.getProductId()) == null) {
                    productDetailsMaps.put(productDetails.getProductId(), productDetails);
                }
            }
        }
        querySkuEvent.postValue(billingResponse);
    }

    /**
     * Maps each result code to exactly one event: the purchase list on success, otherwise a
     * BillingResponse carrying a fixed message.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // An OK code with a null or empty list is still treated as failure and reported
                // with code 1, not with the result's own code.
                if (purchases == null || purchases.size() == 0) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    BillingResponse errorResponse = new BillingResponse(1);
                    errorResponse.message = "Can not find this item";
                    purchaseErrorEvent.postValue(errorResponse);
                } else {
                    purchaseUpdateEvent.postValue(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                BillingResponse userCancelErrorResponse = new BillingResponse(responseCode);
                userCancelErrorResponse.message = "User canceled the purchase";
                purchaseErrorEvent.postValue(userCancelErrorResponse);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                BillingResponse itemExistedErrorResponse = new BillingResponse(responseCode);
                itemExistedErrorResponse.message = "The user already owns this item, please try it again";
                purchaseErrorEvent.postValue(itemExistedErrorResponse);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                BillingResponse developerErrorResponse = new BillingResponse(responseCode);
                developerErrorResponse.message = "Developer error";
                purchaseErrorEvent.postValue(developerErrorResponse);
                break;
            // Every code not matched above keeps its own value but gets the generic message
            // "Invalid code".
            default:
                BillingResponse defaultErrorResponse = new BillingResponse(responseCode);
                defaultErrorResponse.message = "Invalid code";
                purchaseErrorEvent.postValue(defaultErrorResponse);
                break;
        }
    }

    /**
     * Asks for a single product as INAPP; the client must already be connected, and the answer
     * arrives in onProductDetailsResponse.
     */
    public void querySkuDetails(String product) {
        Log.d(TAG, "querySkuDetails:" + product);
        List<QueryProductDetailsParams.Product> productList = Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(product)
                .setProductType(ProductType.INAPP)
                .build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
    }

    /**
     * The product's details must already be cached by querySkuDetails. Every path, including the
     * two early returns, ends by posting to launchErrorEvent.
     */
    public void launchBillingFlow(Activity activity, String productId, String userId, String orderId) {
        Log.d(TAG, "launchBillingFlow : " + orderId);
        // Dismissed before the checks, so the loading view from create also goes away when the
        // launch fails early.
        ViewManager.dismissLoading();
        // An empty cache is reported with code 1 and a network hint. A cache that holds other ids
        // but not this one falls through to the -1 case; for example, a cache with only "coin_100"
        // and a request for "coin_500" gives -1.
        if (productDetailsMaps.size() == 0) {
            BillingResponse errorResponse = new BillingResponse(1);
            errorResponse.message = "Can not fetch the Sku info, please check your network status";
            launchErrorEvent.postValue(errorResponse);
            return;
        }
        Log.i(TAG, "launchBillingFlow: sku: " + productId);
        ProductDetails productDetails = productDetailsMaps.get(productId);
        if (productDetails == null) {
            BillingResponse errorResponse = new BillingResponse(-1);
            errorResponse.message = "Could not find SkuDetails to make purchase.";
            launchErrorEvent.postValue(errorResponse);
            return;
        }
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(productDetailsParams);
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(userId)
                .setObfuscatedProfileId(orderId)
                .build();
        // An OK code here only means the purchase screen opened; the purchase itself reports back
        // later through onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = result.getResponseCode();
        BillingResponse launchResponse = new BillingResponse(responseCode);
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            launchResponse.message = "Could not launch billing flow to make purchase.";
        } else {
            launchResponse.message = "Launch billing flow to make purchase.";
        }
        launchErrorEvent.postValue(launchResponse);
    }

    /**
     * Forwards to the current client; the outcome goes to the caller's listener.
     */
    public void consumeAsync(ConsumeParams consumeParams, ConsumeResponseListener listener) {
        Log.d(TAG, "consumeAsync");
        billingClient.consumeAsync(consumeParams, listener);
    }
}
