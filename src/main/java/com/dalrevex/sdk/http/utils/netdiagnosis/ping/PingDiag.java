/*
 * Runs the system ping command against a host and reports the parsed statistics to the caller's
 * Dispatcher through DispatcherManager. start strips the URL protocol from the destination, builds
 * an immutable instance holding host, count and callback, and hands its run method to
 * Utils.runInBack. run calls pingCmd, which executes the command, gathers its output and passes
 * the text to PingDiagTools.parseResult. run then stamps the host on the result before reporting
 * success.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.ping;

import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.http.utils.netdiagnosis.Utils;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.PingDiagResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public final class PingDiag {
    public static final String TAG = "PingDiag";

    private final String dest;
    private final int count;
    private final Dispatcher iDispatcherCallback;

    private PingDiag(String dest, int count, Dispatcher iDispatcherCallback) {
        this.dest = dest;
        this.count = count;
        this.iDispatcherCallback = iDispatcherCallback;
    }

    public static void start(final String dest, final int count, Dispatcher iDispatcherCallback) {
        try {
            // Construction errors, including any thrown by Utils.removeUrlProtocol, are only
            // printed here, so the callback gets no report in that case.
            final PingDiag pingDiag = new PingDiag(Utils.removeUrlProtocol(dest), count, iDispatcherCallback);
            Utils.runInBack(new Runnable() {
                @Override
                public void run() {
                    pingDiag.run();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A ping that cannot run is reported as a failure. If dispatching throws, the callback is never
     * invoked.
     */
    private void run() {
        try {
            PingDiagResult pingDiagResult = this.pingCmd();
            // parseResult never returns null for a string, so null here only comes from pingCmd's
            // IOException path.
            if (pingDiagResult == null) {
                DispatcherManager.getInstance().onFailure(iDispatcherCallback, -1, "ping failed");
                return;
            }
            pingDiagResult.setDest(this.dest);
            DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "completed", pingDiagResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PingDiagResult pingCmd() {
        // A count of 4 gives "ping -c 4 " followed by dest; Runtime.exec splits this string on
        // whitespace into the command's arguments.
        String cmd = String.format(Locale.getDefault(), "ping -c %d %s", count, dest);
        StringBuilder stringBuilder = new StringBuilder();

        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader bufferedReaderError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String str;
            //读取输出信息
            while ((str = bufferedReader.readLine()) != null) {
                stringBuilder.append(str);
                stringBuilder.append("\n");
            }
            //读取错误信息
            while ((str = bufferedReaderError.readLine()) != null) {
                // Error lines are appended without a newline, so they run together and reach
                // parseResult as one line.
                stringBuilder.append(str);
            }
            bufferedReader.close();
            bufferedReaderError.close();
            process.waitFor();
        } catch (IOException ioException) {
            ioException.printStackTrace();
            // Null tells run to report a failure with code -1.
            return null;
        } catch (InterruptedException interruptedException) {
            // An interrupt does not return here; the output gathered so far is still parsed.
            interruptedException.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (process != null) {
                    // The process is destroyed on every path, including after the early null
                    // return.
                    process.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String result = stringBuilder.toString();
        return PingDiagTools.parseResult(result);
    }
}
