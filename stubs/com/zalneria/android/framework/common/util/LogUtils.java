// Stand-in for the QS host framework's logger.
package com.zalneria.android.framework.common.util;

import android.util.Log;

/**
 * Every level writes to Logcat under one tag.
 */
public class LogUtils {

    private static final String TAG = "QSSDK";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
