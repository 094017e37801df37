// Stand-in for the QS host SDK's HTTP callback: T is the type the reply is parsed into.
package com.zalneria.qssdk.http;

import com.zalneria.qssdk.http.response.RespDTO;

public interface HttpBackListener<T> {
    void onResult(T response);

    void onFinish();

    void onError(RespDTO response);
}
