package com.dalrevex.sdk.base.plugin;

/**
 * Work that a bridge runs only while its module class is present.
 */
public interface EnableDoing {
    void doing();
}
