/*
 * Request body with the account's current password and the password that replaces it.
 */
package com.dalrevex.sdk.http.request;

/**
 * Changes the current account's password.
 */
public class ChangePassword extends UnionReqBody {
    public String oldPassword;
    public String newPassword;

    public ChangePassword(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
