package com.dalrevex.sdk.billing.bean;

import com.android.billingclient.api.BillingResult;

/**
 * A billing outcome: the response code and a message for the user.
 */
public class BillingResponse<T> {
    public int code;
    public String message;

    public BillingResponse(int code) {
        this.code = code;
    }

    public BillingResponse(BillingResult billingResult) {
        this.code = billingResult.getResponseCode();
        this.message = billingResult.getDebugMessage();
    }
}
