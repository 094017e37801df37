/*
 * Looks up advertising ids on a Bolts background thread and hands each result to the caller's
 * Continuation on the UI thread executor, so the continuation receives either the id or the task's
 * failure. isDependency reports whether a class name loads through the current thread's context
 * class loader.
 */
package com.dalrevex.sdk.adid;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.dalrevex.sdk.adid.gp.GpsAdIdClient;
import com.dalrevex.sdk.adid.oaid.OaIdClient;

import java.util.concurrent.Callable;

public class AdIdClient {

    public static boolean isDependency(String className) {
        try {
            Thread.currentThread().getContextClassLoader().loadClass(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void getGpsAdId(final Context context, final String gameId, Continuation<String, Void> continuation) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
               return GpsAdIdClient.getAdId(context, gameId);
            }
        }).continueWith(continuation, Task.UI_THREAD_EXECUTOR);
    }

    public static void getOaId(final Context context, Continuation<String, Void> continuation) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // A one-element array lets the anonymous callback store the id. OaIdClient.getOaId
                // invokes the callback before it returns, so the value is set by the time it is
                // read below, and it stays empty if no call happens.
                final String[] oaId = {""};
                OaIdClient.getOaId(context, new AdvertingIdCallback() {
                    @Override
                    public void getId(String adId) {
                        oaId[0] = adId;
                    }
                });
                return oaId[0];
            }
        }).continueWith(continuation, Task.UI_THREAD_EXECUTOR);
    }
}
