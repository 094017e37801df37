package com.dalrevex.sdk.http.request;

/**
 * Asks for the avatars to choose from.
 */
public class GetAvatarList extends UnionReqBody {
}
