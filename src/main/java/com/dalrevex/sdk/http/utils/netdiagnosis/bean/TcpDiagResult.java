/*
 * Holds the outcome of one TCP connect probe. Setters fill it field by field, and toString writes
 * it as JSON whose keys are these field names.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.bean;

import com.google.gson.Gson;

/**
 * Result of one TCP connect probe: attempts, failures and connect times in ms. Stored and sent as JSON.
 */
public class TcpDiagResult {
    private String dest;
    private int port;
    private int count;
    private int loss;
    /**
     * min, max, avg and total are ints here, unlike the float times in PingDiagResult, so the JSON
     * shows whole numbers.
     */
    private int min;
    private int max;
    private int avg;
    private int total;

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLoss(int loss) {
        this.loss = loss;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setAvg(int avg) {
        this.avg = avg;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * A fresh Gson on each call; an unset int prints as 0 and a null dest is omitted.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
