package com.dalrevex.sdk.store;

/**
 * Marks the SDK entry that offers the store functions (startStore, openStoreSubscriptions).
 */
public interface StoreApi {
}
