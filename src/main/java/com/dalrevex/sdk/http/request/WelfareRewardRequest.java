package com.dalrevex.sdk.http.request;

/**
 * Claims a welfare reward.
 */
public class WelfareRewardRequest extends UnionReqBody {
}
