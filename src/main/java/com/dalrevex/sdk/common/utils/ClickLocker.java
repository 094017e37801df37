/*
 * Debounces repeated clicks that carry the same tag.
 */
package com.dalrevex.sdk.common.utils;

public class ClickLocker {
    private long mLastClickTime;
    private long diff;
    private String mTag;

    public ClickLocker() {
        mTag = "";
        diff = 1000;
    }

    public ClickLocker(long diff) {
        mTag = "";
        this.diff = diff;
    }

    public void setDiff(long diff) {
        this.diff = diff;
    }

    public boolean allowClick(String tag) {
        long currentTime = System.currentTimeMillis();
        // The same tag within diff ms, inclusive, is refused: with diff 1000, "a" at t=0 is
        // allowed, at t=1000 refused, at t=1001 allowed. A refused click does not move the window,
        // and a different tag always passes and becomes the current tag.
        if (mTag.equals(tag) && currentTime - mLastClickTime <= diff) {
            return false;
        }
        mTag = tag;
        mLastClickTime = currentTime;
        return true;
    }
}
