package com.dalrevex.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.AuthDispatcherSuccess;
import com.dalrevex.sdk.common.utils.Cache;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Keeps the logged-in user and the game role in the file cache. Responses of the login-type URLs
 * given to setNeedPersistedUrls replace the stored user and are announced to the login-success
 * dispatcher.
 */
public class AuthManager {

    private static final String USER_KEY = "union_login_user";
    private static final String ROLE_KEY = "union_login_role";
    private static final Gson gson = new Gson();

    private static String[] needPersistedUrls = new String[0];
    private static AuthDispatcherSuccess<UnionUser> loginSuccessDispatcher;
    private static UnionUser loginUser;
    private static UnionRole userCenterRole;

    public static void setNeedPersistedUrls(String[] urls) {
        needPersistedUrls = urls;
    }

    public static void setLoginSuccessDispatcher(AuthDispatcherSuccess<UnionUser> dispatcher) {
        loginSuccessDispatcher = dispatcher;
    }

    /**
     * The stored user, or an empty one (no token, no id) when nobody is logged in.
     */
    public static UnionUser currentLoginUser(Context context) {
        if (loginUser == null) {
            String json = Cache.getInstance().getFileCache(context).readString(USER_KEY);
            loginUser = TextUtils.isEmpty(json) ? new UnionUser() : gson.fromJson(json, UnionUser.class);
        }
        return loginUser;
    }

    public static boolean accessTokenIsExist(Context context) {
        return !TextUtils.isEmpty(currentLoginUser(context).getToken());
    }

    public static void persistedUnionUser(Context context, UnionUser user) {
        loginUser = user;
        Cache.getInstance().getFileCache(context).writeString(USER_KEY, gson.toJson(user));
    }

    /**
     * Called with the full URL of every successful response; only a user answering one of the
     * paths given to setNeedPersistedUrls is stored. After a third-party login (socialiteLogin,
     * third/login) the dispatcher gets the login type and open id from the request body.
     */
    public static <T> void persistedUnionUser(Context context, String url, T data) {
        if (!(data instanceof UnionUser) || !needPersisted(url)) {
            return;
        }
        UnionUser user = (UnionUser) data;
        persistedUnionUser(context, user);
        if (loginSuccessDispatcher == null) {
            return;
        }
        if (url.contains("/api/v1/socialiteLogin") || url.contains("/api/v1/third/login")) {
            JsonObject request = toJsonObject(user.getRequestJson());
            String openId = text(request, "openId");
            if (TextUtils.isEmpty(openId)) {
                openId = text(toJsonObject(text(request, "info")), "open_id");
            }
            loginSuccessDispatcher.onSuccess(text(request, "type"), openId, user);
        } else {
            loginSuccessDispatcher.onSuccess(url, user);
        }
    }

    /**
     * Merges the profile fields of api/v1/userAccount into the logged-in user.
     */
    public static <T> void persistedUnionUserInfo(Context context, String url, T data) {
        JsonElement info = gson.toJsonTree(data);
        if (!info.isJsonObject() || !accessTokenIsExist(context)) {
            return;
        }
        JsonObject user = gson.toJsonTree(currentLoginUser(context)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : info.getAsJsonObject().entrySet()) {
            user.add(entry.getKey(), entry.getValue());
        }
        persistedUnionUser(context, gson.fromJson(user, UnionUser.class));
    }

    public static void logout(Context context) {
        loginUser = null;
        Cache.getInstance().getFileCache(context).remove(USER_KEY);
    }

    public static void persistedUnionRole(Context context, UnionRole role) {
        Cache.getInstance().getFileCache(context).writeString(ROLE_KEY, gson.toJson(role));
    }

    /**
     * The role last stored by persistedUnionRole, or null when none was.
     */
    public static UnionRole currentUnionRole(Context context) {
        String json = Cache.getInstance().getFileCache(context).readString(ROLE_KEY);
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, UnionRole.class);
    }

    public static void setUserCenterRole(UnionRole role) {
        userCenterRole = role;
    }

    public static UnionRole getUserCenterRole() {
        return userCenterRole;
    }

    private static boolean needPersisted(String url) {
        for (String path : needPersistedUrls) {
            if (url.contains(path)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject toJsonObject(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }
}
