/*
 * Serves WebView resource requests from bundled assets first, then from a storage directory under
 * the app's files directory, and otherwise starts a background download. A path found in neither
 * place goes to CacheManager's pool. There it is looked up in the map to find its remote address
 * and saved under the storage directory, and its entry is removed. The current request still gets
 * null, so the file can only be served to a later request for the same path. The storage directory
 * is fixed at construction from whatever H5GamesUtils.STORAGE_PATH holds then.
 */
package com.elrebex.cache;

import android.content.Context;
import android.util.Log;
import android.webkit.WebResourceResponse;

import androidx.webkit.WebViewAssetLoader;

import com.elrebex.utils.H5GamesUtils;
import com.elrebex.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 自定义路由器
 */
public class CustomPathHandler implements WebViewAssetLoader.PathHandler {

    private static final String TAG = "***CustomPathHandler***";
    private Context context;
    private File storageFile;
    private final WebViewAssetLoader.AssetsPathHandler assetsPathHandler;
    private final WebViewAssetLoader.InternalStoragePathHandler internalStoragePathHandler;

    public CustomPathHandler(Context context) {
        this.context = context;
        assetsPathHandler = new WebViewAssetLoader.AssetsPathHandler(context);
        storageFile = new File(context.getFilesDir(), H5GamesUtils.STORAGE_PATH);
        LogUtil.i("存储目录--->" + storageFile.getAbsolutePath());
        internalStoragePathHandler = new WebViewAssetLoader.InternalStoragePathHandler(context, storageFile);
    }

    @Override
    public WebResourceResponse handle(final String path) {
        // 打开asset
        try (InputStream asset = this.context.getAssets().open(path)) {
            // Opening a missing asset throws, and the empty catch turns that into a fall-through.
            // An asset with no available bytes is skipped as well. This stream is only a probe,
            // because AssetsPathHandler opens its own.
            if (asset.available() > 0) {
                WebResourceResponse response = assetsPathHandler.handle(path);
                if (response.getData() != null) {
                    Log.i(TAG, "Assets匹配到资源");
                    LogUtil.i("Assets资源路径--->" + path);
                    return response;
                }
            }
        } catch (Exception ignored) {
        }

        File file = new File(storageFile, path);
        // Paths whose ../ segments resolve outside the storage directory are rejected before
        // anything is read or downloaded.
        if (!isInsideStorage(file)) {
            return null;
        }
        // 打开StorageFile
        if (file.exists()) {
            WebResourceResponse response = internalStoragePathHandler.handle(path);
            if (response.getData() != null) {
                Log.i(TAG, "Storage匹配到资源");
                LogUtil.i("Storage资源路径--->" + file.getAbsolutePath());
                return response;
            }
        }
        // 下载并保存文件,加入到cache目录,并删除hash表里的路径数据
        CacheManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Example: path cache/img/a.png gives key img/a.png, whose stored value is
                // appended to the resource prefix to form the download address.
                String key = path.replaceFirst(H5GamesUtils.CACHE_PATH, "");
                String originUrl = CacheManager.getInstance().getPath(key);
                String resourcePath = H5GamesUtils.getResourcePath(originUrl);
                LogUtil.i("\n下载资源: " + resourcePath + "\n存储路径: " + path);
                HttpUtils.download(resourcePath, new File(storageFile, path).getAbsolutePath());
                // The entry is removed whatever the download result, since its return value is not
                // checked.
                CacheManager.getInstance().remove(key);
            }
        });
        // 拦截
        return null;
    }

    private boolean isInsideStorage(File file) {
        try {
            // The trailing separator keeps a sibling such as games.demo2 from matching the base
            // games.demo. The storage directory itself also fails, because its canonical path
            // lacks that separator. Any resolution error counts as outside.
            String base = storageFile.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
