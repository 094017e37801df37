package com.dalrevex.sdk.event;

/**
 * An event a plug-in reports under its own name (eventValue), repeated executeTimes times.
 */
public class SDKSpecialEvent {
    public String eventName;
    public String eventValue;
    public int executeTimes;
}
