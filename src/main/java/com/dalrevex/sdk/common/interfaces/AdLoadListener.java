package com.dalrevex.sdk.common.interfaces;

/**
 * Passed through to the ad module when an ad is loaded.
 */
public interface AdLoadListener {
}
