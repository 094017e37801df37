/*
 * Writes tagged log lines under the "UnionSDK" tag, joining any number of values with " - ". A
 * static flag set by setDebugModel picks the level and prefix: when it is true (the default),
 * lines go to Log.e with "Sandbox - "; when false, they go to Log.v with "Release - ".
 */
package com.dalrevex.sdk;

import android.util.Log;

public class Logger {

    /**
     * Static, so one call to setDebugModel switches the level and prefix for every later print in
     * the process.
     */
    private static boolean isDebug = true;

    public static void setDebugModel(boolean isDebug) {
        Logger.isDebug = isDebug;
    }

    /**
     * Calls whose arguments are all Strings bind to this overload; mixed or non-String arguments
     * go to the Object... version below, which does the same work.
     */
    public static void print(String... strings) {
        // A null or empty argument list logs nothing at all.
        if (strings != null && strings.length != 0) {
            String formatString = "";
            // Builds one specifier per argument, e.g. three arguments give "%1s - %2s - %3s";
            // String.format reads each number as a minimum width, so arguments are taken in order.
            for (int i = 0; i < strings.length; i++) {
                if (i == 0) {
                    formatString = "%" + (i + 1) + "s";
                } else {
                    formatString = formatString + " - %" + (i + 1) + "s";
                }
            }
            try {
                if (isDebug) {
                    // The cast passes the array as the format arguments themselves rather than as
                    // one single argument.
                    Log.e("UnionSDK", "Sandbox - " + String.format(formatString, (Object[]) strings));
                } else {
                    Log.v("UnionSDK", "Release - " + String.format(formatString, (Object[]) strings));
                }
            } catch (Exception e) {
                // Any formatting or logging exception is caught and reported under the "Logger"
                // tag, so print never throws to its caller.
                Log.w("Logger", "print error: " + e);
            }
        }
    }

    public static void print(Object... objects) {
        if (objects != null && objects.length != 0) {
            String formatString = "";
            for (int i = 0; i < objects.length; i++) {
                if (i == 0) {
                    formatString = "%" + (i + 1) + "s";
                } else {
                    formatString = formatString + " - %" + (i + 1) + "s";
                }
            }
            try {
                if (isDebug) {
                    Log.e("UnionSDK", "Sandbox - " + String.format(formatString, objects));
                } else {
                    Log.v("UnionSDK", "Release - " + String.format(formatString, objects));
                }
            } catch (Exception e) {
                Log.w("Logger", "print error: " + e);
            }
        }
    }

}
