package com.dalrevex.sdk.http.request;

/**
 * Reports that a notification was opened.
 */
public class ReportOpenNotification extends UnionReqBody {
}
