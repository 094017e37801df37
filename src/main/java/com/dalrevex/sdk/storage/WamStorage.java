/*
 * Reads and writes login, account and advertising values as strings in the default file cache from
 * Cache, keyed by the constants in Val. The local topic and the Firebase topic live in their own
 * named caches. Getters give a default, mostly "", when a key is unset. The Firebase topic name is
 * derived from the stored language when its cache entry is empty.
 */
package com.dalrevex.sdk.storage;

import android.content.Context;
import android.text.TextUtils;

import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.cipher.EfunCipher;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WamStorage {

    /**
     * Uses the separate "local_chach" cache file and returns "" until setLocalTopicName has
     * written a name.
     */
    public static String getLocalTopicName(Context activity) {
        return Cache.getInstance().getFileCache(activity, "local_chach").readString("local_key", "");
    }

    public static void setLocalTopicName(Context activity, String topicName) {
        Cache.getInstance().getFileCache(activity, "local_chach").writeString("local_key", topicName);
    }

    /**
     * The derived name is not written back, so it is recomputed on each call until
     * version3_hasInit is stored in the Efun_Firebase_DB cache.
     */
    public static String getFirebaseTopicName(Context activity) {
        String topicName = Cache.getInstance().getFileCache(activity, "Efun_Firebase_DB").readString("version3_hasInit");

        if (TextUtils.isEmpty(topicName)) {
            String language = getLanguage(activity);
            // zh_CH and zh-CH both map to zh-CN, and other codes have '_' turned into '-': en_US
            // gives efun_stgl_en-US, zh_CH gives efun_stgl_zh-CN.
            topicName = String.format("efun_stgl_%s", "zh_CH".equals(language) || "zh-CH".equals(language) ? "zh-CN"
                    : language.replace("_", "-"));
        }

        return topicName;
    }

    /**
     * Returns "" when unset; LanguageStorage reads that as missing and falls back to the device
     * language.
     */
    public static String getLanguage(Context activity) {
        return Cache.getInstance().getFileCache(activity).readString(Val.EFUN_SDK_LANGUAGE, "");
    }

    /**
     * Defaults to LoginType.MAC, "mac", when no type is stored; no method in this class writes
     * LOGIN_TYPE_KEY.
     */
    public static String getLastLoginType(Context activity) {
        return Cache.getInstance().getFileCache(activity).readString(Val.LOGIN_TYPE_KEY, LoginType.MAC);
    }

    /**
     * Google and Facebook user ids are stored as given and read back with "" as the default.
     */
    public static String getGoogleUserId(Context activity) {
        return Cache.getInstance().getFileCache(activity).readString(Val.GOOGLE_ID, "");
    }

    public static void setGoogleUserId(Context activity, String googleId) {
        Cache.getInstance().getFileCache(activity).writeString(Val.GOOGLE_ID, googleId);
    }

    public static String getFacebookUserId(Context activity) {
        return Cache.getInstance().getFileCache(activity).readString(Val.FACEBOOK_ID, "");
    }

    public static void setFacebookUserId(Context activity, String facebookId) {
        Cache.getInstance().getFileCache(activity).writeString(Val.FACEBOOK_ID, facebookId);
    }

    /**
     * Business ids are kept under EFUN_APP_BUSINESS_IDS; FACEBOOK_BUSSINESS_IDS is a separate key
     * that this pair does not touch.
     */
    public static String getFacebookBusinessId(Context activity) {
        return Cache.getInstance().getFileCache(activity).readString(Val.EFUN_APP_BUSINESS_IDS, "");
    }

    public static void setFacebookBusinessId(Context activity, String businessId) {
        Cache.getInstance().getFileCache(activity).writeString(Val.EFUN_APP_BUSINESS_IDS, businessId);
    }

    public static String getFacebookBusinessToken(Context activity) {
        return Cache.getInstance().getFileCache(activity).readString(Val.FB_TOKEN_FOR_BUSINESS, "");
    }

    public static void setFacebookBusinessToken(Context activity, String businessToken) {
        Cache.getInstance().getFileCache(activity).writeString(Val.FB_TOKEN_FOR_BUSINESS, businessToken);
    }

    /**
     * Stored exactly as passed while getLoginName decrypts on read, so the value must already be
     * in the form EfunCipher.decryptEfunData accepts; the same holds for the password pair.
     */
    public static void setLoginName(Context activity, String loginName) {
        Cache.getInstance().getFileCache(activity).writeString(Val.LOGIN_USERNAME, loginName);
    }

    public static String getLoginName(Context activity) {
        String v = Cache.getInstance().getFileCache(activity).readString(Val.LOGIN_USERNAME, "");
        // An empty or missing entry returns "" without calling the cipher.
        return TextUtils.isEmpty(v) ? "" : EfunCipher.decryptEfunData(v);
    }
    public static void setLoginPassword(Context activity, String password) {
        Cache.getInstance().getFileCache(activity).writeString(Val.LOGIN_PASSWORD, password);
    }

    public static String getLoginPassword(Context activity) {
        String v = Cache.getInstance().getFileCache(activity).readString(Val.LOGIN_PASSWORD, "");
        // Same empty check and decryption as getLoginName.
        return TextUtils.isEmpty(v) ? "" : EfunCipher.decryptEfunData(v);
    }

    /**
     * Unlike login name and password, the last user name and email are returned without
     * decryption.
     */
    public static String getLastUserName(Context activity) {
        return Cache.getInstance().getFileCache(activity).readString(Val.LAST_USER_NAME, "");
    }

    public static void setLastUserName(Context activity, String userName) {
        Cache.getInstance().getFileCache(activity).writeString(Val.LAST_USER_NAME, userName);
    }

    public static String getLastEmailName(Context activity) {
        return Cache.getInstance().getFileCache(activity).readString(Val.LAST_EMAIL_NAME, "");
    }

    public static void setLastEmailName(Context activity, String emailName) {
        Cache.getInstance().getFileCache(activity).writeString(Val.LAST_EMAIL_NAME, emailName);
    }

    /**
     * Defaults to "efun" when unset, while the advertiser defaults to ""; this class has no
     * setters for either.
     */
    public static String getPartner(Context activity) {
        return Cache.getInstance().getFileCache(activity).readString(Val.ADS_PARTNER_NAME, "efun");
    }

    public static String getAdvertiser(Context activity) {
        return Cache.getInstance().getFileCache(activity).readString(Val.ADS_ADVERTISERS_NAME, "");
    }

    /**
     * With SOURCE retention, uses of this annotation are not kept for run time; its constants
     * serve as the stored login type values, with MAC as the default above.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginType {
        String USERNAME = "efun";
        String FACEBOOK = "fb";
        String GOOGLE = "google";
        String MAC = "mac";
    }

    /**
     * Key names in the default file cache; each default-cache accessor above reads or writes under
     * one of these, so renaming a key loses values already stored under the old name.
     */
    private static class Val {
        public static final String LOGIN_TYPE_KEY = "login_type_key";
        //GSM 存储
        public final static String ADS_PARTNER_NAME = "ADS_PARTNER_NAME";
        public final static String ADS_ADVERTISERS_NAME = "ADS_ADVERTISERS_NAME";
        public final static String ADS_EFUN_REFERRER = "ADS_EFUN_REFERRER";
        public final static String ADS_EFUN_REGION = "ADS_EFUN_REGION";
        //登录记录(account)
        public final static String LOGIN_USERNAME = "login_username";
        public final static String LOGIN_PASSWORD = "login_password";
        public final static String LOGIN_STATUS = "login_status";
        public final static String LOGIN_COUNT = "login_count";
        public final static String MAC_LOGIN_COUNT = "mac_login_count";
        public final static String MAC_BIND_USERNAME = "mac_bind_username";
        public final static String THIRD_ID = "third_id";
        //google
        public final static String GOOGLE_ID = "google_id";
        public final static String GOOGLE_NICKNAME = "google_nickname";
        //facebook
        public final static String FACEBOOK_ID = "fb_id";
        public final static String FACEBOOK_NICKNAME = "fb_nickname";
        public final static String FACEBOOK_BUSSINESS_IDS = "facebook_bussiness_ids";
        public final static String EFUN_APP_BUSINESS_IDS = "EFUN_APP_BUSINESS_IDS";
        public final static String FB_TOKEN_FOR_BUSINESS = "FB_TOKEN_FOR_BUSINESS";
        //Mac
        public final static String HAS_BIND_MAC = "has_bind_mac";
        //绑定方式
        public final static String BING_METHOD = "bind_method";
        public final static String BING_USER_NAME = "bind_user_name";
        public final static String BING_USER_EMAIL = "bind_user_email";
        // 最近登录的邮箱
        public static final String EMAIL_LOGIN = "email";
        // 手机号。
        public static final String PHONE_REGISTER_LEFT_TIME = "phone_register_left_time";
        public static final String PHONE_REGISTER_CURRENT_TIME = "phone_register_current_time";
        //efun默认登录名
        public final static String EFUN_LOGIN_INFO = "efun_login_info";
        public final static String EFUN_LOGIN_PASSWORD = "EFUN_LOGIN_PASSWORD";
        public final static String EFUN_LOGIN_USERNAME = "EFUN_LOGIN_USERNAME";
        //三方平台登录相关
        public final static String EFUN_LOGIN_TIMESTAMP = "EFUN_LOGIN_TIMESTAMP";
        public final static String EFUN_LOGIN_SIGN = "EFUN_LOGIN_SIGN";
        public final static String EFUN_FB_LOGIN_ID = "EFUN_FB_LOGIN_ID";
        //用户相关数据
        public final static String EFUN_USER_ID = "efun_user_id";
        public final static String EFUN_LOGIN_USER_ID = "EFUN_LOGIN_USER_ID";
        public final static String EFUN_LOGIN_SERVER_RETURN_DATA = "EFUN_LOGIN_SERVER_RETURN_DATA";
        //语言
        public final static String EFUN_SDK_LANGUAGE = "EFUN_SDK_LANGUAGE";

        public final static String EFUN_APP_PLATFORM_DYNAMIC_VERSION_CONTENT = "EFUN_APP_PLATFORM_DYNAMIC_VERSION_CONTENT";
        public final static String EFUN_GAME_DYNAMIC_VERSION_CONTENT = "EFUN_GAME_DYNAMIC_VERSION_CONTENT";

        public final static String EFUN_GOOGLE_ADVERTISING_ID = "EFUN_GOOGLE_ADVERTISING_ID";

        public final static String LAST_USER_NAME = "last_user_name";
        public final static String LAST_EMAIL_NAME = "last_email_name";

        public static final String EFUN_GAME_REGION = "EFUN_GAME_REGION";
    }
}
