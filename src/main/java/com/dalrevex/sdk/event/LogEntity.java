package com.dalrevex.sdk.event;

/**
 * One entry of an uploaded log list: the event name, its time in epoch seconds and its values.
 */
public class LogEntity<T extends LogValue> {
    public String event;
    public int time;
    public T value;

    public LogEntity(String event, int time, T value) {
        this.event = event;
        this.time = time;
        this.value = value;
    }
}
