package com.dalrevex.sdk.base.event;

/**
 * Event settings handed to a plug-in when it is attached to the activity.
 */
public class SDKEventBody {
}
