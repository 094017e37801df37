/*
 * Converts dp to pixels with the screen density, rounded to the nearest pixel; for example, 10 dp
 * at density 2.625 is 26.25, which gives 26.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;

public class Screen {

    public static int getPixelsFromDp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
