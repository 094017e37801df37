package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test-only access to the Play Billing stand-in: the paid switch and the owned purchases.
 */
public final class PlayBillingTestSwitch {

    /** Unpaid again, and no purchase owned. */
    public static synchronized void reset() {
        synchronized (BillingClient.class) {
            BillingClient.paid = false;
            BillingClient.owned.clear();
        }
    }

    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }

    /** A product redeemed outside the app (e.g. a promo code): owned, acknowledged, with no account or profile id. */
    public static Purchase redeem(String productId) {
        return BillingClient.record(productId, BillingClient.ProductType.INAPP, null, null, true);
    }

    /** Owns a receipt again, as if its consumption had never reached Play. */
    public static void own(String originalJson) throws JSONException {
        synchronized (BillingClient.class) {
            BillingClient.owned.add(new JSONObject(originalJson));
        }
    }

    public static boolean owns(String purchaseToken) {
        synchronized (BillingClient.class) {
            for (JSONObject json : BillingClient.owned) {
                if (json.optString("purchaseToken").equals(purchaseToken)) return true;
            }
            return false;
        }
    }
}
