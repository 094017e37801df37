/*
 * Writes info logs under the tag H5Games only while OPEN_LOG is true; it starts false.
 */
package com.elrebex.utils;

import android.util.Log;

/**
 * 日志工具类，仅当游戏配置 Game_Show_Log 为 true 时输出
 */
public class LogUtil {

    private static final String TAG = "H5Games";

    public static boolean OPEN_LOG = false;

    public static void i(String message) {
        if (OPEN_LOG) {
            Log.i(TAG, message);
        }
    }
}
