/*
 * A callback with no arguments; run may throw any Throwable, checked ones included.
 */
package com.dalrevex.sdk.functions;

public interface Action {
    void run() throws Throwable;
}
