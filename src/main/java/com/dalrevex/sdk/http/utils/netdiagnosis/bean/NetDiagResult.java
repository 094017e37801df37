package com.dalrevex.sdk.http.utils.netdiagnosis.bean;

import com.google.gson.Gson;

/**
 * Probe settings read from the network report URL: which probes run, and the host they target.
 */
public class NetDiagResult {
    private boolean pingEnable;
    private boolean tcpEnable;
    private boolean httpEnable;
    private String dest;

    public boolean isPingEnable() {
        return pingEnable;
    }

    public boolean isTcpEnable() {
        return tcpEnable;
    }

    public boolean isHttpEnable() {
        return httpEnable;
    }

    public String getDest() {
        return dest;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
