/*
 * Mutable bean for one product, with a getter and setter for each field and no checks in either.
 * Prices are kept as strings, as given, and are never parsed here. offerType, billingCycleCount
 * and billingRecurrenceMode are ints that read 0 when unset, while unset strings read null.
 */
package com.dalrevex.sdk.bean;

/**
 * A product's details from the store, handed to the game keyed by product id.
 */
public class UnionSku {
    private String sku;
    /**
     * A free string; nothing here limits it to a fixed set of values.
     */
    private String type;
    private String priceCurrencyCode;
    /**
     * price, localPrice, defaultPrice and billingFormattedPrice are independent strings. Setting
     * one does not update the others, so the caller fills each one it needs.
     */
    private String price;
    private String localPrice;
    private int offerType;
    /**
     * freeBillingPeriod and billingPeriod are stored as plain strings and are not parsed into
     * durations here.
     */
    private String freeBillingPeriod;
    private String billingFormattedPrice;
    private int billingCycleCount;
    private int billingRecurrenceMode;
    private String defaultPrice;
    private String billingPeriod;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLocalPrice() {
        return localPrice;
    }

    public void setLocalPrice(String localPrice) {
        this.localPrice = localPrice;
    }

    public int getOfferType() {
        return offerType;
    }

    public void setOfferType(int offerType) {
        this.offerType = offerType;
    }

    public String getFreeBillingPeriod() {
        return freeBillingPeriod;
    }

    public void setFreeBillingPeriod(String freeBillingPeriod) {
        this.freeBillingPeriod = freeBillingPeriod;
    }

    public String getBillingFormattedPrice() {
        return billingFormattedPrice;
    }

    public void setBillingFormattedPrice(String billingFormattedPrice) {
        this.billingFormattedPrice = billingFormattedPrice;
    }

    public int getBillingCycleCount() {
        return billingCycleCount;
    }

    public void setBillingCycleCount(int billingCycleCount) {
        this.billingCycleCount = billingCycleCount;
    }

    public int getBillingRecurrenceMode() {
        return billingRecurrenceMode;
    }

    public void setBillingRecurrenceMode(int billingRecurrenceMode) {
        this.billingRecurrenceMode = billingRecurrenceMode;
    }

    public String getDefaultPrice() {
        return defaultPrice;
    }

    public void setDefaultPrice(String defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    public String getBillingPeriod() {
        return billingPeriod;
    }

    public void setBillingPeriod(String billingPeriod) {
        this.billingPeriod = billingPeriod;
    }
}
