/*
 * Sends a Play receipt, its signature and our order id to the backend through UnionHttpApi, tagged
 * with the "GooglePlay" channel, and passes the result to the caller's dispatcher through
 * DispatcherManager. A successful or failed server answer goes on as it is. Only onError starts
 * the same request again. A single retry counter is shared by every verification made through the
 * singleton.
 */
package com.dalrevex.sdk.billing;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.billing.bean.OrderInfo;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.VerifyReceiptDataWithOrderId;

/**
 * Verifies a Google Play receipt with the server for an order. A request that ends in an error
 * (no answer) is sent again up to MAX_RETRY_TIMES times; server failure codes such as 1014/1011
 * (already verified) reach the caller unchanged.
 */
public class UnionBilling {
    private static final String TAG = "UnionBilling";
    /**
     * With the post-increment check below, 3 allows four requests in all: the first try and three
     * retries.
     */
    private static final int MAX_RETRY_TIMES = 3;
    private static volatile UnionBilling INSTANCE;
    /**
     * Not reset by a success or by a new call. Only resetCurRetryTimes sets it back to 0, so a
     * caller starting a fresh verification resets it first, or errors from earlier attempts use up
     * the retries.
     */
    private int curRetryTimes = 0;

    private UnionBilling() {
    }

    public static UnionBilling getInstance() {
        if (INSTANCE == null) {
            synchronized (UnionBilling.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UnionBilling();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Call before a new verification so that it gets the full MAX_RETRY_TIMES retries.
     */
    public void resetCurRetryTimes() {
        curRetryTimes = 0;
    }

    public void verifyPaymentWithoutOrderId(Context context, String orderId, String signature, String receiptData, Dispatcher<OrderInfo> dispatcher) {
        UnionHttpApi.verifyReceiptDataWithOrderId(context, new VerifyReceiptDataWithOrderId(orderId, signature, receiptData, "GooglePlay"), new DispatcherCallback<OrderInfo>() {
            @Override
            public void onSuccess(String message, OrderInfo orderInfo) {
                DispatcherManager.getInstance().onSuccess(dispatcher, message, orderInfo);
            }

            @Override
            public void onFailure(int code, String message) {
                DispatcherManager.getInstance().onFailure(dispatcher, code, message);
            }

            @Override
            public void onError(Exception e) {
                // The old value is compared before it is increased. Errors seen at counts 0, 1 and
                // 2 retry, and the error at count 3 is delivered, leaving the counter at 4.
                if (curRetryTimes++ < MAX_RETRY_TIMES) {
                    Log.d(TAG, "verify again after: " + e.getMessage());
                    verifyPaymentWithoutOrderId(context, orderId, signature, receiptData, dispatcher);
                } else {
                    // The dispatcher sees only the last exception; errors that were retried are
                    // only logged.
                    DispatcherManager.getInstance().onError(dispatcher, e);
                }
            }
        }, new TypeToken<Resp<OrderInfo>>() {
        });
    }
}
