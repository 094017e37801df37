/*
 * Wraps a single Google Play BillingClient for subscription products and reports each asynchronous
 * outcome by posting to public SingleLiveEvent fields instead of returning values. The expected
 * order is create() to connect, then querySkuDetails() to cache one ProductDetails in the
 * productDetails field, then launchBillingFlow(), which reads that cache. The purchase result
 * arrives later through onPurchasesUpdated. The same instance is registered as the listener for
 * connection state, purchase updates, purchase queries and product details, so every callback
 * lands in this class. destroy() ends the connection, and a later create() rebuilds the client.
 */
package com.dalrevex.sdk.billing.clients;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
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
import java.util.List;

public class SubscriptionClient implements LifecycleObserver, BillingClientStateListener,
        PurchasesUpdatedListener, PurchasesResponseListener, ProductDetailsResponseListener {
    private static final String TAG = SubscriptionClient.class.getSimpleName();

    /**
     * Receives only the response code of each product details query; the details themselves are
     * kept in productDetails.
     */
    public SingleLiveEvent<BillingResponse> querySku = new SingleLiveEvent<>();

    public SingleLiveEvent<BillingResult> supportResult = new SingleLiveEvent<>();

    public SingleLiveEvent<Boolean> connectionStatus = new SingleLiveEvent<>();

    public SingleLiveEvent<BillingResponse> launchResult = new SingleLiveEvent<>();

    /**
     * Gets the raw purchase list from queryPurchases(), whatever the response code was.
     */
    public SingleLiveEvent<List<com.android.billingclient.api.Purchase>> queryPurchases = new SingleLiveEvent<>();

    /**
     * Gets the non-empty purchase list of an OK purchase update; every other outcome goes to
     * purchaseError instead.
     */
    public SingleLiveEvent<List<com.android.billingclient.api.Purchase>> purchasesSuccess = new SingleLiveEvent<>();

    public SingleLiveEvent<BillingResponse> purchaseError = new SingleLiveEvent<>();

    private BillingClient billingClient;

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * object.
     */
    private static volatile SubscriptionClient INSTANCE;

    /**
     * Set by onProductDetailsResponse and read by launchBillingFlow; it is null until a successful
     * details query and is cleared at the start of every details response.
     */
    private ProductDetails productDetails;

    private Application app;

    /**
     * Only held here for other code to read back; nothing in this class invokes it.
     */
    private Dispatcher<JsonObject> purchaseCallback;

    private SubscriptionClient(Application app) {
        this.app = app;
    }

    /**
     * Lazy singleton with double-checked locking: the Application from the first call is kept, and
     * arguments on later calls are ignored.
     */
    public static SubscriptionClient getInstance(Application app) {
        if (INSTANCE == null) {
            synchronized (SubscriptionClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SubscriptionClient(app);
                }
            }
        }
        return INSTANCE;
    }

    public void setPurchaseCallback(Dispatcher<JsonObject> purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    public Dispatcher<JsonObject> getPurchaseCallback() {
        return purchaseCallback;
    }

    /**
     * Starts a connection when there is no client or it is not ready, for example after destroy()
     * ended it; the subscription support check is posted here only when the client is already
     * ready.
     */
    public void create() {
        Log.d(TAG, "onCreate onStart");
        if (billingClient != null) {
            if (!billingClient.isReady()) {
                initConnection();
            } else {
                checkFeatureSupported();
            }
        } else {
            initConnection();
        }
    }

    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // A client still connecting is ended too, so its connection is released.
        if (billingClient != null) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // billingClient keeps pointing at the ended client; the next create() finds it not
            // ready and replaces it through initConnection.
            billingClient.endConnection();
        }
    }


    public void initConnection() {
        // Each call builds a new client and replaces the field, registering this object for
        // purchase updates; the setup outcome arrives in onBillingSetupFinished.
        billingClient = BillingClient.newBuilder(app)
                .setListener(this).enablePendingPurchases().build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }

    /*** Posts whether subscriptions are supported to {@link #supportResult}. */
    public void checkFeatureSupported() {
        // Requires billingClient to exist; the posted BillingResult carries OK when the connected
        // store supports subscriptions.
        supportResult.postValue(billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS));
    }

    /** @see BillingClientStateListener#onBillingServiceDisconnected() */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        // Posts false but does not reconnect; observers of connectionStatus must call create() or
        // initConnection() to try again.
        connectionStatus.postValue(false);
    }

    /**
     * @see BillingClientStateListener#onBillingSetupFinished(BillingResult)
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int resultCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + resultCode + " " + billingResult.getDebugMessage());
        // Any code other than OK is reported as a plain false, so observers see the specific
        // reason only in the log.
        if (resultCode == BillingClient.BillingResponseCode.OK) {
            connectionStatus.postValue(true);
        } else {
            connectionStatus.postValue(false);
        }
    }

    /**
     * @see PurchasesResponseListener#onQueryPurchasesResponse(BillingResult, List)
     */
    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<com.android.billingclient.api.Purchase> list) {
        Log.d(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // The list is posted regardless of the response code, which is only logged.
        queryPurchases.postValue(list);
        logAcknowledgementStatus(list);
    }

    /**
     * @see ProductDetailsResponseListener#onProductDetailsResponse(BillingResult, List)
     */
    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<com.android.billingclient.api.ProductDetails> list) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + billingResult.getDebugMessage());
        // Cleared first so that a failed query leaves no stale product for launchBillingFlow,
        // which then posts its missing-details error.
        productDetails = null;
        BillingResponse<ProductDetails> response = new BillingResponse<>(responseCode);
        if (responseCode == 0) {
            // If the list holds several entries, each overwrites the previous one, so the last
            // stays cached.
            for (com.android.billingclient.api.ProductDetails details : list){
                this.productDetails = details;
            }
        }
        // Posted for every response code, and it carries no details.
        querySku.postValue(response);
    }

    /** @see PurchasesUpdatedListener#onPurchasesUpdated(BillingResult, List) */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<com.android.billingclient.api.Purchase> purchases) {
        int resultCode = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated: " + resultCode + " " + billingResult.getDebugMessage());
        switch (resultCode) {
            case BillingClient.BillingResponseCode.OK:
                // An OK result with no purchases is treated as an error with code 1 and posted to
                // purchaseError, not purchasesSuccess.
                if (purchases == null || purchases.size() == 0) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    BillingResponse<List<com.android.billingclient.api.Purchase>> res = new BillingResponse<>(1);
                    res.message = "Can not find this item";
                    purchaseError.postValue(res);
                } else {
                    purchasesSuccess.postValue(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                BillingResponse<List<com.android.billingclient.api.Purchase>> userCancel = new BillingResponse<>(resultCode);
                userCancel.message = "User canceled the purchase";
                purchaseError.postValue(userCancel);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                BillingResponse<List<com.android.billingclient.api.Purchase>> devError = new BillingResponse<>(resultCode);
                devError.message = "Developer error";
                purchaseError.postValue(devError);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                BillingResponse<List<com.android.billingclient.api.Purchase>> alreadyError = new BillingResponse<>(resultCode);
                alreadyError.message = "The user already owns this item, please try it again";
                purchaseError.postValue(alreadyError);
                break;
            // Every other code, such as SERVICE_UNAVAILABLE or ERROR, keeps its own value and gets
            // the generic message.
            default:
                BillingResponse<List<com.android.billingclient.api.Purchase>> others = new BillingResponse<>(resultCode);
                others.message = "Invalid code";
                purchaseError.postValue(others);
                break;
        }

    }

    public void queryPurchases() {
        Log.d(TAG, "queryPurchases: SUBS");
        // Needs a client from initConnection first; results return in onQueryPurchasesResponse,
        // which posts the list and logs how many purchases are acknowledged.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                this
        );
    }

    /*** Logs how many of the given purchases are acknowledged and how many are not.*/
    private void logAcknowledgementStatus(List<com.android.billingclient.api.Purchase> purchasesList) {
        int acknowledgedCount = 0;
        int unacknowledgedCount = 0;
        for (com.android.billingclient.api.Purchase purchase : purchasesList) {
            if (purchase.isAcknowledged()) {
                acknowledgedCount++;
            } else {
                unacknowledgedCount++;
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged = " + acknowledgedCount +
                " unacknowledged = " + unacknowledgedCount);
    }

    public void querySkuDetails(String skuId) {
        Log.d(TAG, "querySkuDetails");
        // Asks for a single subscription product. The reply goes to onProductDetailsResponse,
        // which caches it for launchBillingFlow, so this must complete before a purchase is
        // launched.
        List<QueryProductDetailsParams.Product> productList = Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(skuId).setProductType(BillingClient.ProductType.SUBS)
                .build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList).build();
        billingClient.queryProductDetailsAsync(params, this);
    }

    /**
     * Launches the Google Play billing flow for the cached product details, using the offer
     * with the lowest pricing phase, and posts the outcome to {@link #launchResult}.
     *
     * @param order order id, a leading "o:" is stripped; sent as the obfuscated profile id
     */
    public void launchBillingFlow(Activity activity, String sku, String uid, String order) {
        Log.d(TAG, "launchBillingFlow : " + order);
        // For example "o:123" becomes "123", while "o:" alone becomes empty and is rejected below.
        if (order.startsWith("o:")) {
            order = order.substring(2);
        }
        // Runs before the checks, so it happens on every path, including the early returns.
        ViewManager.dismissLoading();
        if (TextUtils.isEmpty(order)) {
            BillingResponse<ProductDetails> orderError = new BillingResponse<>(1);
            orderError.message = "Order is empty, please try again";
            launchResult.postValue(orderError);
            return;
        }
        Log.i(TAG, "launchBillingFlow: sku: " + sku);
        // The sku argument is only logged; the purchase always uses whatever product the last
        // details query cached.
        if (productDetails == null) {
            BillingResponse<ProductDetails> errorResult = new BillingResponse<>(1);
            errorResult.message = "Could not find SkuDetails to make purchase.";
            launchResult.postValue(errorResult);
            return;
        }
        // Picks the offer owning the cheapest single pricing phase across all offers. Example:
        // offer A with phases of 0 and 9990000 micros and offer B with one phase of 4990000 gives
        // lowestPrice 0 and A's token. Because the test is strict less-than, a tie keeps the
        // earlier offer, and with no offers the token stays empty.
        long lowestPrice = Long.MAX_VALUE;
        String offerToken = "";
        if (productDetails.getSubscriptionOfferDetails() != null) {
            for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetails.getSubscriptionOfferDetails()){
                for (ProductDetails.PricingPhase pricingPhase : offerDetails.getPricingPhases().getPricingPhaseList()){
                    if (pricingPhase.getPriceAmountMicros() < lowestPrice){
                        lowestPrice = pricingPhase.getPriceAmountMicros();
                        offerToken = offerDetails.getOfferToken();
                    }
                }
            }
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(uid).setObfuscatedProfileId(order).build();

        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();

        BillingResponse<ProductDetails> result = new BillingResponse<>(responseCode);
        // Code 0 is OK and means only that the flow was launched; the purchase outcome arrives
        // later in onPurchasesUpdated.
        if (responseCode != 0) {
            result.message = "Could not launch billing flow to make purchase.";
        } else {
            result.message = "Launch billing flow to make purchase.";
        }
        launchResult.postValue(result);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // Requires a connected client; the outcome is delivered only to the given listener, not to
        // any of the events above.
        billingClient.acknowledgePurchase(params, listener);
    }

}
