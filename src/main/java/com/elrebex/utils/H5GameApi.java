/*
 * Reads values from the app's own package record through the Activity's package manager and
 * package name. It returns the version code, or 1 when the package lookup fails, and converts
 * manifest meta-data entries to strings.
 */
package com.elrebex.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 游戏API
 */
public class H5GameApi {

    private static H5GameApi h5GameApi;

    /**
     * The instance is created lazily on first call, without locking.
     */
    public static H5GameApi getInstance() {
        if (h5GameApi == null) {
            h5GameApi = new H5GameApi();
        }
        return h5GameApi;
    }

    /**
     * 获取APP版本号
     */
    public int getAppVersionCode(Activity activity) {
        try {
            PackageInfo pi = activity.getPackageManager().
                    getPackageInfo(activity.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Returns null when the package lookup fails. It returns an empty string when there is no
     * meta-data bundle, the key is absent, or the value is not one of the listed types. An Integer
     * 3 becomes "3" and a Boolean true becomes "true", while a String is returned unchanged.
     */
    public String getMetadata(Activity activity, String key) {
        String packageName = activity.getPackageName();
        ApplicationInfo appInfo = null;
        try {
            appInfo = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Bundle metaData = appInfo.metaData;
        Object value = metaData != null ? metaData.get(key) : null;
        String str = "";
        if (value instanceof Integer) {
            str = value + "";
        } else if (value instanceof String) {
            str = (String) value;
        } else if (value instanceof Double) {
            str = value + "";
        } else if (value instanceof Float) {
            str = value + "";
        } else if (value instanceof Long) {
            str = value + "";
        } else if (value instanceof Boolean) {
            str = value + "";
        }
        return str;
    }
}
