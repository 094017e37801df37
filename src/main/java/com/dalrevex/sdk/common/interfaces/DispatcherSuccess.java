/*
 * Receives only the success outcome, as a message and its data.
 */
package com.dalrevex.sdk.common.interfaces;

public interface DispatcherSuccess<T> extends Dispatcher<T> {
    void onSuccess(String message, T data);
}
