package com.dalrevex.sdk.http.request;

/**
 * Reports an ad action.
 */
public class ReportAdBehaviour extends UnionReqBody {
}
