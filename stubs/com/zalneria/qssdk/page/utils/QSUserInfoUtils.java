// Stand-in for the QS host SDK's account store: the account of the last successful login.
package com.zalneria.qssdk.page.utils;

import com.zalneria.qssdk.platform.bean.QsAccountInfo;

public class QSUserInfoUtils {

    private static QsAccountInfo userInfo;

    public static QsAccountInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(QsAccountInfo accountInfo) {
        userInfo = accountInfo;
    }

    public static void removeUserinfo() {
        userInfo = null;
    }
}
