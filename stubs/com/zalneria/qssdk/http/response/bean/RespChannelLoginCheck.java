// Stand-in for the QS host SDK's channel login check reply data: the account the server verified.
package com.zalneria.qssdk.http.response.bean;

public class RespChannelLoginCheck {
    private String user_id;
    private String token;

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }
}
