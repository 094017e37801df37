package com.dalrevex.sdk.bean;

/**
 * The translated text.
 */
public class UnionTranslate {
    public String translatedText;
}
