package com.dalrevex.sdk.common.interfaces;

/**
 * 统一处理回调
 */

public class DispatcherManager {
    /**
     * volatile keeps the double-checked lazy init in getInstance from publishing a half-built
     * instance.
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

    /**
     * Routing is by runtime type. A DispatcherCallback receives all three events; the single-event
     * types receive only their own. Null or other Dispatcher types are silently ignored.
     */
    public <T> void onSuccess(Dispatcher<T> iDispatcherCallback, String message, T data) {
        if (iDispatcherCallback == null)
            return;
        if (iDispatcherCallback instanceof DispatcherCallback) {
            ((DispatcherCallback<T>) iDispatcherCallback).onSuccess(message, data);
        } else if (iDispatcherCallback instanceof DispatcherSuccess) {
            ((DispatcherSuccess<T>) iDispatcherCallback).onSuccess(message, data);
        }
    }

    /**
     * Same routing as onSuccess. Only DispatcherCallback or DispatcherFailure receive the failure.
     */
    public <T> void onFailure(Dispatcher<T> iDispatcherCallback, int errCode, String message) {
        if (iDispatcherCallback == null)
            return;
        if (iDispatcherCallback instanceof DispatcherCallback) {
            ((DispatcherCallback<T>) iDispatcherCallback).onFailure(errCode, message);
        } else if (iDispatcherCallback instanceof DispatcherFailure) {
            ((DispatcherFailure<T>) iDispatcherCallback).onFailure(errCode, message);
        }
    }

    /**
     * Same routing as onSuccess. Only DispatcherCallback or DispatcherError receive the exception.
     */
    public <T> void onError(Dispatcher<T> iDispatcherCallback, Exception e) {
        if (iDispatcherCallback == null)
            return;
        if (iDispatcherCallback instanceof DispatcherCallback) {
            ((DispatcherCallback<T>) iDispatcherCallback).onError(e);
        } else if (iDispatcherCallback instanceof DispatcherError) {
            ((DispatcherError<T>) iDispatcherCallback).onError(e);
        }
    }

    public UnionListener getUnionListener() {
        return unionListener;
    }

    /**
     * Holds one listener; a new call replaces the previous one.
     */
    public void setUnionListener(UnionListener unionListener) {
        this.unionListener = unionListener;
    }
}
