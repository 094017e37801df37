/*
 * Runs a single HTTP probe against a destination and reports an HttpDiagResult to a Dispatcher
 * callback. start adds a scheme when needed, builds an instance that holds dest and the callback,
 * and hands its run() to Utils.runInBack. run() picks Volley below Lollipop, which gives only the
 * total time and a status code, or Retrofit on an OkHttp client whose NetworkListener records
 * per-phase timings. Both paths report through DispatcherManager.onSuccess even when they fail,
 * and the code tells them apart: the real HTTP status, -1 for a failed Retrofit call, or -2 for a
 * Volley error without a response or a failure while building the Retrofit call.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Clazz;
import com.dalrevex.sdk.http.utils.netdiagnosis.Utils;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.HttpDiagResult;

import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class HttpDiag {

    private final String TAG = "HttpDiag";

    private final Context context;

    private final String dest;

    private final Dispatcher iDispatcherCallback;

    /**
     * Private; instances exist only through start, one per probe.
     */
    private HttpDiag(Context context,
                     String dest,
                     Dispatcher iDispatcherCallback) {
        this.context = context;
        this.dest = dest;
        this.iDispatcherCallback = iDispatcherCallback;
    }

    public static void start(Context context, String dest, Dispatcher iDispatcherCallback) {
        try {
            if (!dest.startsWith("http://") && !dest.startsWith("https://")) {
                dest = "http://" + dest;
            }
            final HttpDiag httpDiag = new HttpDiag(context, dest, iDispatcherCallback);
            // start returns once run() has been handed to Utils.runInBack; the result comes later
            // through the callback.
            Utils.runInBack(new Runnable() {
                @Override
                public void run() {
                    httpDiag.run();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void run() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                doVolleyRequest();
                return;
            }

            doRetrofitRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds dest and the given code to whatever timings the listener has gathered so far. On an
     * early failure the phases that never ran keep their default values.
     */
    private void postCallback(NetworkListener networkListener, int httpCode) {
        HttpDiagResult httpDiagResult = networkListener.getHttpDiagResult();

        httpDiagResult.setDest(dest);

        httpDiagResult.setHttpCode(httpCode);

        DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "completed", httpDiagResult);
    }

    /**
     * Times the probe by wall clock from before the queue is created until a listener fires, so
     * queue setup counts too.
     */
    private void doVolleyRequest() {
        final HttpDiagResult httpDiagResult = new HttpDiagResult();
        httpDiagResult.setDest(dest);
        final long callStart = System.currentTimeMillis();
        // One queue per probe, stopped once the probe has answered.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                dest,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        requestQueue.stop();
                        try {
                            // A null response returns without a callback, so the caller gets no
                            // result for this probe.
                            if (response == null || TextUtils.isEmpty(response.toString())) {
                                Log.e(TAG, "initNetDiagnosis response is null");
                                return;
                            }

                            httpDiagResult.setRequestTime(System.currentTimeMillis() - callStart);

                            // Volley only calls this listener for a reply that parses as a JSON
                            // object, so 200 is set here instead of being read from the reply.
                            httpDiagResult.setHttpCode(HttpURLConnection.HTTP_OK);

                            DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "completed", httpDiagResult);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        requestQueue.stop();
                        try {
                            httpDiagResult.setRequestTime(System.currentTimeMillis() - callStart);

                            // -2 stands for an error that carries no HTTP response, such as a
                            // timeout or no connection. Otherwise the server's status is reported,
                            // for example 404.
                            int code = -2;

                            if (volleyError != null && volleyError.networkResponse != null) {
                                code = volleyError.networkResponse.statusCode;
                            }

                            httpDiagResult.setHttpCode(code);

                            // Errors are sent through onSuccess too; the callback tells failure
                            // apart by the code.
                            DispatcherManager.getInstance().onSuccess(iDispatcherCallback, "completed", httpDiagResult);


                            String errorMsg = "initNetDiagnosis run error";
                            if (volleyError != null && !TextUtils.isEmpty(volleyError.getMessage())) {
                                errorMsg += " = " + volleyError.getMessage();
                            }
                            Log.e(TAG, errorMsg);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Each probe gets its own OkHttpClient, so the NetworkListener here receives events from this
     * one call only.
     */
    private void doRetrofitRequest() {
        if (!Clazz.isDependency("retrofit2.converter.gson.GsonConverterFactory")) {
            Log.e(TAG, "retrofit2:converter-gson plugin is not exists");
            return;
        }
        final NetworkListener networkListener = new NetworkListener();
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(dest)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(
                            new OkHttpClient.Builder()
                                    .eventListener(networkListener)
                                    .build()
                    )
                    .build();
            DiagnosisService diagnosisService = retrofit.create(DiagnosisService.class);
            Call<JsonObject> call = diagnosisService.netDiagnosis();
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                    try {
                        // Every HTTP status is passed on as it is, including 4xx and 5xx.
                        postCallback(networkListener, response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Retrofit sends both network failures and body conversion failures here, and
                    // both are reported as -1.
                    postCallback(networkListener, -1);

                    String errorMsg = "httpDiag run onFailure";
                    if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                        errorMsg += " = " + t.getMessage();
                    }
                    Log.e(TAG, errorMsg);
                }
            });
        } catch (Exception e) {
            // No call ran, so the listener's timings are still at their defaults; only the -2 code
            // and dest carry information.
            postCallback(networkListener, -2);

            String errorMsg = "httpDiag run error";
            if (!TextUtils.isEmpty(e.getMessage())) {
                errorMsg += " = " + e.getMessage();
            }
            Log.e(TAG, errorMsg);
        }

    }
}
