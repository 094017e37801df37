/*
 * A process-wide billing client used to read the in-app purchases the user already holds and to
 * consume them. create builds a BillingClient and starts connecting, and the setup result arrives
 * in onBillingSetupFinished, which posts it to connectionStatus. Once that is true, a caller runs
 * queryPurchases and receives the list through existPurchaseEvent, then passes each consume
 * request through consumeAsync. destroy ends the connection, so create must run again before the
 * next query. New purchase updates are ignored.
 */
package com.dalrevex.sdk.billing.clients;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.billing.utils.SingleLiveEvent;
import com.dalrevex.sdk.common.interfaces.Dispatcher;

import java.util.List;

/**
 * Passes itself as the purchases-updated, connection-state and query-result listener, so those
 * asynchronous answers come back to the methods of this class.
 */
public class PreReissuedClient implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, PurchasesResponseListener {
    private static final String TAG = "PreReissuedClient";
    /**
     * Posted true only when setup returns OK, and false on any other setup code or on disconnect;
     * postValue lets the billing callbacks post from any thread.
     */
    public SingleLiveEvent<Boolean> connectionStatus = new SingleLiveEvent<>();
    /**
     * Carries the purchase list from each queryPurchases answer; it is posted whatever the result
     * code was.
     */
    public SingleLiveEvent<List<Purchase>> existPurchaseEvent = new SingleLiveEvent<>();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PreReissuedClient INSTANCE;
    private Application app;
    private BillingClient billingClient;
    /**
     * Only stored and handed back through the getter; no method of this class calls it.
     */
    private Dispatcher<JsonObject> purchaseCallback;

    public void setPurchaseCallback(Dispatcher<JsonObject> purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    public Dispatcher<JsonObject> getPurchaseCallback() {
        return purchaseCallback;
    }

    private PreReissuedClient(Application application) {
        app = application;
    }

    /**
     * The application argument is used only by the first call; later calls return that first
     * instance and ignore their argument.
     */
    public static PreReissuedClient getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (PreReissuedClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PreReissuedClient(application);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Each call builds a new client and replaces the field. queryPurchases and consumeAsync
     * dereference billingClient directly, so create must run first, and callers should wait for
     * connectionStatus to post true.
     */
    public void create() {
        Log.d(TAG, "ON_CREATE");
        billingClient = BillingClient.newBuilder(app)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /**
     * The client is ended, ready or still connecting. create() has to run again before the next
     * query, since an ended client is not reused.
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
    }

    /**
     * Every non-OK code collapses to false; the code and debug message are only written to the
     * log.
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

    /**
     * Only reports false; no reconnect is attempted here, so a caller must run destroy and create
     * again.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        connectionStatus.postValue(false);
    }

    /**
     * Asks only for INAPP purchases, so subscriptions are never returned; the answer arrives in
     * onQueryPurchasesResponse.
     */
    public void queryPurchases() {
        Log.d(TAG, "queryPurchases: INAPP");
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build(), this);
    }

    /**
     * The result code is logged but not forwarded, so observers cannot tell a failed query from an
     * empty one.
     */
    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        existPurchaseEvent.postValue(purchaseList);
    }

    /**
     * Required by the listener interface; this client only reads and consumes existing purchases,
     * so updates arriving here are dropped.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
    }

    /**
     * The outcome goes to the caller's listener, not to any event of this class.
     */
    public void consumeAsync(ConsumeParams consumeParams, ConsumeResponseListener listener) {
        Log.d(TAG, "consumeAsync");
        billingClient.consumeAsync(consumeParams, listener);
    }
}
