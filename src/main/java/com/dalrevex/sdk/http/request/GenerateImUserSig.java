package com.dalrevex.sdk.http.request;

/**
 * Asks for the chat user signature.
 */
public class GenerateImUserSig extends UnionReqBody {
}
