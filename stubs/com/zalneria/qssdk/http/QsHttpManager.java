// Stand-in for the QS host SDK's HTTP client: posts the channel login check to the SDK backend stand-in.
package com.zalneria.qssdk.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zalneria.android.framework.common.util.ResourceIdUtil;
import com.zalneria.qssdk.http.request.ReqChannelLoginCheck;
import com.zalneria.qssdk.http.response.RespDTO;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class QsHttpManager {

    private static final QsHttpManager INSTANCE = new QsHttpManager();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static QsHttpManager getInstance() {
        return INSTANCE;
    }

    /**
     * The reply is parsed into the listener's type argument; callbacks run on the main thread.
     */
    public <T> void sendPost(ReqChannelLoginCheck request, final HttpBackListener<T> listener) {
        final Gson gson = new Gson();
        final Type type = ((ParameterizedType) listener.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        Request httpRequest = new Request.Builder()
                .url(ResourceIdUtil.getStringInfo("union_base_url") + "qs/v1/channelLoginCheck")
                .post(RequestBody.create(gson.toJson(request), MediaType.parse("application/json")))
                .build();
        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final T result = gson.fromJson(response.body().string(), type);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                        listener.onFinish();
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                final RespDTO error = new RespDTO();
                error.code = -1;
                error.msg = e.getMessage();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                        listener.onFinish();
                    }
                });
            }
        });
    }
}
