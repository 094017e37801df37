// Stand-in for the QS host SDK's module base class: the host calls these on the channel module it loads.
package com.zalneria.qssdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalneria.android.framework.ToastUtils;
import com.zalneria.android.framework.common.util.ResourceIdUtil;
import com.zalneria.qssdk.http.BaseParamsBuilder;
import com.zalneria.qssdk.platform.bean.QsReportUserGameData;
import com.zalneria.qssdk.platform.bean.QsSdkOrderInfo;
import com.zalneria.qssdk.utils.QSActivityLifecycleMonitor;

import java.util.Map;

public abstract class QSBaseModule {

    public abstract String getModuleName();

    public abstract String getVersion();

    public abstract void callFun(int type, Map<String, Object> params);

    public abstract void init(Activity activity);

    public abstract void login();

    public abstract void logout(int type);

    public abstract void doReportRoleInfo(QsReportUserGameData bean);

    public abstract void pay(QsSdkOrderInfo info);

    public abstract void onExitGame();

    public abstract int showAgreementAndAgeTip();

    public abstract void openUserCenter();

    /**
     * The host's start: its utilities get the application, and its server addresses come from the res setting.
     */
    public void attachBaseContext(Application application) {
        ResourceIdUtil.init(application);
        ToastUtils.init(application);
        QSActivityLifecycleMonitor.init(application);
        BaseParamsBuilder.SERVER_MAP.put("qs_url_usercenter", ResourceIdUtil.getStringInfo("union_base_url") + "page/usercenter");
    }

    public void appOnCreate(Context context) {
    }

    public void onTerminate() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
