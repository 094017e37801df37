package com.dalrevex.sdk.bean;

/**
 * Result type of calls that return no data.
 */
public class None {
}
