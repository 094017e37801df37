// Stand-in for the QS host framework's by-name resource lookup in the app's package.
package com.zalneria.android.framework.common.util;

import android.content.Context;

public class ResourceIdUtil {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static int getLayout(String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static String getStringInfo(String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
