package com.dalrevex.sdk.common.interfaces;

/**
 * Marker type of every callback; DispatcherManager routes by the runtime sub-type.
 */
public interface Dispatcher<T> {
}
