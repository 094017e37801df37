// Stand-in for the absent Adjust attribution module: a plain module that lets PluginAdjust run; it sends nothing.
package com.dalrevex.sdk.adjust;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class UnionAdjust {

    public static void init(Application application, String appToken) {
        Log.d("UnionAdjust", "init " + appToken);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
