package com.dalrevex.sdk.bean;

/**
 * The share message configured for the game: a link and its quote.
 */
public class UnionShareInfo {
    public String shareLinkUrl;
    public String quote;
}
