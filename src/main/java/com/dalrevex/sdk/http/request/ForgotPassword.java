/*
 * Request body for resetting a password without signing in: the account name, the new password and
 * the code sent by e-mail.
 */
package com.dalrevex.sdk.http.request;

/**
 * Resets a password with the e-mail code.
 */
public class ForgotPassword extends UnionReqBody {
    public String userName;
    public String newPassword;
    public String emailCode;

    public ForgotPassword(String userName, String newPassword, String emailCode) {
        this.userName = userName;
        this.newPassword = newPassword;
        this.emailCode = emailCode;
    }
}
