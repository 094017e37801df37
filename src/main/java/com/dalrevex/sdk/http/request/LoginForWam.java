package com.dalrevex.sdk.http.request;

/**
 * Signs in with a WAM account.
 */
public class LoginForWam extends UnionReqBody {
}
