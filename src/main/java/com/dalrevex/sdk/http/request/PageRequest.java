package com.dalrevex.sdk.http.request;

/**
 * Asks for a page of messages.
 */
public class PageRequest extends UnionReqBody {
}
