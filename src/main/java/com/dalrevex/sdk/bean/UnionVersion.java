package com.dalrevex.sdk.bean;

/**
 * The app update check; updateType 1 or 2 asks for the update dialog, whose button opens url.
 */
public class UnionVersion {
    public int updateType;
    public String url;
}
