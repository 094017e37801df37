package com.dalrevex.sdk.billing.bean;

/**
 * The order from the create-order and verify calls.
 */
public class OrderInfo {
    public String orderId;
    public double amount;
    public String currency;
}
