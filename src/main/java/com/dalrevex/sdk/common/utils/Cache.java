/*
 * Singleton holding an in-memory concurrent string map and one SpOperator file cache, whose file
 * name is chosen from MetaData when the operator is initialised.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class Cache {
    public static final String EFUN_CACHE_FILENAME = "Efun.db";
    public static final String UNION_CACHE_FILENAME = "union_game_pref";
    public static final String GOAT_CACHE_FILENAME = "goat_game_pref";
    private final SpOperator mFileCache;
    /**
     * Lives only as long as the process; ConcurrentHashMap rejects null keys and values.
     */
    private final ConcurrentHashMap<String, String> mMemoryCache;

    private Cache() {
        mFileCache = new SpOperator();
        mMemoryCache = new ConcurrentHashMap<String, String>();
    }

    private static Cache instance;

    public static Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
        }
        return instance;
    }

    public ConcurrentHashMap<String, String> getMemoryCache() {
        return mMemoryCache;
    }

    public SpOperator getFileCache(Context context) {
        // Packages for which MetaData.isWamGb holds use EFUN_CACHE_FILENAME, all others
        // UNION_CACHE_FILENAME.
        if(MetaData.getInstance(context).isWamGb()){
            return getFileCache(context,EFUN_CACHE_FILENAME);
        }
        return getFileCache(context, UNION_CACHE_FILENAME);
    }

    public SpOperator getFileCache(Context context,String filename) {
        // One SpOperator is shared; init runs only while it reports itself invalid, so once valid
        // the filename argument is not used.
        if (mFileCache.isInValid()) {
            mFileCache.init(context, filename);
        }
        return mFileCache;
    }
}
