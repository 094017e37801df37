package com.dalrevex.sdk.share;

/**
 * Shares a link with an optional quote.
 */
public class ShareLinkPicture extends SharePicture {
    public String shareLinkUrl;
    public String quote;
}
