package com.dalrevex.sdk.share;

/**
 * What the game shares: a link, a local picture or a screenshot of the current screen.
 */
public abstract class SharePicture {
}
