/*
 * Holds the event name strings sent with SDK logs as constants of a source-retention annotation,
 * so the annotation itself is gone after compilation while the constants stay usable. The names
 * fall into general events, GID backend click and screen events, visitor registration and login
 * stages. Values are lowercase snake_case and don't always match their constant names;
 * GID_UI_SIGN_IN, for example, maps to gid_ui_signin.
 */
package com.dalrevex.sdk.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SDKEventName {
    //** 以下为通用事件*/

    String INITIATED_CHECKOUT = "initiated_checkout";

    String OPEN_PAY_INTERFACE = "open_pay_interface";

    String COMPLETE_REGISTRATION = "complete_registration";

    String FIRST_PURCHASE = "first_purchase";

    String COMPLETE_TUTORIAL = "complete_tutorial";

    String REVENUE = "revenue";

    /**  以下为GID后台事件  */

    String GID_CLICK_REG = "gid_click_reg";

    String GID_CLICK_LOGIN = "gid_click_login";

    String GID_CLICK_LOGOUT = "gid_click_logout";

    String GID_CLICK_REG_OK = "gid_click_reg_ok";

    String GID_CLICK_REG_CANCEL = "gid_click_reg_cancel";

    String GID_CLICK_REG_CLOSE = "gid_click_reg_close";

    String GID_CLICK_REG_PRIVACY = "gid_click_reg_privacy";

    String GID_CLICK_REG_AUTOLOGIN = "gid_click_reg_autologin";

    String GID_CLICK_LOGIN_OK = "gid_click_login_ok";

    String GID_CLICK_LOGIN_CANCEL = "gid_click_login_cancel";

    String GID_CLICK_FAQ = "gid_click_faq";

    String GID_CLICK_LINK_GAME = "gid_click_link_game";

    String GID_CLICK_LINK_OK = "gid_click_link_ok";

    String GID_CLICK_LINK_CANCEL = "gid_click_link_cancel";

    String GID_CLICK_CODE_OK = "gid_click_code_ok";

    String GID_CLICK_CODE_CANCEL = "gid_click_code_cancel";

    String GID_CLICK_PROFILE_CS = "gid_click_profile_cs";

    String GID_CLICK_PROFILE_LOGOUT = "gid_click_profile_logout";

    String GID_UI_SIGN_IN = "gid_ui_signin";

    String GID_UI_MY_GAMES = "gid_ui_mygames";

    String GID_UI_PROFILE = "gid_ui_profile";

    String GID_UI_CODE = "gid_ui_code";

    /**  游客注册 */
    String DEPRECATED_VISITOR_REG = "adjustgust_reg";
    /**
     * Both visitor-registration spellings stay defined, so either name can still be sent.
     */
    String DEPRECATED_VISITOR_REG_NEW = "adjustguest_reg"; // 旧事件名拼写错误

    /** login事件 */
    String LOGIN_START = "sdk_login_start";
    String LOGIN_SUCCESS = "sdk_login_success";
    String LOGIN_FAILURE = "sdk_login_failure";
    String LOGIN_ERROR = "sdk_login_error";
}
