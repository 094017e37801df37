/*
 * Reads a file from the app's assets into a single string.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Assets {
    public static String getContentFromFile(Context context, String assetsFileName) {
        String result = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetsFileName)))) {
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine drops line terminators, so lines are joined with no separator, e.g. "a\nb"
            // yields "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            result = builder.toString();
        } catch (Exception e) {

        }
        // A missing file or an error midway both give "", since result is assigned only after the
        // whole file is read.
        return result;
    }
}
