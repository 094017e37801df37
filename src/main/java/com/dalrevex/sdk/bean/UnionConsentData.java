/*
 * Read-mostly holder for the consent state: most fields have getters only, while showWin and
 * updatePage can be changed after loading. The consent items sit three levels down, at
 * getContentInfo().getContentSetting().getContentSettingList(), and any link in that chain is null
 * if it was never set.
 */
package com.dalrevex.sdk.bean;

import java.util.List;

/**
 * The EU consent state from the server.
 */
public class UnionConsentData {
    /**
     * These flags are kept as int, not boolean, and their values are not checked here.
     */
    private int inEu;
    private ContentInfo contentInfo;
    private int showWin;
    private int showTimes;
    private int afDataReturnStatus;
    private boolean updatePage;

    public int getInEu() {
        return inEu;
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    public int getShowWin() {
        return showWin;
    }

    public void setShowWin(int showWin) {
        this.showWin = showWin;
    }

    public void setUpdatePage(boolean updatePage) {
        this.updatePage = updatePage;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public int getAfDataReturnStatus() {
        return afDataReturnStatus;
    }

    public static class ContentInfo {
        private ContentSetting contentSetting;

        public ContentSetting getContentSetting() {
            return contentSetting;
        }
    }

    public static class ContentSetting {
        private List<UnionContentSettingItemInfo> contentSettingList;

        public List<UnionContentSettingItemInfo> getContentSettingList() {
            return contentSettingList;
        }
    }
}
