package com.dalrevex.sdk.pst;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.dalrevex.sdk.common.interfaces.Dispatcher;

/**
 * The purchase that waits in PstActivity for a channel: the game's activity and its dispatcher.
 */
public class Pst {
    private static Activity activity;
    private static Dispatcher<JsonObject> dispatcher;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        Pst.activity = activity;
    }

    public static Dispatcher<JsonObject> getDispatcher() {
        return dispatcher;
    }

    public static void setDispatcher(Dispatcher<JsonObject> dispatcher) {
        Pst.dispatcher = dispatcher;
    }
}
