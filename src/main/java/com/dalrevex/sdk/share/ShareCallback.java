/*
 * Reports a share attempt's outcome through a success method or a failure method, each given a
 * message.
 */
package com.dalrevex.sdk.share;

public interface ShareCallback {
    void onSuccess(String message);

    void onFailure(String message);
}
