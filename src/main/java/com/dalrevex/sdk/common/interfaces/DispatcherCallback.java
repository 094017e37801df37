/*
 * Receives all three outcomes: success with message and data, a failure code, or an exception.
 */
package com.dalrevex.sdk.common.interfaces;

/**
 * Receives success, failure and error.
 */
public interface DispatcherCallback<T> extends Dispatcher<T> {
    void onSuccess(String message, T data);

    void onFailure(int errCode, String message);

    void onError(Exception e);
}
