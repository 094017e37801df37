/*
 * Mutable holder for one purchase. Only skuId is set at construction; every other field stays
 * null, 0.0 or false until a setter runs. The consume flow records its outcome with setSuccessful
 * or setError rather than a plain setter. clean clears the three receipt fields but keeps the ids,
 * price and consume state.
 */
package com.dalrevex.sdk.bean;

/**
 * A one-time product purchase passed between the game and the consume flow.
 */
public class GooglePurchase {
    private String skuId;
    /**
     * A double, with the currency kept as a separate code, the same pairing that UnionPay uses.
     */
    private double amount;
    private String currency;
    private String cpOrderId;
    private String gOrderId;
    private String purchaseToken;
    private String originalJson;
    private String signature;
    /**
     * Both flags are false when never set.
     */
    private boolean inAppType;
    private boolean needRequestConsume;
    /**
     * "success" or "error" once the consume step has run, null before.
     */
    private String consumeState;

    public GooglePurchase(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getGOrderId() {
        return gOrderId;
    }

    public void setGOrderId(String gOrderId) {
        this.gOrderId = gOrderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isInAppType() {
        return inAppType;
    }

    public void setInAppType(boolean inAppType) {
        this.inAppType = inAppType;
    }

    public boolean isNeedRequestConsume() {
        return needRequestConsume;
    }

    public void setNeedRequestConsume(boolean needRequestConsume) {
        this.needRequestConsume = needRequestConsume;
    }

    public String getConsumeState() {
        return consumeState;
    }

    /**
     * setSuccessful and setError overwrite each other; getConsumeState returns whichever ran last.
     */
    public void setSuccessful() {
        this.consumeState = "success";
    }

    public void setError() {
        this.consumeState = "error";
    }

    /**
     * Drops the purchase token, receipt and signature before the list goes back to the game.
     */
    public void clean() {
        this.purchaseToken = null;
        this.originalJson = null;
        this.signature = null;
    }
}
