// Stand-in for the QS host SDK's channel login check request body.
package com.zalneria.qssdk.http.request;

public class ReqChannelLoginCheck {
    public String user_id;
    public String token;
    public String ext;
}
