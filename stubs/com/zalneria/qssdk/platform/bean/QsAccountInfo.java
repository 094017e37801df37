// Stand-in for the QS host SDK's account bean, the data of a login result.
package com.zalneria.qssdk.platform.bean;

public class QsAccountInfo {
    private String token;
    private String user_id;
    private String username;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
