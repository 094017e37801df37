package com.dalrevex.sdk.http.request;

/**
 * Sends a verification code to an e-mail address for a scene such as bind_email.
 */
public class SendGuardCode extends UnionReqBody {
    public String email;
    public String scene;

    public SendGuardCode(String email, String scene) {
        this.email = email;
        this.scene = scene;
    }
}
