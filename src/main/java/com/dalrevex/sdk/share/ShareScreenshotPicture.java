package com.dalrevex.sdk.share;

/**
 * Shares a screenshot of the current activity's window.
 */
public class ShareScreenshotPicture extends SharePicture {
}
