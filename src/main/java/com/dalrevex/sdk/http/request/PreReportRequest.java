package com.dalrevex.sdk.http.request;

/**
 * Asks for the event tasks to prepare.
 */
public class PreReportRequest extends UnionReqBody {
}
