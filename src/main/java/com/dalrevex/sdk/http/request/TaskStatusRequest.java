package com.dalrevex.sdk.http.request;

/**
 * Updates an event task's status.
 */
public class TaskStatusRequest extends UnionReqBody {
}
