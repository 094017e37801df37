package com.dalrevex.sdk.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's single loading view. Both calls may come from any thread; the work is posted to the
 * main looper, so a show and a dismiss keep their order.
 */
public class ViewManager {

    private static ProgressDialog loading;

    public static void showLoading(Activity activity) {
        showLoading(activity, null);
    }

    public static void showLoading(final Activity activity, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                closeLoading();
                if (activity.isFinishing()) {
                    return;
                }
                loading = new ProgressDialog(activity);
                loading.setCancelable(false);
                loading.setMessage(message);
                loading.show();
            }
        });
    }

    public static void dismissLoading() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        });
    }

    private static void closeLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        loading = null;
    }
}
