// Stand-in for the QS host SDK's reply envelope, also used for module results; code 0 is success.
package com.zalneria.qssdk.http.response;

public class RespDTO<T> {
    public int code;
    public String msg;
    public T data;

    public T getData() {
        return data;
    }
}
