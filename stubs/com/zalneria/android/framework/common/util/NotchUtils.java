// Stand-in for the QS host framework's notch helper: a display cutout on the activity's window counts as a notch.
package com.zalneria.android.framework.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowInsets;

/**
 * initNotch must run first, since isNotch and getStatusBarHeight read the activity it stores.
 */
public class NotchUtils {

    private static Activity activity;

    public interface NotchCallback {
        void isNotch(boolean showNotch);
    }

    public static void initNotch(Activity notchActivity) {
        activity = notchActivity;
    }

    public static void isNotch(NotchCallback callback) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Root insets are null until the decor view is attached, so this reports false before
        // then.
        callback.isNotch(insets != null && insets.getDisplayCutout() != null);
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getStatusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
