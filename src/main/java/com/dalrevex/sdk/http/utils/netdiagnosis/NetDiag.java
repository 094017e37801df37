/*
 * Runs a repeating network diagnosis that is driven by a remote config. initNetDiagnosis reads the
 * report URL from the stored UnionConfig and fetches a NetDiagResult from it, using Volley below
 * Lollipop and Retrofit from Lollipop on. The fetched config reaches startNetDiagnosis, which puts
 * a self-reposting Runnable on the main looper. Each round starts the enabled ping, TCP and HTTP
 * probes against the config's dest, and every probe's callback saves its result in NetDiagStorage
 * under its own key. The singleton keeps one handler and runnable pair, so a new start or
 * stopNetDiagnosis can remove the loop that was posted before.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.dalrevex.sdk.bean.UnionConfig;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Clazz;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.NetDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.http.DiagnosisService;
import com.dalrevex.sdk.http.utils.netdiagnosis.http.HttpDiag;
import com.dalrevex.sdk.http.utils.netdiagnosis.ping.PingDiag;
import com.dalrevex.sdk.http.utils.netdiagnosis.storage.NetDiagStorage;
import com.dalrevex.sdk.http.utils.netdiagnosis.tcp.TcpDiag;
import com.dalrevex.sdk.storage.ConfigStorage;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetDiag {

    private final String TAG = "NetDiag";

    /**
     * Created lazily by getInstance; every caller then shares the same handler and runnable below.
     */
    private static NetDiag INSTANCE = null;
    //默认是1分钟
    private static final int netDiagnosisTime = 60000;

    /**
     * Kept between calls so that a later startNetDiagnosis or stopNetDiagnosis can remove the
     * pending post of the current loop.
     */
    private Handler mHandler;
    private Runnable runnable;

    private NetDiag() {

    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both passed the first check from building two instances.
     */
    public static NetDiag getInstance() {
        if (INSTANCE == null) {
            synchronized (NetDiag.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetDiag();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Does nothing when there is no config or its report URL is empty. Only exceptions thrown
     * while the request is being set up are caught here; results and network errors arrive later
     * in the request callbacks.
     */
    public void initNetDiagnosis(Context context) {
        UnionConfig unionConfig = ConfigStorage.getCfg();
        if (unionConfig == null || TextUtils.isEmpty(unionConfig.getNetworkReportUrl())) {
            Log.d(TAG, "no need to startNetDiagnosis");
            return;
        }

        try {

            // Below API 21 the config is fetched with Volley; from API 21 on it goes through
            // Retrofit.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                doVolleyRequest(context, unionConfig);
                return;
            }

            doRetrofitRequest(context, unionConfig);

        } catch (Exception e) {
            String errorMsg = "initNetDiagnosis error";
            if (!TextUtils.isEmpty(e.getMessage())) {
                errorMsg += " = " + e.getMessage();
            }
            Log.e(TAG, errorMsg);
        }
    }

    /**
     * Replaces any running loop with a new one built from the given config. The runnable captures
     * both context and netDiagResult, so every later round reuses this config until the next
     * fetch.
     */
    private void startNetDiagnosis(Context context, NetDiagResult netDiagResult) {
        // Without this removal, a second initNetDiagnosis would leave the old runnable reposting
        // itself next to the new one, which would double the probes.
        if (mHandler != null && runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
        mHandler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The three probes start one after another without waiting for each other.
                    // Their callbacks come back whenever each probe finishes, possibly after the
                    // next round has already been scheduled.
                    if (netDiagResult.isPingEnable()) {
                        PingDiag.start(netDiagResult.getDest(), 10, new DispatcherSuccess() {
                            @Override
                            public void onSuccess(String msg, Object result) {
                                NetDiagStorage.getInstance(context).setNetDiagResult("PING_DIAG_RESULT_KEY", result);
                                Log.d(TAG, result.toString());
                            }
                        });
                    }
                    if (netDiagResult.isTcpEnable()) {
                        TcpDiag.start(netDiagResult.getDest(), 80, 10, new DispatcherSuccess() {
                            @Override
                            public void onSuccess(String msg, Object result) {
                                NetDiagStorage.getInstance(context).setNetDiagResult("TCP_DIAG_RESULT_KEY", result);
                                Log.d(TAG, result.toString());
                            }
                        });
                    }
                    if (netDiagResult.isHttpEnable()) {
                        HttpDiag.start(context, netDiagResult.getDest(), new DispatcherSuccess() {
                            @Override
                            public void onSuccess(String msg, Object result) {
                                NetDiagStorage.getInstance(context).setNetDiagResult("HTTP_DIAG_RESULT_KEY", result);
                                Log.d(TAG, result.toString());
                            }
                        });
                    }
                    // Reposting comes after the probes inside the try, so an exception from
                    // starting any probe skips it and ends the loop until startNetDiagnosis is
                    // called again.
                    mHandler.postDelayed(this, netDiagnosisTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // A plain post with no delay, so the first round runs on the next turn of the main looper
        // instead of after 60000 ms.
        mHandler.post(runnable);
    }

    /**
     * GETs the report URL as a JSON object, maps it onto NetDiagResult with Gson and starts the
     * diagnosis loop from it.
     */
    private void doVolleyRequest(final Context context, final UnionConfig unionConfig) {
        // A new request queue is created for every call, and stopped once the call has answered.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                unionConfig.getNetworkReportUrl(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        requestQueue.stop();
                        try {
                            if (response == null || TextUtils.isEmpty(response.toString())) {
                                Log.e(TAG, "initNetDiagnosis response is null");
                                return;
                            }
                            // The JSONObject is turned back into text so that Gson can bind its
                            // fields onto NetDiagResult.
                            NetDiagResult netDiagResult = new Gson().fromJson(response.toString(), NetDiagResult.class);
                            if (netDiagResult != null) {
                                startNetDiagnosis(context, netDiagResult);
                            } else {
                                Log.e(TAG, "initNetDiagnosis netDiagResult is null");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        requestQueue.stop();
                        String errorMsg = "initNetDiagnosis error";
                        // The message is added only when there is one, so the log never ends in "
                        // = null".
                        if (volleyError != null && !TextUtils.isEmpty(volleyError.getMessage())) {
                            errorMsg += " = " + volleyError.getMessage();
                        }
                        Log.e(TAG, errorMsg);
                    }
                });

        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Fetches the config through Retrofit with the Gson converter and starts the loop from the
     * response body.
     */
    private void doRetrofitRequest(final Context context, UnionConfig unionConfig) {
        try {

            // This check by class name runs before GsonConverterFactory is first used. A missing
            // class would raise NoClassDefFoundError, which is an Error that the catch (Exception)
            // below does not handle.
            if (!Clazz.isDependency("retrofit2.converter.gson.GsonConverterFactory")) {
                Log.e(TAG, "retrofit2:converter-gson plugin is not exists");
                return;
            }

            // Retrofit's build() fails without a base URL, so one is always set. The report URL
            // itself goes to getDiagConfig as an argument.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://www")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            DiagnosisService diagnosisService = retrofit.create(DiagnosisService.class);

            Call<NetDiagResult> call = diagnosisService.getDiagConfig(unionConfig.getNetworkReportUrl());
            call.enqueue(new Callback<NetDiagResult>() {
                @Override
                public void onResponse(Call<NetDiagResult> call, retrofit2.Response<NetDiagResult> response) {
                    try {
                        // Retrofit gives a null body for a non-2xx reply. That case is only
                        // logged, and the loop is not started.
                        if (response.body() != null) {
                            startNetDiagnosis(context, response.body());
                        } else {
                            Log.e(TAG, "initNetDiagnosis response.body is null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<NetDiagResult> call, Throwable t) {
                    // No retry follows a failure, so diagnosis stays off until initNetDiagnosis is
                    // called again.
                    Log.e(TAG, "initNetDiagnosis onFailure");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only removes the pending post of the current runnable. Probes that have already started
     * still finish and store their results, and the handler and runnable are kept for a later
     * start to replace.
     */
    public void stopNetDiagnosis() {
        if (mHandler != null && runnable != null) {
            mHandler.removeCallbacks(runnable);
        }
    }
}
