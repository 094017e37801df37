/*
 * Request body for verifying a purchase receipt, serialized by Gson under the keys in each
 * SerializedName. The short constructor sends only role, signature and receipt data with a fixed
 * billing version. The long one also fills product, price, order and pay-way fields and lets the
 * caller choose the billing version.
 */
package com.dalrevex.sdk.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * <b>Description:</b> 验证订单请求体 <br>
*/
public class VerifyReceiptData extends UnionReqBody {
    /**
     * Neither constructor sets this, so it is sent as 1 unless a caller changes the field.
     */
    @SerializedName("pre_pay")
    public int prePay = 1;
    @SerializedName("billing_version")
    public String billingVersion;
    @SerializedName("serverId")
    public String serverId;
    @SerializedName("serverName")
    public String serverName;
    @SerializedName("roleId")
    public String roleId;
    @SerializedName("roleName")
    public String roleName;
    @SerializedName("signature")
    public String signature;
    @SerializedName("receiptData")
    public String receiptData;
    @SerializedName("skuId")
    public String skuId;
    @SerializedName("amount")
    public String amount;
    @SerializedName("currency")
    public String currency;
    @SerializedName("cpOrderId")
    public String cpOrderId;
    @SerializedName("ext")
    public String ext;
    /**
     * Private, but Gson still writes it because it reads fields by reflection; only the long
     * constructor sets it.
     */
    @SerializedName("pay_way")
    private String payWay;

    /**
     * Pins billing_version to "2.0.0" and leaves skuId, amount, currency, cpOrderId, ext and
     * pay_way null, which Gson omits by default.
     */
    public VerifyReceiptData(String serverId, String serverName, String roleId, String roleName, String signature, String receiptData) {
        this.billingVersion = "2.0.0";
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.signature = signature;
        this.receiptData = receiptData;
    }

    /**
     * Every field, billingVersion included, comes from the caller here, so a null billingVersion
     * is left out of the JSON.
     */
    public VerifyReceiptData(String skuId, String amount, String currency, String serverId, String serverName, String roleId,
                             String roleName, String cpOrderId, String ext, String signature, String receiptData, String billingVersion, String payWay) {
        this.skuId = skuId;
        this.amount = amount;
        this.currency = currency;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.cpOrderId = cpOrderId;
        this.ext = ext;
        this.signature = signature;
        this.receiptData = receiptData;
        this.billingVersion = billingVersion;
        this.payWay = payWay;
    }
}
