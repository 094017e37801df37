package com.dalrevex.sdk.http.request;

/**
 * Asks for one message.
 */
public class MegIdRequest extends UnionReqBody {
}
