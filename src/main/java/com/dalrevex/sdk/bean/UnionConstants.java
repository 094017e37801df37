/*
 * Shared constants: offer type codes 0 to 3, the names of events the SDK itself reports, the cache
 * key for the latest login type, and the login type strings for visitor, third-party and account
 * logins.
 */
package com.dalrevex.sdk.bean;

import java.util.ArrayList;
import java.util.List;

public class UnionConstants {
    public static int OFFER_TYPE_NORMAL = 0; // 常规
    public static int OFFER_TYPE_NEW_CUSTOMER = 1; // 新客户
    public static int OFFER_TYPE_UPGRADE = 2; // 升级
    public static int OFFER_TYPE_DEVELOPER_DETERMINED = 3; // 开发者决定

    /**
     * Double-brace initialisation creates an anonymous ArrayList subclass filled once when the
     * class loads. The list stays modifiable, so any code holding it can add or remove names.
     */
    public static List<String> SDK_EVENT_LIST = new ArrayList<String>() {{
        add("adjustguest_reg");// guest注册
        add("first_purchase");// 首次支付
        add("open_pay_interface");// 打开支付页面
        add("revenue");// 付费金额
        // sdk 对接 start
        add("sdk_login_start");// 打开登录页面
        add("sdk_login_success");// 已登录
        add("sdk_login_failure");// 未登录
        add("sdk_login_error");// 登录异常
        // sdk 对接 end
    }};

    /**
     * Holds only the key name. The value cached under it is written and read by other code.
     */
    public static String CACHE_KEY_LATEST_LOGIN_TYPE = "latest_login_type";

    public static String LOGIN_TYPE_VISITOR = "visitor";
    // 第三方登录
    public static String LOGIN_TYPE_FACEBOOK = "facebook";
    public static String LOGIN_TYPE_GOOGLE = "google";
    public static String LOGIN_TYPE_VK = "vk";
    public static String LOGIN_TYPE_HUAWEI = "huawei";
    public static String LOGIN_TYPE_HONOR = "honor";
    public static String LOGIN_TYPE_YUAN_YOU = "yuanyou";
    public static String LOGIN_TYPE_PGS = "pgs";
    public static String LOGIN_TYPE_ACCOUNT = "account";
    public static String LOGIN_TYPE_GID = "gid";
}
