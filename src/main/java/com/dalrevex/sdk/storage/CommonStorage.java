package com.dalrevex.sdk.storage;

public class CommonStorage {
    /**
     * The last inEu value of the consent check; 1 means the player is outside the GDPR area.
     */
    public static int inEu;
}
