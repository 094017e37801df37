/*
 * One shared instance opens web pages in full-screen dialogs and builds the customer-service URL.
 * It also holds the state the pages rely on: the dispatcher and consent action the JS bridge calls
 * into, and the single pending file-chooser callback. A page's file input starts an activity from
 * onShowFileChooser, and the files reach the page only if the host passes its onActivityResult
 * here.
 */
package com.dalrevex.sdk.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.Action;
import com.dalrevex.sdk.storage.ConfigStorage;

/**
 * Shows SDK web pages (recharge, questionnaire, customer service) in a full-screen dialog. Pages
 * reach the SDK through the "UnionBridge" JS object.
 */
public class WebViewDialogManager {
    /**
     * onActivityResult filters on this code, so it must not clash with other request codes the
     * host activity handles.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 7101;
    private static final WebViewDialogManager INSTANCE = new WebViewDialogManager();

    private WebDispatcher jsIDispatcher;
    private Action consentModeAction;
    /**
     * Every open dialog shares this field, so only one file choice can be pending at a time.
     */
    private ValueCallback<Uri[]> filePathCallback;

    private WebViewDialogManager() {
    }

    public static WebViewDialogManager getInstance() {
        return INSTANCE;
    }

    public void setJsIDispatcher(WebDispatcher jsIDispatcher) {
        this.jsIDispatcher = jsIDispatcher;
    }

    public void setConsentModeAction(Action consentModeAction) {
        this.consentModeAction = consentModeAction;
    }

    /**
     * The customer-service page for the logged-in user and the role last reported.
     */
    public void openCs(Activity activity) {
        UnionUser user = AuthManager.currentLoginUser(activity);
        String csUrl = ConfigStorage.getCfg().getCsUrl();
        // The first parameter is joined with "&" if the config URL already has a query and with
        // "?" otherwise. For example, a base ending in "cs?lang=en" gets "&token=", while a plain
        // "cs" gets "?token=". Every value is URL-encoded.
        StringBuilder url = new StringBuilder(csUrl)
                .append(csUrl.contains("?") ? "&token=" : "?token=").append(Uri.encode(user.getToken()))
                .append("&user_id=").append(Uri.encode(user.getUserId()));
        UnionRole role = AuthManager.currentUnionRole(activity);
        // Without a reported role, the page receives only token and user_id.
        if (role != null) {
            url.append("&server_id=").append(Uri.encode(role.getServerId()))
                    .append("&role_id=").append(Uri.encode(role.getRoleId()))
                    .append("&server_name=").append(Uri.encode(role.getServerName()))
                    .append("&role_name=").append(Uri.encode(role.getRoleName()));
        }
        openUrl(activity, url.toString());
    }

    public void openUrl(final Activity activity, String url) {
        // A page URL that could not be built arrives as null; there is nothing to show then.
        if (TextUtils.isEmpty(url)) {
            Logger.print("WebViewDialogManager - openUrl", "url is empty");
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(Resource.getLayout(activity, "union_dialog_webview"));
        final WebView webView = dialog.findViewById(Resource.getId(activity, "union_web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // File inputs on the page need this override, because the default chrome client opens no
        // chooser.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A chooser that is still pending is answered with null first, since WebView
                // expects each callback to receive a value.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                try {
                    activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    // When no app can pick files, the callback is dropped, and false tells WebView
                    // the chooser was not shown.
                    filePathCallback = null;
                    return false;
                }
                return true;
            }
        });
        // Methods of JsBridge marked @JavascriptInterface become callable from page script as
        // UnionBridge.<name>.
        webView.addJavascriptInterface(new JsBridge(activity), "UnionBridge");
        dialog.findViewById(Resource.getId(activity, "union_web_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The WebView is destroyed on every dismissal, whether by the close button or the back
        // key; each openUrl builds a new dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                webView.destroy();
            }
        });
        webView.loadUrl(url);
        dialog.show();
    }

    /**
     * Hands the files picked for a page's file input back to it; the game forwards its
     * onActivityResult here through the SDK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to the host, and a result with no pending chooser is ignored.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        // parseResult yields null for a cancelled pick, which the page sees as no file chosen.
        // Clearing the field lets the next chooser start fresh.
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }

    class JsBridge {
        private final Activity activity;

        JsBridge(Activity activity) {
            this.activity = activity;
        }

        /**
         * Called on a WebView background thread and passed on there; it does nothing until
         * setJsIDispatcher has been given a dispatcher.
         */
        @JavascriptInterface
        public void jsAskConsume(String jsData) {
            if (jsIDispatcher != null) {
                jsIDispatcher.jsAskConsume(jsData);
            }
        }

        /**
         * Reopens the consent settings from the page.
         */
        @JavascriptInterface
        public void openConsentMode() {
            // Bridge calls do not arrive on the main thread, so the action is posted to the UI
            // thread, where it can show dialogs; its failures are only logged.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (consentModeAction == null) {
                        return;
                    }
                    try {
                        consentModeAction.run();
                    } catch (Throwable e) {
                        Logger.print("WebViewDialogManager - openConsentMode", e.getMessage());
                    }
                }
            });
        }
    }
}
