/*
 * Records the wall-clock time of OkHttp call events and turns pairs of them into durations on one
 * HttpDiagResult. OkHttp fires the events in order: callStart, DNS, connect (with the TLS
 * handshake nested inside), request and response, then callEnd or callFailed. The long fields hold
 * the start times until the matching end event arrives. HttpDiag reads the result through
 * getHttpDiagResult after the call has ended. Nothing resets the fields, so one instance measures
 * one call.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.http;

import android.util.Log;

import com.dalrevex.sdk.http.utils.netdiagnosis.bean.HttpDiagResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkListener extends EventListener {

    private final String TAG = "NetworkListener";

    /**
     * Filled in place by the event callbacks below.
     */
    private HttpDiagResult httpDiagResult;

    public NetworkListener() {
        this.httpDiagResult = new HttpDiagResult();
    }

    /**
     * Timestamps in milliseconds from System.currentTimeMillis, each zero until its event has
     * fired.
     */
    private long callStart;
    private long dnsStart;
    private long secureConnectStart;
    private long connectStart;
    private long connectEnd;

    /**
     * Returns the http result.
     */
    public HttpDiagResult getHttpDiagResult() {
        return httpDiagResult == null ? new HttpDiagResult() : httpDiagResult;
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        this.callStart = System.currentTimeMillis();
        // A call on a pooled connection fires no connect events; its byte times then count from here.
        this.connectEnd = this.callStart;
        Log.d(TAG, "callStart = " + this.callStart);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        this.dnsStart = System.currentTimeMillis();
        Log.d(TAG, "dnsStart = " + this.dnsStart);

    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        long dnsEnd = System.currentTimeMillis();
        Log.d(TAG, "dnsEnd = " + dnsEnd);


        if (httpDiagResult != null) {
            // For example, dnsStart at 1000 and dnsEnd at 1040 give 40 ms. A call on a pooled
            // connection does no lookup and leaves this value unset.
            this.httpDiagResult.setDnsTime(dnsEnd - dnsStart);
        }
    }


    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        this.connectStart = System.currentTimeMillis();
        Log.d(TAG, "connectStart = " + this.connectStart);
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        // Fired only for HTTPS, so a plain HTTP call leaves tlsTime unset.
        this.secureConnectStart = System.currentTimeMillis();
        Log.d(TAG, "secureConnectStart = " + this.secureConnectStart);

    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        long secureConnectEnd = System.currentTimeMillis();
        Log.d(TAG, "secureConnectEnd = " + secureConnectEnd);
        if (this.httpDiagResult != null) {
            this.httpDiagResult.setTlsTime(secureConnectEnd - this.secureConnectStart);
        }
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        this.connectEnd = System.currentTimeMillis();
        Log.d(TAG, "connectEnd = " + this.connectEnd);

        if (this.httpDiagResult != null) {
            // The connect window contains the TLS handshake. For example, connectStart 1000, TLS
            // from 1050 to 1150 and connectEnd 1160 give a connect time of 160 ms and a TLS time
            // of 100 ms.
            this.httpDiagResult.setConnectTime(this.connectEnd - this.connectStart);
        }

    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException e) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, e);
        // OkHttp may try another route after this and fire connectStart again, so connectTime ends
        // up covering only the most recent attempt.
        this.connectEnd = System.currentTimeMillis();
        Log.d(TAG, "connectFailed = " + this.connectEnd);

        if (this.httpDiagResult != null) {
            this.httpDiagResult.setConnectTime(this.connectEnd - this.connectStart);
        }

    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        Log.d(TAG, "requestHeadersStart = " + System.currentTimeMillis());
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        Log.d(TAG, "requestHeadersEnd = " + System.currentTimeMillis());
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        Log.d(TAG, "requestBodyStart = " + System.currentTimeMillis());

    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        Log.d(TAG, "requestBodyEnd = " + System.currentTimeMillis());

    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        Log.d(TAG, "responseHeadersStart = " + System.currentTimeMillis());

    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        long responseHeadersEnd = System.currentTimeMillis();
        Log.d(TAG, "responseHeadersEnd = " + responseHeadersEnd);

        if (this.httpDiagResult != null) {
            // Measured from connectEnd (or the call start on a pooled connection), so it covers
            // sending the request plus server wait. For example, connectEnd 1200 and headers at
            // 1350 give 150 ms.
            this.httpDiagResult.setFirstByteTime(responseHeadersEnd - this.connectEnd);
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        Log.d(TAG, "responseBodyStart = " + System.currentTimeMillis());
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        long responseBodyEnd = System.currentTimeMillis();
        Log.d(TAG, "responseBodyEnd = " + responseBodyEnd);

        if (this.httpDiagResult != null) {
            // Counted from the same base as firstByteTime, so it includes that time. For example,
            // connectEnd 1200 and body end 1400 give 200 ms.
            this.httpDiagResult.setAllByteTime(responseBodyEnd - this.connectEnd);
        }

    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        long callEnd = System.currentTimeMillis();
        Log.d(TAG, "callEnd = " + callEnd);
        if (this.httpDiagResult != null) {
            // The total from callStart; callFailed writes the same field, so a failed call still
            // gets a total time.
            this.httpDiagResult.setRequestTime(callEnd - this.callStart);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        long callFailed = System.currentTimeMillis();
        Log.d(TAG, "callFailed = " + callFailed);

        if (this.httpDiagResult != null) {
            this.httpDiagResult.setRequestTime(callFailed - this.callStart);
        }
    }
}
