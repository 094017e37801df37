/*
 * Wraps a Dispatcher so a loading view is shown while a request runs: the constructor shows it,
 * and each of the three outcomes dismisses it, may show a toast, then forwards to
 * DispatcherManager. Both show and dismiss are posted to the activity's UI thread, so the outcome
 * callbacks may arrive on any thread.
 */
package com.dalrevex.sdk.http.callback;

import android.app.Activity;
import android.text.TextUtils;

import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.views.ViewManager;

public class DispatcherWithLoading<T> implements DispatcherCallback<T> {
    private final Activity activity;
    private final Dispatcher<T> iDispatcher;
    /**
     * When false, onFailure shows no toast; onError shows one regardless of this flag.
     */
    private boolean showToast;

    public DispatcherWithLoading(Activity activity, boolean showToast, Dispatcher<T> dispatcher) {
        this.iDispatcher = dispatcher;
        this.activity = activity;
        this.showToast = showToast;
        show();
    }

    /**
     * Same as the other constructor with showToast set to true.
     */
    public DispatcherWithLoading(Activity activity, Dispatcher<T> dispatcher) {
        this.iDispatcher = dispatcher;
        this.activity = activity;
        this.showToast = true;
        show();
    }

    @Override
    public void onSuccess(String msg, T data) {
        dismiss();

        DispatcherManager.getInstance().onSuccess(iDispatcher, msg, data);
    }

    @Override
    public void onFailure(int code, String msg) {
        dismiss();
        // Failures with code 101 are never toasted, even when showToast is true.
        if (showToast && code != 101) {
            Toaster.show(activity, msg);
        }
        DispatcherManager.getInstance().onFailure(iDispatcher, code, msg);
    }

    @Override
    public void onError(Exception e) {
        dismiss();
        String message = e.getMessage();
        // Any message containing "games.com" is replaced by generic timeout text; a null or empty
        // message is passed to the toast unchanged.
        if (!TextUtils.isEmpty(message) && message.contains("games.com")) {
            message = "Connection timed out";
        }
        Toaster.show(activity, message);
        DispatcherManager.getInstance().onError(iDispatcher, e);
    }

    private void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewManager.showLoading(activity);
            }
        });
    }

    private void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewManager.dismissLoading();
            }
        });
    }
}
