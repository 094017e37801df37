/*
 * Request body asking for a translation: the source language, the target language and the original
 * text, all sent as flat string fields.
 */
package com.dalrevex.sdk.http.request;

/**
 * Asks for a text's translation.
 */
public class TranslateInfo extends UnionReqBody {
    public String sourceLanguage;
    public String targetLanguage;
    public String originalText;

    public TranslateInfo(String sourceLanguage, String targetLanguage, String originalText) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.originalText = originalText;
    }
}
