package com.dalrevex.sdk.http.utils.netdiagnosis.bean;

import com.google.gson.Gson;

/**
 * Result of one ping probe: packet counts, loss and round-trip times in ms. Stored and sent as JSON.
 */
public class PingDiagResult {
    private String dest;
    private int count;
    private long total;
    private int loss;
    private float min;
    private float max;
    private float avg;

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setLoss(int loss) {
        this.loss = loss;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setAvg(float avg) {
        this.avg = avg;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
