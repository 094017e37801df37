package com.dalrevex.sdk.http.request;

/**
 * Binds an account (user name and password, confirmed by the e-mail captcha) to the current user.
 */
public class BindWithAccount extends UnionReqBody {
    public String userName;
    public String password;
    public String captcha;

    public BindWithAccount(String userName, String password, String captcha) {
        this.userName = userName;
        this.password = password;
        this.captcha = captcha;
    }
}
