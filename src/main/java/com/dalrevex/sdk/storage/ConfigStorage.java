/*
 * Holds the server-side SDK config in a static field. initCfg resets the retry count and sends a
 * request; each failure or error sends another, and the fourth attempt installs a default
 * UnionConfig instead of calling out. getCfg falls back to a default instance while cfg is null,
 * which a later successful fetch replaces.
 */
package com.dalrevex.sdk.storage;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionConfig;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.GetSdkConfig;

public class ConfigStorage {

    private static UnionConfig cfg;

    private static int curRetryTimes = 0;
    private static final int maxRetryTimes = 3;

    private static void fetchConfig(final Context context) {
        String gameKey = MetaData.getInstance(context).getGameKey();
        // Attempts 1 to 3 send a request; the pre-increment makes the 4th stop here.
        if (++curRetryTimes > maxRetryTimes) { // 取不到，给一个默认值。防止永久空跑
            cfg = new UnionConfig();
        } else {
            DispatcherCallback<UnionConfig> callback = new DispatcherCallback<UnionConfig>() {
                @Override
                public void onSuccess(String message, UnionConfig data) {
                    Logger.print("ConfigStorage - onSuccess");
                    cfg = data;
                }

                @Override
                public void onFailure(int code, String msg) {
                    Logger.print("ConfigStorage - onFailure");
                    // Retries share one counter, so failures and errors together get three
                    // requests.
                    fetchConfig(context);
                }

                @Override
                public void onError(Exception e) {
                    Logger.print("ConfigStorage - onError");
                    fetchConfig(context);
                }
            };
            UnionHttpApi.getSdkConfig(context, new GetSdkConfig(gameKey), callback, new TypeToken<Resp<UnionConfig>>() {
            });
        }
    }

    public static UnionConfig getCfg() {
        if (cfg == null) {
            cfg = new UnionConfig();
        }
        return cfg;
    }

    public static void initCfg(Context context) {
        // Resetting first gives each initCfg call its own three attempts.
        curRetryTimes = 0;
        fetchConfig(context);
    }
}
