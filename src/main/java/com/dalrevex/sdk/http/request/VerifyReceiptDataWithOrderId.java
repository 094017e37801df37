package com.dalrevex.sdk.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Verifies a Play receipt against our order id; the keys follow VerifyReceiptData.
 */
public class VerifyReceiptDataWithOrderId extends UnionReqBody {
    public String orderId;
    public String signature;
    public String receiptData;
    @SerializedName("pay_way")
    public String payWay;

    public VerifyReceiptDataWithOrderId(String orderId, String signature, String receiptData, String payWay) {
        this.orderId = orderId;
        this.signature = signature;
        this.receiptData = receiptData;
        this.payWay = payWay;
    }
}
