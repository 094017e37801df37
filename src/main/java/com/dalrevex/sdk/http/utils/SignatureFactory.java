/*
 * Computes the MD5 "sign" header for an outgoing request. Query parameters of a GET, or the JSON
 * body of a POST, are merged with three header values into a key-sorted map. The map is joined as
 * URL-encoded key=value pairs, and the bearer token is appended, or a fixed key chosen by whether
 * the URL contains "sandbox". Any other HTTP method contributes only the header values.
 */
package com.dalrevex.sdk.http.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dalrevex.sdk.common.utils.Crypts;
import com.dalrevex.sdk.common.utils.GsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

/**
 * @fileName SignatureFactory
 * @description <p>生成签名</p>
 */
public class SignatureFactory {

    public static final String GAME_KEY = "YOUR_GAME_KEY";

    /**
     * Example: POST body {"a":"1"} with headers deviceId D, timestamp T and apiversion v2 gives
     * "a=1&h_api_version=v2&h_device_id=D&h_timestamp=T", the token is appended, and the whole
     * string is hashed with MD5.
     */
    public static String generateSign(Request request) {
        boolean sandbox = request.url().toString().contains("sandbox");
        String key = sandbox ? "YOUR_SANDBOX_SIGN_KEY" : "YOUR_RELEASE_SIGN_KEY";
        String sign = "";
        try {
            TreeMap<String, String> params = generateParameterMaps(request);
            params.put("h_device_id", request.headers().get("deviceId"));
            params.put("h_timestamp", request.headers().get("timestamp"));
            params.put("h_api_version", request.headers().get("apiversion"));
            StringBuilder ps = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Values are form-encoded, so a space becomes "+" and "&" becomes "%26"; keys are
                // appended as they are.
                ps.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
            }
            // Drops the final "&"; the three header entries are always present, so the builder is
            // never empty here.
            String baseParams = ps.substring(0, ps.length() - 1);
            String token = request.headers().get("authorization");
            if (!TextUtils.isEmpty(token)) {
                // Removes every "gt " occurrence, so an "authorization: gt abc" header contributes
                // "abc".
                token = token.replaceAll("gt ", "");
            } else {
                token = key;
            }
            sign = baseParams + token;
            if (sandbox) {
                Log.e("Ok", "Encode : " + Crypts.md5(sign));
            }
        } catch (IOException e){
            e.printStackTrace();
        }
        return Crypts.md5(sign);
    }

    private static TreeMap<String, String> generateParameterMaps(Request request) throws IOException {
        TreeMap<String, String> parameters = new TreeMap<>();
        String method = request.method();
        if (method.equals("GET")) {
            parameters = generateGetParameterMaps(request.url().toString());
        } else if (method.equals("POST")) {
            if (request.body() == null) {
                return parameters;
            }
            parameters = generatePostParameterMaps(request.body());
        }
        return parameters;
    }

    /**
     * Splits the query on "&" and "=" and URL-decodes each side. A key without "=" gets "", a
     * repeated key keeps its last value, and a URL without "?" yields an empty map.
     */
    private static TreeMap<String, String> generateGetParameterMaps(String url) throws UnsupportedEncodingException {
        TreeMap<String, String> parameter = new TreeMap<>();
        String[] segments = url.split("\\?");
        if (segments.length > 1) {
            String segment = segments[1];
            String[] parameters = segment.split("&");
            for (String s : parameters) {
                String[] entry = s.split("=");
                String key = URLDecoder.decode(entry[0], "UTF-8");
                String value = "";
                if (entry.length > 1) {
                    value = URLDecoder.decode("" + entry[1], "UTF-8");
                }
                parameter.put(key, value);
            }
        }
        return parameter;
    }

    /**
     * The body is copied into a buffer and decoded with its content-type charset, or UTF-8. It is
     * then parsed as JSON, which matches the Content-Type forced by RetrofitUtils, and an empty
     * body gives an empty map.
     */
    public static TreeMap<String, String> generatePostParameterMaps(RequestBody requestBody) throws IOException {
        Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);
        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = requestBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(Charset.forName("UTF-8"));
        }
        String data = buffer.readString(charset);
        if (TextUtils.isEmpty(data)) {
            return new TreeMap<>();
        }
        return new TreeMap<>(GsonUtils.string2Map(data));
    }
}
