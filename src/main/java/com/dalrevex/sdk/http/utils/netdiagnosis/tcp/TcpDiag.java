/*
 * Measures TCP connect time to a host and port over a number of attempts and reports the
 * statistics to the caller's Dispatcher through DispatcherManager. start strips the URL protocol,
 * builds an immutable instance and hands its run method to Utils.runInBack. run calls tcpDiag,
 * which opens and closes one socket per attempt, then sets host and port on the result before
 * reporting success. Statistics are computed by TcpDiagTools.parseResult.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.tcp;

import android.util.Log;

import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.http.utils.netdiagnosis.Utils;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.TcpDiagResult;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

public final class TcpDiag {

    private final String TAG = "TcpDiag";

    private final String dest;
    private final int port;
    private final int count;
    private final Dispatcher iDispatcherCallback;

    private TcpDiag(String dest, int port, int count, Dispatcher iDispatcherCallback) {
        this.dest = dest;
        this.port = port;
        this.count = count;
        this.iDispatcherCallback = iDispatcherCallback;
    }

    public static void start(String dest, int port, int count, Dispatcher iDispatcherCallback) {

        try {
            final TcpDiag tcpDiag = new TcpDiag(Utils.removeUrlProtocol(dest), port, count, iDispatcherCallback);
            Utils.runInBack(new Runnable() {
                @Override
                public void run() {
                    tcpDiag.run();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void run() {
        try {
            // tcpDiag always returns an object, so no null check is needed; every outcome,
            // including a failed first attempt, is reported as success.
            TcpDiagResult tcpDiagResult = this.tcpDiag();
            tcpDiagResult.setDest(this.dest);
            tcpDiagResult.setPort(this.port);
            DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "completed", tcpDiagResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TcpDiagResult tcpDiag() {
        int delay = 0;
        int packetLoss = 0;
        int[] delays = new int[count];
        int validIndex = -1;
        for (int i = 0; i < count; i++) {
            long start = System.currentTimeMillis();
            try {
                InetSocketAddress socketAddress = new InetSocketAddress(dest, port);
                // Each attempt times the whole connect and close, with a 20000 ms connect timeout.
                TcpDiagTools.connect(socketAddress, 20000);
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "socket connect error: " + e.getMessage());

                String errorDetail = "notReach";
                if (e instanceof SocketTimeoutException) {
                    errorDetail = "timeOut";
                }
                Log.d(TAG, errorDetail);
                // If the first attempt fails, this returns at once with only loss = 1 set. Later
                // failures are counted as loss only.
                if (i == 0) {//fast quit
                    TcpDiagResult tcpDiagResult = new TcpDiagResult();
                    tcpDiagResult.setLoss(1);
                    return tcpDiagResult;
                } else {
                    packetLoss++;
                    continue;
                }
            }
            // Only connected attempts record a delay, packed at the front of delays, so failures
            // take no part in min, max and avg.
            delay = (int) (System.currentTimeMillis() - start);
            // With attempts that succeed, fail, then succeed, delays fill index 0 and then index
            // 1, since i - packetLoss is 2 - 1 on the third attempt.
            delays[i - packetLoss] = delay;
            // Attempts faster than 100 ms are padded to about 100 ms, so a 30 ms connect sleeps 70
            // ms; a measured 0 ms does not sleep.
            if (100 - delay > 0 && delay > 0) {
                try {
                    Thread.sleep(100 - delay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This is the index of the last connected attempt's delay and bounds the range that
            // parseResult reads.
            validIndex = i - packetLoss;
        }
        // This is reached only when count is zero, because a failed first attempt has already
        // returned.
        if (validIndex == -1) {
            return new TcpDiagResult();
        } else {
            return TcpDiagTools.parseResult(delays, validIndex, packetLoss);
        }
    }
}
