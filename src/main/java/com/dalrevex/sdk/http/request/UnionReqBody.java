package com.dalrevex.sdk.http.request;

/**
 * Base of every request body; its subclasses hold flat fields only, which the signer reads as a flat map.
 */
public class UnionReqBody {
}
