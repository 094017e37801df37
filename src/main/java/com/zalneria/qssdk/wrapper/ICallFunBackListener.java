/*
 * Callback that reports a finished call as an integer code and message.
 */
package com.zalneria.qssdk.wrapper;

public interface ICallFunBackListener {

    void onCallFunFinish(int code, String message);

}
