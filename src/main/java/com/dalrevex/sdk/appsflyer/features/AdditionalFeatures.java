/*
 * Holds two AppsFlyer extras: reading the AppsFlyer install id from the library singleton, and
 * claiming the attribution reward through the SDK's HTTP API. The server's outcome goes back to
 * the caller's dispatcher through DispatcherManager on each of the three callback paths.
 */
package com.dalrevex.sdk.appsflyer.features;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.appsflyer.UnionAppsFlyer;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.AttributeBody;

public class AdditionalFeatures {

    public static String getAppsFlyerUID(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    /**
     * Claims the KOL reward for the role with the stored attribution. The attribution is cleared
     * once the server has granted the reward, so it is claimed only once.
     */
    public static void attributionReward(final Activity activity, UnionRole role, final Dispatcher<None> dispatcher) {
        // The body pairs the role's server id and role id with the attribution string kept by
        // UnionAppsFlyer for this activity.
        AttributeBody body = new AttributeBody(role.getServerId(), role.getRoleId(), UnionAppsFlyer.getAttributionString(activity));
        // The TypeToken carries the generic Resp<None> type into the call so the reply can be
        // parsed as that type.
        UnionHttpApi.kolReward(activity, body, new DispatcherCallback<None>() {
            @Override
            public void onSuccess(String message, None data) {
                // Only the success path clears the stored attribution; onFailure and onError leave
                // it in place, so a later call sends it again.
                UnionAppsFlyer.cleanAttributionData(activity);
                DispatcherManager.getInstance().onSuccess(dispatcher, message, data);
            }

            @Override
            public void onFailure(int errCode, String message) {
                DispatcherManager.getInstance().onFailure(dispatcher, errCode, message);
            }

            @Override
            public void onError(Exception e) {
                DispatcherManager.getInstance().onError(dispatcher, e);
            }
        }, new TypeToken<Resp<None>>() {
        });
    }
}
