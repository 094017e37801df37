package com.dalrevex.sdk.billing.bean;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

public class Pur extends Purchase {
    public boolean acknowledged;
    public boolean autoRenewing;
    public boolean inAppType;
    public String obfuscatedAccountId;
    public String obfuscatedProfileId;
    public String orderId;
    public String originalJson;
    public String packageName;
    public String productId;
    public int purchaseState;
    public String purchaseTime;
    public String purchaseToken;
    public int purchaseTransformState;
    public int quantity;
    public String signature;

    /**
     * Passes both arguments to the parent Purchase, which parses the JSON and throws JSONException
     * on a malformed string; this constructor assigns none of the public fields above.
     */
    public Pur(String jsonPurchaseInfo, String signature) throws JSONException {
        super(jsonPurchaseInfo, signature);
    }

    public String getGOrderId() {
        if (TextUtils.isEmpty(this.obfuscatedProfileId)) {
            return null;
        }
        if (this.obfuscatedProfileId.startsWith("o:")) {
            return this.obfuscatedProfileId.substring(2);
        }
        return this.obfuscatedProfileId;
    }

    /**
     * String fields are wrapped in single quotes and numbers and booleans are not, so a null
     * string prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "Pur{" +
                "orderId='" + orderId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseTime='" + purchaseTime + '\'' +
                ", purchaseState=" + purchaseState +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", obfuscatedAccountId='" + obfuscatedAccountId + '\'' +
                ", obfuscatedProfileId='" + obfuscatedProfileId + '\'' +
                ", quantity=" + quantity +
                ", autoRenewing=" + autoRenewing +
                ", acknowledged=" + acknowledged +
                ", signature='" + signature + '\'' +
                ", originalJson='" + originalJson + '\'' +
                ", purchaseTransformState=" + purchaseTransformState +
                ", inAppType=" + inAppType +
                '}';
    }
}
