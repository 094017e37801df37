// Stand-in for the QS host SDK's device id helper: the Android id.
package com.zalneria.qssdk.utils;

import android.content.Context;
import android.provider.Settings;

public class QSDeviceUtils {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
