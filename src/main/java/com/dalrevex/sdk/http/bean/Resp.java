package com.dalrevex.sdk.http.bean;

/**
 * The backend's reply {"code": int, "msg": String, "data": ...}; code 0 is success.
 */
public class Resp<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getErrCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
