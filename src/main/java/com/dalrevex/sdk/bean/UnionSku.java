package com.dalrevex.sdk.bean;

/**
 * A product's details from the store, handed to the game keyed by product id.
 */
public class UnionSku {
    private String sku;
    private String type;
    private String priceCurrencyCode;
    private String price;
    private String localPrice;
    private int offerType;
    private String freeBillingPeriod;
    private String billingFormattedPrice;
    private int billingCycleCount;
    private int billingRecurrenceMode;
    private String defaultPrice;
    private String billingPeriod;

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setLocalPrice(String localPrice) {
        this.localPrice = localPrice;
    }

    public void setOfferType(int offerType) {
        this.offerType = offerType;
    }

    public void setFreeBillingPeriod(String freeBillingPeriod) {
        this.freeBillingPeriod = freeBillingPeriod;
    }

    public void setBillingFormattedPrice(String billingFormattedPrice) {
        this.billingFormattedPrice = billingFormattedPrice;
    }

    public void setBillingCycleCount(int billingCycleCount) {
        this.billingCycleCount = billingCycleCount;
    }

    public void setBillingRecurrenceMode(int billingRecurrenceMode) {
        this.billingRecurrenceMode = billingRecurrenceMode;
    }

    public void setDefaultPrice(String defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    public void setBillingPeriod(String billingPeriod) {
        this.billingPeriod = billingPeriod;
    }
}
