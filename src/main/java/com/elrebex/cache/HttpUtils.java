/*
 * Streams a URL's body into a .tmp file beside the target and renames it into place, so the target
 * name appears only after every byte is written. It returns true only when that rename succeeds.
 * Any exception, a failed directory creation or a failed rename gives false.
 */
package com.elrebex.cache;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * http请求工具类
 */
public class HttpUtils {

    private static final String TAG = "***HttpUtils***";

    /**
     * 下载文件
     */
    public static boolean download(String path, String target) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(path);
            inputStream = url.openConnection().getInputStream();

            String temp = target + ".tmp";
            // The parent directory is taken from the last separator, e.g. /x/y/a.png.tmp gives
            // /x/y. A target with no separator makes substring throw, and the catch turns that
            // into false.
            String dir = temp.substring(0, temp.lastIndexOf(File.separator));
            File file = new File(dir);

            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Log.e(TAG, "创建文件夹失败:" + file.getAbsolutePath());
                    return false;
                }
            }

            File tempFile = new File(temp);
            fileOutputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at end of stream; a 0 also ends the
            // loop.
            while ((len = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.flush();

            File targetFile = new File(target);
            if (tempFile.renameTo(targetFile)) {
                return true;
            } else {
                Log.e(TAG, "重命名失败:" + tempFile.getAbsolutePath());
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after the returns above too, so both streams are closed on every path. Close
            // errors are only printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                    Log.e(TAG, "重命名失败:");
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                    Log.e(TAG, "下载完成:");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
