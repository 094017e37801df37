package com.dalrevex.sdk.adid;

/**
 * Receives an advertising id; "" when none could be read.
 */
public interface AdvertingIdCallback {
    void getId(String adId);
}
