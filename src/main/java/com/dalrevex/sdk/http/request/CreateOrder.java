/*
 * Request body filled in setter by setter before a purchase goes to Play. Every value is a string,
 * amount included, so the caller formats the price. Any setter left uncalled leaves its field
 * null, and with Gson's default settings a null field is left out of the JSON.
 */
package com.dalrevex.sdk.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Creates our order for a purchase before it goes to Play; the keys follow VerifyReceiptData.
 */
public class CreateOrder extends UnionReqBody {
    private String skuId;
    private String amount;
    private String currency;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String cpOrderId;
    /**
     * Gson writes this field under the key "pay_way" instead of the field name.
     */
    @SerializedName("pay_way")
    private String payWay;
    private String ext;

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
