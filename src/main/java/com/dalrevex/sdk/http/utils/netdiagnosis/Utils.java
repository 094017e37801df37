package com.dalrevex.sdk.http.utils.netdiagnosis;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utils {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Bare host of a URL: "https://example.com:443/x" gives "example.com".
     */
    public static String removeUrlProtocol(String url) {
        return url.replaceFirst("^[a-zA-Z]+://", "").split("[/:?]")[0];
    }

    /**
     * Runs the probe off the calling thread, so the main looper never waits on the network.
     */
    public static void runInBack(Runnable runnable) {
        executor.execute(runnable);
    }
}
