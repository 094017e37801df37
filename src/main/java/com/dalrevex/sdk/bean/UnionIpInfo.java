package com.dalrevex.sdk.bean;

/**
 * The device's public IP and its country code.
 */
public class UnionIpInfo {
    public String ip;
    public String country;
}
