package com.dalrevex.sdk.bean;

import java.util.HashMap;

/**
 * Parameters of a game event, by name.
 */
public class UnionEventParams extends HashMap<String, Object> {
}
