/*
 * Lazily created singleton that routes success, failure and error results to a Dispatcher and
 * holds one shared UnionListener. Each routing method ignores a null dispatcher and prefers the
 * full DispatcherCallback. Otherwise it calls the single-result interface for that outcome, so a
 * dispatcher implementing neither receives nothing.
 */
package com.dalrevex.sdk.common.interfaces;

/**
 * 统一处理回调
 */

public class DispatcherManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private volatile static DispatcherManager INSTANCE = null;
    private UnionListener unionListener = null;

    private DispatcherManager() {

    }

    public static DispatcherManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DispatcherManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DispatcherManager();
                }
            }
        }
        return INSTANCE;
    }

    public <T> void onSuccess(Dispatcher<T> dispatcher, String message, T data) {
        if (dispatcher == null)
            return;
        // DispatcherCallback is tested first, so a dispatcher implementing both it and
        // DispatcherSuccess is called once, through DispatcherCallback; the casts are unchecked
        // and rely on the dispatcher's declared T.
        if (dispatcher instanceof DispatcherCallback) {
            ((DispatcherCallback<T>) dispatcher).onSuccess(message, data);
        } else if (dispatcher instanceof DispatcherSuccess) {
            ((DispatcherSuccess<T>) dispatcher).onSuccess(message, data);
        }
    }

    public <T> void onFailure(Dispatcher<T> dispatcher, int errCode, String message) {
        if (dispatcher == null)
            return;
        if (dispatcher instanceof DispatcherCallback) {
            ((DispatcherCallback<T>) dispatcher).onFailure(errCode, message);
        } else if (dispatcher instanceof DispatcherFailure) {
            ((DispatcherFailure<T>) dispatcher).onFailure(errCode, message);
        }
    }

    public <T> void onError(Dispatcher<T> dispatcher, Exception e) {
        if (dispatcher == null)
            return;
        if (dispatcher instanceof DispatcherCallback) {
            ((DispatcherCallback<T>) dispatcher).onError(e);
        } else if (dispatcher instanceof DispatcherError) {
            ((DispatcherError<T>) dispatcher).onError(e);
        }
    }

    public UnionListener getUnionListener() {
        return unionListener;
    }

    public void setUnionListener(UnionListener unionListener) {
        // Plain field without synchronization; a later call replaces the previous listener and
        // null clears it.
        this.unionListener = unionListener;
    }
}
