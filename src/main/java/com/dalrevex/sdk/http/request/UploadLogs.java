/*
 * Request body holding one logs string, which Gson writes under the JSON key "logs".
 */
package com.dalrevex.sdk.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * <b>Description:</b> 上传日志请求体 <br>
*/
public class UploadLogs extends UnionReqBody {
    @SerializedName("logs")
    public String logs;

    public UploadLogs(String logs) {
        this.logs = logs;
    }
}
