package com.dalrevex.sdk.webview;

/**
 * Receives the calls a page in the SDK's web dialog makes through its JS bridge.
 */
public interface WebDispatcher {
    void jsAskConsume(String jsData);
}
