// Stand-in for Huawei's ads identifier (com.huawei.hms.ads.identifier.AdvertisingIdClient): the OAID is derived
// from the app's data (package name and ANDROID_ID).
package com.huawei.hms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new Info(UUID.nameUUIDFromBytes((context.getPackageName() + ":oaid:" + androidId).getBytes()).toString());
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
