// Stand-in for Google Play Billing's BillingClient: a local Play store with a product catalogue and the purchases made; unpaid unless test code switches it to paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers every call asynchronously on the main looper. A purchase goes through only when
 * {@link #paid} is set, which only test code does; otherwise the billing flow ends with
 * USER_CANCELED and no purchase.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    /** Purchases owned and not consumed, as their JSON (package-private: test code may seed it). */
    static final List<JSONObject> owned = new ArrayList<>();
    private static final AtomicLong orderNumbers = new AtomicLong(System.currentTimeMillis());
    /** Set only by test code (same package, under src/test). */
    static boolean paid;

    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private boolean ended;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while Play Billing uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Puts a one-time product into the catalogue. */
    public static synchronized void addInAppProduct(String productId, long priceAmountMicros, String currencyCode) {
        catalogue.put(productId, new ProductDetails(productId, ProductType.INAPP, priceAmountMicros, currencyCode, null));
    }

    /** Puts a subscription with one base plan, billed every billingPeriod (ISO 8601, e.g. "P1M"). */
    public static synchronized void addSubscription(String productId, String billingPeriod, long priceAmountMicros, String currencyCode) {
        catalogue.put(productId, new ProductDetails(productId, ProductType.SUBS, priceAmountMicros, currencyCode, billingPeriod));
    }

    /** Records a purchased product as Play does when a payment goes through. */
    static synchronized Purchase record(String productId, String productType, String accountId, String profileId, boolean acknowledged) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + orderNumbers.incrementAndGet())
                    .put("productId", productId)
                    .put("productType", productType)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("acknowledged", acknowledged);
            if (accountId != null && !accountId.isEmpty()) json.put("obfuscatedAccountId", accountId);
            if (profileId != null && !profileId.isEmpty()) json.put("obfuscatedProfileId", profileId);
            owned.add(json);
            return sign(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs as the SDK backend stand-in checks: Base64 of the SHA-256 of the JSON text. */
    private static Purchase sign(JSONObject json) throws JSONException {
        String text = json.toString();
        try {
            // Play signs purchase data with an RSA key, so a standard RSA signature check would
            // reject this hash.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return new Purchase(text, Base64.getEncoder().encodeToString(digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject findOwned(String purchaseToken) {
        for (JSONObject json : owned) {
            if (json.optString("purchaseToken").equals(purchaseToken)) return json;
        }
        return null;
    }

    private BillingResult result(int code) {
        return new BillingResult(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED, "");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            if (ended) return;
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    /** Closes the client; no listener is called. */
    public void endConnection() {
        ended = true;
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        // Only SUBSCRIPTIONS is reported as supported here, while Play Billing answers each
        // feature by what the installed Play Store offers.
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        BillingResult result = result(BillingResponseCode.OK);
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (JSONObject json : owned) {
                if (ready && json.optString("productType").equals(params.productType)) {
                    try {
                        purchases.add(sign(json));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        post(() -> responseListener.onQueryPurchasesResponse(result, purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        BillingResult result = result(BillingResponseCode.OK);
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = catalogue.get(product.productId);
                if (ready && details != null && details.getProductType().equals(product.productType)) found.add(details);
            }
        }
        post(() -> responseListener.onProductDetailsResponse(result, found));
    }

    /** Opens the "payment sheet": the outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launched = result(BillingResponseCode.OK);
        if (launched.getResponseCode() != BillingResponseCode.OK) return launched;
        // The activity is ignored and no purchase screen opens, unlike Play Billing. Only the
        // first product in the params is bought, and an earlier purchase with the same product id
        // blocks it, whatever its type.
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        post(() -> {
            if (!paid) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                return;
            }
            synchronized (BillingClient.class) {
                for (JSONObject json : owned) {
                    if (json.optString("productId").equals(details.getProductId())) {
                        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned"), null);
                        return;
                    }
                }
            }
            Purchase purchase = record(details.getProductId(), details.getProductType(),
                    params.obfuscatedAccountId, params.obfuscatedProfileId, false);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
        });
        return launched;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result;
        synchronized (BillingClient.class) {
            JSONObject json = findOwned(params.purchaseToken);
            result = result(json == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK);
            if (result.getResponseCode() == BillingResponseCode.OK) owned.remove(json);
        }
        post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result;
        synchronized (BillingClient.class) {
            JSONObject json = findOwned(params.purchaseToken);
            result = result(json == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK);
            try {
                if (result.getResponseCode() == BillingResponseCode.OK) json.put("acknowledged", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, and build() checks neither this nor a missing listener, while Play
         * Billing's build() throws IllegalArgumentException in both cases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
