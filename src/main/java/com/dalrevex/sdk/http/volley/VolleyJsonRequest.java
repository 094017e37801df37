/*
 * Builds a Volley request that carries a bean as JSON and answers with a JSONObject. The headers,
 * plus a sign computed over the bean's fields, are made when Volley asks for them. The reply bytes
 * are decoded and parsed in parseNetworkResponse, and any failure there becomes a Volley
 * ParseError.
 */
package com.dalrevex.sdk.http.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.http.request.UnionReqBody;
import com.dalrevex.sdk.http.utils.HeaderFactory;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Volley counterpart of a Retrofit call: the bean goes as a JSON body on POST (on GET, VolleyHttpApi
 * has already put it in the URL), with the same headers and a sign made from the same fields.
 */
class VolleyJsonRequest extends JsonRequest<JSONObject> {
    private final Context context;
    private final String url;
    private final UnionReqBody body;

    VolleyJsonRequest(Context context, String url, int method, UnionReqBody body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // JsonRequest takes the body as a string, where null means no body at all.
        super(method, url, method == Request.Method.POST ? GsonUtils.toJson(body) : null, listener, errorListener);
        this.context = context;
        this.url = url;
        this.body = body;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Built fresh on each call, so each header set gets a sign of its own.
        Map<String, String> headers = HeaderFactory.create(context, url);
        // The bean is serialized and read back as a map so the signed keys match the JSON keys,
        // @SerializedName names such as pay_way included; the TreeMap then orders them by key.
        TreeMap<String, String> params = new TreeMap<>(GsonUtils.string2Map(GsonUtils.toJson(body)));
        // generateSign receives the header map before the sign is put into it.
        headers.put("sign", VolleySignature.generateSign(context, headers, params));
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset from Content-Type, falling back to UTF-8 when none is
            // given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // A body that is not a JSON object makes this throw, and the catch turns it into a
            // ParseError for the error listener.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
