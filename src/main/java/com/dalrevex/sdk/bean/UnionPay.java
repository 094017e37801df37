/*
 * Plain bean for what the game sends with a purchase: product, price, server, role, order id and
 * ext. Every field has a getter and a setter with no checks, so unset strings stay null and amount
 * and roleLevel stay 0. PluginFacebook and PluginFirebase read only amount and currency from it
 * for revenue events.
 */
package com.dalrevex.sdk.bean;

import java.io.Serializable;

/**
 * A purchase request from the game; Serializable because it travels as an Intent extra.
 */
public class UnionPay implements Serializable {
    /**
     * Every field is a String, double or int, all serializable; a new field of a non-serializable
     * type would make serialization fail at runtime.
     */
    private String skuId;
    private String skuDesc;
    /**
     * A double, so fractional prices are kept, but not as exact decimals; the revenue calls pass
     * it on as it is.
     */
    private double amount;
    private String currency;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String cpOrderId;
    private String ext;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuDesc() {
        return skuDesc;
    }

    public void setSkuDesc(String skuDesc) {
        this.skuDesc = skuDesc;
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

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
