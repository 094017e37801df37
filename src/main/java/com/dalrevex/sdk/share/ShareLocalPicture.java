package com.dalrevex.sdk.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Shares a picture file from the device.
 */
public class ShareLocalPicture extends SharePicture {
    private final String path;

    public ShareLocalPicture(String path) {
        this.path = path;
    }

    /**
     * The decoded picture, or null when the file cannot be read.
     */
    public Bitmap toBitmap() {
        return BitmapFactory.decodeFile(path);
    }
}
