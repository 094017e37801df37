package com.dalrevex.sdk.http.request;

/**
 * Signs in through the partner platform.
 */
public class LoginByPartner extends UnionReqBody {
}
