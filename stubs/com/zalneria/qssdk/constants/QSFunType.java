// Stand-in for the QS host SDK's result tags: which call a module result answers.
package com.zalneria.qssdk.constants;

public class QSFunType {
    public static final int FUN_INIT_TYPE = 1;
    public static final int FUN_LOGIN_TYPE = 2;
    public static final int FUN_LOGOUT_TYPE = 3;
}
