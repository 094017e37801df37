/*
 * Runs a guest login: an empty request body goes through the visitor sign-in API with a loading
 * wrapper around the callback. On success it may track a registration, stores the visitor login
 * type in the file cache, notifies the caller and tracks a login-success event. On failure or
 * error it tracks the matching event and then passes the result on.
 */
package com.dalrevex.sdk.base.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.UnionReqBody;

/**
 * 游客登录（设备 id 由请求头带上）
 */
public abstract class QuickLogin {

    public void defaultLogin(final Activity activity, final Dispatcher<UnionUser> iDispatcherCallback) {
        Logger.print("Method - defaultLogin");
        DispatcherCallback<UnionUser> dispatcherCallback = new DispatcherCallback<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser resp) {
                // Only a reply flagged as newly created counts as a registration, so repeat guest
                // logins on the same account do not add registration events.
                if (resp.isCreate()) {
                    SDKTrackManager.getInstance().trackRegisterEvent(activity);
                }
                //write cache
                Cache.getInstance().getFileCache(activity.getApplicationContext()).writeString(UnionConstants.CACHE_KEY_LATEST_LOGIN_TYPE, UnionConstants.LOGIN_TYPE_VISITOR);
                // The caller hears of success before the success event is tracked, while the
                // failure and error paths track first and notify second.
                DispatcherManager.getInstance().onSuccess(iDispatcherCallback, msg, resp);
                SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_success");
            }

            @Override
            public void onFailure(int code, String msg) {
                SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_failure");
                DispatcherManager.getInstance().onFailure(iDispatcherCallback, code, msg);
            }

            @Override
            public void onError(Exception e) {
                SDKTrackManager.getInstance().trackEvent(activity, "sdk_login_error");
                DispatcherManager.getInstance().onError(iDispatcherCallback, e);
            }
        };
        // The callback is wrapped in DispatcherWithLoading bound to the activity. The TypeToken
        // keeps Resp<UnionUser> at runtime so the reply parses into a UnionUser.
        UnionHttpApi.signInWithVisitorId(activity, new UnionReqBody(), new DispatcherWithLoading<>(activity, dispatcherCallback), new TypeToken<Resp<UnionUser>>() {
        });
    }
}
