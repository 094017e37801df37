package com.dalrevex.sdk.bean;

/**
 * A list item handed to an item click action.
 */
public class ItemData<T> {
    private final T data;

    public ItemData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
