package com.dalrevex.sdk.bean;

/**
 * One consent setting: its type and the numeric button value as text.
 */
public class UnionContentSettingItemInfo {
    private String type;
    private String itemButton;

    public String getType() {
        return type;
    }

    public String getItemButton() {
        return itemButton;
    }
}
