/*
 * Collects the state of one Play purchase as it goes along. It is built from the user id and the
 * game's UnionPay, and the product, price, server, role and game order getters all read from that
 * UnionPay. The order id, signature and receipt start as null and are filled in by setters as our
 * order is created and Play returns the purchase.
 */
package com.dalrevex.sdk.billing.bean;

import android.text.TextUtils;

import com.dalrevex.sdk.bean.UnionPay;

import java.io.Serializable;

/**
 * A Play purchase in progress: the game's UnionPay, the user, our order id and the receipt.
 */
public class GPPay implements Serializable {
    private String userId;
    /**
     * Must be non-null, because each pay-based getter calls it directly.
     */
    private UnionPay pay;
    private String orderId;
    private String signature;
    private String receiptData;

    public GPPay(String userId, UnionPay pay) {
        this.userId = userId;
        this.pay = pay;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The order id as Play carries it back, with the "o:" prefix that Pur.getGOrderId strips.
     */
    public String getObfuscatedProfileId() {
        // Gives "" instead of the bare "o:" while no order id is set; for example, "123" becomes
        // "o:123".
        return TextUtils.isEmpty(orderId) ? "" : "o:" + orderId;
    }

    public String getSkuId() {
        return pay.getSkuId();
    }

    public double getAmount() {
        return pay.getAmount();
    }

    public String getCurrency() {
        return pay.getCurrency();
    }

    public String getServerId() {
        return pay.getServerId();
    }

    public String getServerName() {
        return pay.getServerName();
    }

    public String getRoleId() {
        return pay.getRoleId();
    }

    public String getRoleName() {
        return pay.getRoleName();
    }

    public String getCpOrderId() {
        return pay.getCpOrderId();
    }

    public String getExt() {
        return pay.getExt();
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public void setReceiptData(String receiptData) {
        this.receiptData = receiptData;
    }
}
