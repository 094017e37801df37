package com.dalrevex.sdk.common.interfaces;

/**
 * Global listener held by DispatcherManager.
 */
public interface UnionListener {
}
