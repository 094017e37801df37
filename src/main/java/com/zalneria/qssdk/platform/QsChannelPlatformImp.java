/*
 * Adapts the SDK's platform module interface to UnionSDK. It forwards init, login, logout,
 * third-party bind and sign-in, role reporting and activity lifecycle calls to UnionSDK. Each
 * outcome goes to ModuleManager's module listener as a RespDTO tagged with QsPlatformImp.class and
 * a QSFunType. attachBaseContext has to run before init so that application is set, and init has
 * to run before the other calls because it stores the Activity they use. A UnionSDK login is
 * checked against the game server in loginToServer, which turns the server's token and user_id
 * into a QsAccountInfo.
 */
package com.zalneria.qssdk.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.zalneria.android.framework.common.util.LogUtils;
import com.zalneria.qssdk.base.QSBaseModule;
import com.zalneria.qssdk.constants.QSFunType;
import com.zalneria.qssdk.http.HttpBackListener;
import com.zalneria.qssdk.http.QsHttpManager;
import com.zalneria.qssdk.http.request.ReqChannelLoginCheck;
import com.zalneria.qssdk.http.response.RespDTO;
import com.zalneria.qssdk.http.response.bean.RespChannelLoginCheck;
import com.zalneria.qssdk.manager.ModuleManager;
import com.zalneria.qssdk.platform.bean.QsAccountInfo;
import com.zalneria.qssdk.platform.bean.QsReportUserGameData;
import com.zalneria.qssdk.platform.bean.QsSdkOrderInfo;
import com.zalneria.qssdk.utils.QSActivityLifecycleMonitor;
import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;

import java.util.Map;

public class QsChannelPlatformImp extends QSBaseModule {

    /**
     * Assigned only in init and null before that; every UnionSDK call below that takes an activity
     * relies on it.
     */
    private Activity mActivity;
    /**
     * Stored in attachBaseContext and passed to initSDK in init.
     */
    private Application application;

    @Override
    public String getModuleName() {
        return "QsGoatPlatform";
    }

    @Override
    public String getVersion() {
        LogUtils.i(getModuleName() + "4.0.11");
        return "4.0.11";
    }


    /**
     * Type 0 binds a third-party account and type 1 signs in with one; any other type is ignored.
     * Both branches need params to hold a non-null "type" entry naming the channel.
     */
    @Override
    public void callFun(int type, Map<String, Object> params) {
        if (params != null) {
            LogUtils.i(type + params.toString());
        }
        // 0: bind third-party account, 1: sign in with third-party account
        if (type == 0) {
            String channel = params.get("type").toString();
            UnionSDK.getInstance().bindWithThird(mActivity, channel, new DispatcherSuccess<UnionUser>() {
                @Override
                public void onSuccess(String channelValue, UnionUser data) {

                }
            });
        } else if (type == 1) {
            String channel = params.get("type").toString();
            // Of the two branches, only sign-in goes on to server verification through
            // loginToServer.
            UnionSDK.getInstance().signInWithThird(mActivity, channel, new DispatcherSuccess<UnionUser>() {
                @Override
                public void onSuccess(String channel, UnionUser data) {
                    loginToServer(data);
                }
            });
        }
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
    }

    @Override
    public void attachBaseContext(Application application) {
        super.attachBaseContext(application);
        this.application = application;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init(final Activity activity) {
        mActivity = activity;
        // The language is fixed to en_US and set before initSDK runs.
        UnionSDK.getInstance().setLanguage(activity, "en_US");
        UnionSDK.getInstance().initSDK(application, activity, new DispatcherCallback<JsonObject>() {
            // Each callback object reuses one RespDTO. The init result is reported as
            // FUN_INIT_TYPE with code 0 on success and -1 on either failure path, where data holds
            // the SDK's message or the text "error".
            RespDTO respDTO = new RespDTO();

            @Override
            public void onSuccess(String channel, JsonObject data) {
                respDTO.code = 0;
                respDTO.msg = "init success";
                ModuleManager.getInstance().getModuleListener().onModule(QsPlatformImp.class, QSFunType.FUN_INIT_TYPE, respDTO);
            }

            @Override
            public void onFailure(int code, String data) {
                LogUtils.e(String.format("code:%d,msg:%s", code, data));
                respDTO.code = -1;
                respDTO.data = data;
                respDTO.msg = "init fail";
                ModuleManager.getInstance().getModuleListener().onModule(QsPlatformImp.class, QSFunType.FUN_INIT_TYPE, respDTO);
            }

            @Override
            public void onError(Exception e) {
                LogUtils.e(e.getLocalizedMessage());
                respDTO.code = -1;
                respDTO.data = "error";
                respDTO.msg = "init fail";
                ModuleManager.getInstance().getModuleListener().onModule(QsPlatformImp.class, QSFunType.FUN_INIT_TYPE, respDTO);
            }
        });
    }


    @Override
    public void login() {
        // A successful login still needs server verification, so the listener hears about it only
        // from loginToServer. onFailure forwards the SDK's own code with an empty QsAccountInfo,
        // and onError reports -1.
        UnionSDK.getInstance().defaultLogin(mActivity, new DispatcherCallback<UnionUser>() {
            RespDTO respDTO = new RespDTO();

            @Override
            public void onSuccess(String channel, UnionUser data) {
                loginToServer(data);
            }


            @Override
            public void onFailure(int code, String message) {
                respDTO.code = code;
                QsAccountInfo accountInfo = new QsAccountInfo();
                respDTO.data = accountInfo;
                ModuleManager.getInstance().getModuleListener().onModule(QsPlatformImp.class, QSFunType.FUN_LOGIN_TYPE, respDTO);
            }

            @Override
            public void onError(Exception e) {
                LogUtils.e(e.getLocalizedMessage());
                respDTO.code = -1;
                respDTO.msg = "failure";
                ModuleManager.getInstance().getModuleListener().onModule(QsPlatformImp.class, QSFunType.FUN_LOGIN_TYPE, respDTO);
            }
        });
    }

    /**
     * A null user is reported as a failed login (-1) with an empty account. Otherwise the user's
     * id, token and raw response JSON are posted as a ReqChannelLoginCheck.
     */
    private void loginToServer(UnionUser data) {
        if (data == null) {
            RespDTO respDTO = new RespDTO();
            respDTO.code = -1;
            QsAccountInfo accountInfo = new QsAccountInfo();
            respDTO.data = accountInfo;
            ModuleManager.getInstance().getModuleListener().onModule(QsPlatformImp.class, QSFunType.FUN_LOGIN_TYPE, respDTO);
            return;
        }
        ReqChannelLoginCheck req = new ReqChannelLoginCheck();
        req.user_id = data.getUserId();
        req.token = data.getToken();
        req.ext = data.getResponseJson();
        QsHttpManager.getInstance().sendPost(req, new HttpBackListener<RespDTO<RespChannelLoginCheck>>() {

            @Override
            public void onResult(RespDTO<RespChannelLoginCheck> response) {
                // Code 0 means the server accepted the login: the token and user_id it issued go
                // into the account, and username is left empty. Any other code is forwarded with
                // an empty account.
                if (response.code == 0) {
                    RespDTO respDTO = new RespDTO();
                    respDTO.code = 0;
                    RespChannelLoginCheck checkData = response.getData();
                    QsAccountInfo accountInfo = new QsAccountInfo();
                    accountInfo.setToken(checkData.getToken());
                    accountInfo.setUser_id(checkData.getUser_id());
                   accountInfo.setUsername("");
                    respDTO.data = accountInfo;
                    respDTO.msg = "success";
                    ModuleManager.getInstance().getModuleListener().onModule(QsPlatformImp.class, QSFunType.FUN_LOGIN_TYPE, respDTO);
                } else {
                    RespDTO respDTO = new RespDTO();
                    respDTO.code = response.code;
                    QsAccountInfo accountInfo = new QsAccountInfo();
                    respDTO.data = accountInfo;
                    ModuleManager.getInstance().getModuleListener().onModule(QsPlatformImp.class, QSFunType.FUN_LOGIN_TYPE, respDTO);
                }
            }

            @Override
            public void onFinish() {

            }

            // HTTP errors reuse the RespDTO handed over by QsHttpManager, with its data replaced
            // by an empty account before it is forwarded.
            @Override
            public void onError(RespDTO response) {
                QsAccountInfo accountInfo = new QsAccountInfo();
                response.data = accountInfo;
                ModuleManager.getInstance().getModuleListener().onModule(QsPlatformImp.class, QSFunType.FUN_LOGIN_TYPE, response);
            }
        });

    }

    @Override
    public void logout(int type) {
        // FUN_LOGOUT_TYPE with code 0 is reported only after UnionSDK confirms revokeAccount; no
        // other callback is passed.
        UnionSDK.getInstance().revokeAccount(mActivity, new DispatcherSuccess<None>() {
            @Override
            public void onSuccess(String channel, None data) {
                RespDTO respDTO = new RespDTO();
                respDTO.code = 0;
                respDTO.msg = "success";
                ModuleManager.getInstance().getModuleListener().onModule(QsPlatformImp.class, QSFunType.FUN_LOGOUT_TYPE, respDTO);
            }
        });
    }

    @Override
    public void doReportRoleInfo(QsReportUserGameData bean) {
        // Integer.parseInt throws for a null or non-numeric level, and the catch then skips the
        // report. For example, "12" is tracked as level 12, but "Lv12" sends nothing.
        try {
            UnionRole role = new UnionRole();
            role.setServerId(bean.getServer_id());
            role.setServerName(bean.getServer_name());
            role.setRoleId(bean.getRole_id());
            role.setRoleName(bean.getRole_name());
            role.setRoleLevel(Integer.parseInt(bean.getRole_level()));
            // The callback is null, so no tracking result comes back to this module.
            UnionSDK.getInstance().trackRole(mActivity, role, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pay(QsSdkOrderInfo info) {

    }


    @Override
    public void onResume() {
        super.onResume();

        // Forwards the top activity known to QSActivityLifecycleMonitor and skips the call when
        // there is none; the other lifecycle hooks pass the activity stored in init.
        Activity topActivity = QSActivityLifecycleMonitor.getTopActivity();
        if (topActivity != null) {
            UnionSDK.getInstance().onResume(topActivity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UnionSDK.getInstance().onPause(mActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        UnionSDK.getInstance().onStop(mActivity);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        UnionSDK.getInstance().onDestroy(mActivity);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The call goes ahead only when a top activity exists, but UnionSDK receives the activity
        // stored in init.
        Activity topActivity = QSActivityLifecycleMonitor.getTopActivity();
        if (null != topActivity) {
            UnionSDK.getInstance().onStart(mActivity);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        UnionSDK.getInstance().onRestart(mActivity);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UnionSDK.getInstance().onNewIntent(mActivity, intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UnionSDK.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onExitGame() {

    }

    @Override
    public int showAgreementAndAgeTip() {
        // Returns 1 on every call.
        return 1;
    }


    @Override
    public void openUserCenter() {

    }
}
