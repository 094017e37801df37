package com.dalrevex.sdk.common.interfaces;

/**
 * Login success; the three-argument form also carries the third-party type and open id.
 */
public interface AuthDispatcherSuccess<T> extends DispatcherSuccess<T> {
    void onSuccess(String type, String openId, T data);
}
