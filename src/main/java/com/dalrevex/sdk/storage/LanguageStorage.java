/*
 * Resolves the SDK language from the SDK_LANGUAGE cache entry, then WamStorage's stored language,
 * then the device, and writes the result back so later calls stop at the cache.
 */
package com.dalrevex.sdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Device;

public class LanguageStorage {
    private final static String SDK_LANGUAGE = "SDK_LANGUAGE";

    public static String getGameLanguage(Context context) {
        // With no context there is no cache, so the device language is returned and nothing is
        // stored.
        if (context == null) {
            return Device.getLanguage();
        }
        String language = Cache.getInstance().getFileCache(context).readString(SDK_LANGUAGE);
        if (TextUtils.isEmpty(language)) {
            language = WamStorage.getLanguage(context);
            if (TextUtils.isEmpty(language)) {
                language = Device.getLanguage();
            }
        }
        Cache.getInstance().getFileCache(context).writeString(SDK_LANGUAGE, language);
        return language;
    }

    public static void setGameLanguage(Context context, String language) {
        Cache.getInstance().getFileCache(context).writeString(SDK_LANGUAGE, language);
    }
}
