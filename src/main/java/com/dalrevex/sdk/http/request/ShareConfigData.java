package com.dalrevex.sdk.http.request;

/**
 * Asks for the game's share message.
 */
public class ShareConfigData extends UnionReqBody {
}
