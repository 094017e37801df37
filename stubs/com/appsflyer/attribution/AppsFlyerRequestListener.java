// Stand-in for the AppsFlyer SDK's com.appsflyer.attribution.AppsFlyerRequestListener.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
