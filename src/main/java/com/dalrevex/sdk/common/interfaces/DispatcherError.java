/*
 * Receives only the error outcome, as the exception that was raised.
 */
package com.dalrevex.sdk.common.interfaces;

public interface DispatcherError<T> extends Dispatcher<T> {
    void onError(Exception e);
}
