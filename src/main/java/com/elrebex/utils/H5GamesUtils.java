/*
 * Holds game settings in mutable static fields, which initGameConfig fills from game_config.xml in
 * assets. From these it builds resource addresses, and it also provides MD5 hex strings. Until
 * initGameConfig succeeds, the fields keep their defaults of https and empty strings.
 * CustomPathHandler reads STORAGE_PATH for its directory and uses getResourcePath to form download
 * addresses.
 */
package com.elrebex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 工具类，用来存放一些常用的跟项目紧密耦合的方法。
 */
public class H5GamesUtils {

    /**
     * URL安全协议,如http或https
     */
    public static String URL_SCHEME = "https";

    /**
     * URL域名
     */
    public static String URL_DOMAIN = "";

    /**
     * Game ID
     */
    public static String Game_ID = "";

    /**
     * Game user channel
     */
    public static String Game_Channel_Type = "";

    public static String GAME_URL = "";

    /**
     * 资源路径前缀
     */
    public static String RESOURCE_PATH = "";

    /**
     * 存储路径,如：aaa.bbb.ccc，拼接时可加上File.separator
     */
    public static String STORAGE_PATH = "";

    /**
     * 缓存路径
     */
    public static final String CACHE_PATH = "cache/";

    /**
     * 初始化游戏配置，从XML文件中读取
     */
    public static boolean initGameConfig(Context context, String eurl) {
        try {
            HashMap<String, String> map = XmlTools.readXml(context, "game_config.xml");
            // Logging is on only for the exact text true; any other value or a missing tag turns
            // it off.
            LogUtil.OPEN_LOG = "true".equals(map.get("Game_Show_Log"));
            // validateValue throws on a missing or empty entry, which ends the method with false.
            // Fields assigned before the failing entry keep their new values.
            Game_ID = validateValue(map.get("Game_ID"));
            Game_Channel_Type = validateValue(map.get("Game_Channel_Type"));
            String gameUrl = validateValue(map.get("Game_URL"));
            // Example: with channel C and game ID G, the result is the configured URL followed by
            // ?channel=C&game_id=G.
            GAME_URL = String.format("%s?channel=%s&game_id=%s", gameUrl, Game_Channel_Type, Game_ID);

            URL url = new URL(gameUrl);
            URL_SCHEME = url.getProtocol();
            // The authority keeps any port, e.g. host:8080.
            URL_DOMAIN = url.getAuthority();
            String p = url.getPath();
            // For URL path /games/demo or /games/demo/, both branches give
            // /games/demo/res/assets/.
            RESOURCE_PATH = p.endsWith("/") ? p + "res/assets/" : p + "/res/assets/";
            // Drops the leading slash and turns the other slashes into dots, so /games/demo gives
            // games.demo and /games/demo/ gives games.demo. with a trailing dot. An empty path
            // makes substring throw, and the method returns false.
            STORAGE_PATH = url.getPath().substring(1).replace("/", ".");
            return true;
        } catch (Exception e) {
            Log.e("H5Games", "游戏参数有配置为空项!");
            return false;
        }
    }

    /**
     * 验证项
     */
    private static String validateValue(String value) {
        if (TextUtils.isEmpty(value)) throw new RuntimeException("参数为空!");
        return value;
    }

    /**
     * @return 资源路径前缀
     */
    public static String getResourcePrefix() {
        return URL_SCHEME + "://" + URL_DOMAIN + RESOURCE_PATH;
    }

    /**
     * @return 完整资源路径
     */
    public static String getResourcePath(String url) {
        // This is plain concatenation, so a url starting with a slash yields a double slash after
        // assets.
        return getResourcePrefix() + url;
    }

    /**
     * 将给定的文本内容转换为 MD5 编码的字符串。
     */
    public static String md5(String content) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(content.getBytes());
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking maps a signed byte into 0..255, so -1 becomes 255 and prints ff. Values
                // under 16 get a leading zero, so 10 prints 0a and the digest gives 32 hex
                // characters.
                int v = b & 0xFF;
                if (v < 0x10) sb.append("0");
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
