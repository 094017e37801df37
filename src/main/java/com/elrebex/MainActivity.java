/*
 * Reads the game config, loads the H5 game in a WebView whose resource requests go through a
 * WebViewAssetLoader, and exposes GameBridge to the page. It then starts the platform module and
 * forwards every lifecycle call to it. A successful module init triggers login, and the listener
 * set before init receives both results. If the config cannot be read, the activity finishes
 * before any of this happens.
 */
package com.elrebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.webkit.WebViewAssetLoader;

import com.elrebex.cache.CacheManager;
import com.elrebex.cache.CustomPathHandler;
import com.elrebex.utils.H5GameApi;
import com.elrebex.utils.H5GamesUtils;
import com.zalneria.qssdk.base.QSBaseModule;
import com.zalneria.qssdk.constants.QSFunType;
import com.zalneria.qssdk.http.response.RespDTO;
import com.zalneria.qssdk.manager.ModuleListener;
import com.zalneria.qssdk.manager.ModuleManager;
import com.zalneria.qssdk.platform.bean.QsAccountInfo;

/**
 * 启动页：读取游戏配置，用 WebView 打开 H5 游戏（资源经 CustomPathHandler 提供），并通过 QS 宿主启动渠道模块
 */
public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";
    private QSBaseModule module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below, including the asset loader's domain and path, comes from the config
        // read here. On failure, finish makes Android go straight to onDestroy and skip onStart
        // and onResume, which is why only onDestroy checks module for null.
        if (!H5GamesUtils.initGameConfig(this, null)) {
            finish();
            return;
        }
        Log.i(TAG, "game config read: " + H5GamesUtils.GAME_URL);

        final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                .setDomain(H5GamesUtils.URL_DOMAIN)
                .setHttpAllowed("http".equals(H5GamesUtils.URL_SCHEME))
                .addPathHandler(H5GamesUtils.RESOURCE_PATH, new CustomPathHandler(this))
                .build();
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Requests outside the configured domain and resource path get null here and load
                // from the network as usual.
                return assetLoader.shouldInterceptRequest(request.getUrl());
            }
        });
        webView.addJavascriptInterface(new GameBridge(), "h5game");
        setContentView(webView);
        webView.loadUrl(H5GamesUtils.GAME_URL);

        // The listener is set and module is assigned before init, because the init result arrives
        // here and calls module.login().
        ModuleManager.getInstance().setModuleListener(new ModuleListener() {
            @Override
            public void onModule(Class<?> moduleClass, int funType, RespDTO resp) {
                Log.i(TAG, "module result: type " + funType + ", code " + resp.code + ", " + resp.msg);
                if (funType == QSFunType.FUN_INIT_TYPE && resp.code == 0) {
                    module.login();
                } else if (funType == QSFunType.FUN_LOGIN_TYPE && resp.code == 0) {
                    // A successful login result carries a QsAccountInfo, which is cast here to log
                    // the user id.
                    Log.i(TAG, "login account: " + ((QsAccountInfo) resp.data).getUser_id());
                }
            }
        });
        module = ModuleManager.getInstance().getPlatformInstance();
        module.attachBaseContext(getApplication());
        module.appOnCreate(this);
        module.init(this);
    }

    /**
     * 游戏页面通过 window.h5game 调用
     */
    public class GameBridge {

        /**
         * 登记缓存：key 为页面请求 cache/ 之后的部分，path 为资源相对 RESOURCE_PATH 的原始路径
         */
        @JavascriptInterface
        public void putCache(String key, String path) {
            // Like every bridge method here, this runs on a WebView background thread.
            CacheManager.getInstance().put(key, path);
        }

        @JavascriptInterface
        public int getAppVersionCode() {
            return H5GameApi.getInstance().getAppVersionCode(MainActivity.this);
        }

        @JavascriptInterface
        public String getMetadata(String key) {
            return H5GameApi.getInstance().getMetadata(MainActivity.this, key);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        module.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        module.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        module.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        module.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        module.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 配置读取失败时模块未启动
        if (module != null) {
            module.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        module.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the module, whatever its request code.
        module.onActivityResult(requestCode, resultCode, data);
    }
}
