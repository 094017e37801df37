package com.dalrevex.sdk.http.request;

/**
 * Signs in with a user name and password.
 */
public class SignInWithAccount extends UnionReqBody {
    public String userName;
    public String password;

    public SignInWithAccount(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
