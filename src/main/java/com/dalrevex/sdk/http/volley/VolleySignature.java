/*
 * Signs a request by adding three header values to the caller's sorted parameter map, joining it
 * into a URL-encoded key=value string, appending a key, and returning Crypts.md5 of the whole.
 */
package com.dalrevex.sdk.http.volley;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrevex.sdk.common.utils.Crypts;
import com.dalrevex.sdk.common.utils.MetaData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

class VolleySignature {

    public static String generateSign(Context context, Map<String, String> headers, TreeMap<String, String> params) {
        String result = "";
        boolean isSandbox = "sandbox".equals(MetaData.getInstance(context).getValue("UNION_ENV"));
        String defaultKey = isSandbox ? "SANDBOX_SIGN_KEY_PLACEHOLDER" : "PRODUCTION_SIGN_KEY_PLACEHOLDER";
        try {
            // These entries stay in params after the call.
            params.put("h_device_id", headers.get("deviceId"));
            params.put("h_timestamp", headers.get("timestamp"));
            params.put("h_api_version", headers.get("apiversion"));
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey()).append("=");
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
            }
            // Cuts the last '&'; the puts above keep params non-empty. E.g. {a=x y} gives
            // a=x+y&h_api_version=…&h_device_id=…&h_timestamp=…, sorted by key.
            result = sb.substring(0, sb.length() - 1);
            String token = headers.get("authorization");
            // No separator goes before the key; a token has every "gt " stripped, and without one
            // UNION_ENV picks the default key.
            result += !TextUtils.isEmpty(token) ? token.replaceAll("gt ", "") : defaultKey;
            if (isSandbox) {
                Log.e("OkHttp", "Encode : " + Crypts.md5(result));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Crypts.md5(result);
    }

}
