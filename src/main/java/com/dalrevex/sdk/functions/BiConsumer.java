/*
 * Takes two values and returns nothing; accept may throw any Throwable.
 */
package com.dalrevex.sdk.functions;

public interface BiConsumer<T, U> {
    void accept(T t, U u) throws Throwable;
}
