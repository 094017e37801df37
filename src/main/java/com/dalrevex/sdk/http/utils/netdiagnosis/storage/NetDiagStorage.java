/*
 * Stores diagnosis results as JSON strings under fixed keys in a file cache obtained from Cache,
 * through one shared instance. Results are serialized with Gson on write and deserialized into a
 * caller-given class on read.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.storage;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.SpOperator;

public class NetDiagStorage<T > {
    public static final String PING_DIAG_RESULT_KEY = "PING_DIAG_RESULT_KEY";
    public static final String TCP_DIAG_RESULT_KEY = "TCP_DIAG_RESULT_KEY";
    public static final String HTTP_DIAG_RESULT_KEY = "HTTP_DIAG_RESULT_KEY";

    private static volatile NetDiagStorage INSTANCE;

    private SpOperator sharePreferenceOperator;

    private Gson gson;

    private NetDiagStorage() {

    }

    /**
     * Uses double-checked locking on the volatile INSTANCE. The context is used only on the first
     * call, and later calls return the existing instance whatever context they pass.
     */
    public static <T> NetDiagStorage<T> getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (NetDiagStorage.class) {
                if (INSTANCE == null) {
                    // Published only once its fields are set.
                    NetDiagStorage instance = new NetDiagStorage();
                    instance.sharePreferenceOperator = Cache.getInstance().getFileCache(context);
                    instance.gson = new Gson();
                    INSTANCE = instance;
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Errors from serializing or writing are printed and not passed to the caller.
     */
    public void setNetDiagResult(String key, T result){
        try {
            sharePreferenceOperator.writeString(key, gson.toJson(result));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the stored string is null or empty, or when the JSON does not parse into
     * classType.
     */
    public <T> T getNetDiagResult(String key, Class<T> classType){
        String json = sharePreferenceOperator.readString(key);
        if (TextUtils.isEmpty(json)){
            return null;
        }
        try {
            return gson.fromJson(json, classType);
        }catch (Exception e){
            //ignore
        }
        return null;
    }

    public void clear(){
        try{
            sharePreferenceOperator.remove(NetDiagStorage.PING_DIAG_RESULT_KEY);
            sharePreferenceOperator.remove(NetDiagStorage.TCP_DIAG_RESULT_KEY);
            sharePreferenceOperator.remove(NetDiagStorage.HTTP_DIAG_RESULT_KEY);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
