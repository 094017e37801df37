/*
 * Reads the id from the HMS AdvertisingIdClient and reports it synchronously through the callback.
 * Any lookup failure reports an empty string instead, and a null callback skips the lookup
 * entirely.
 */
package com.dalrevex.sdk.adid.oaid;

import android.content.Context;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.dalrevex.sdk.adid.AdvertingIdCallback;

public class OaIdClient {

    public static void getOaId(Context context, final AdvertingIdCallback callback) {
        if (callback == null) {
            return;
        }
        String id;
        try {
            id = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
        } catch (Exception e) {
            callback.getId("");
            return;
        } catch (Throwable e) {
            // report an empty id before propagating errors
            callback.getId("");
            throw e;
        }
        callback.getId(id);
    }
}
