/*
 * Opens test TCP connections and turns the recorded connect delays into a TcpDiagResult.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.tcp;

import com.dalrevex.sdk.http.utils.netdiagnosis.bean.TcpDiagResult;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpDiagTools {

    public static TcpDiagResult parseResult(int[] delays, int validIndex, int packetLoss) {
        TcpDiagResult tcpDiagResult = new TcpDiagResult();
        int max = 0;
        // min starts at 1000000 so the first delay replaces it, and max starts at 0.
        int min = 1000000;
        int total = 0;
        for (int i = 0; i <= validIndex; i++) {
            if (delays[i] > max) {
                max = delays[i];
            }
            if (delays[i] < min) {
                min = delays[i];
            }
            total += delays[i];
        }
        int count = validIndex + 1;
        tcpDiagResult.setCount(count);
        tcpDiagResult.setLoss(packetLoss);
        tcpDiagResult.setMin(min);
        tcpDiagResult.setMax(max);
        // validIndex must be at least 0, since count is the divisor. This is integer division, so
        // delays 30, 45 and 50 give total 125 and avg 41.
        tcpDiagResult.setAvg(total / count);
        tcpDiagResult.setTotal(total);
        return tcpDiagResult;
    }

    public static void connect(InetSocketAddress socketAddress, int timeout) throws IOException {
        Socket socket = null;
        try {
            socket = new Socket();
            // The socket is closed in finally whether or not connect succeeds; connect failures
            // propagate as IOException, while close failures are only printed.
            socket.connect(socketAddress, timeout);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException close) {
                    close.printStackTrace();
                }
            }
        }
    }
}
