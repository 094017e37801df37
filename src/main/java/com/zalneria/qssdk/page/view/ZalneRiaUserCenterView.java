/*
 * Shows a user center web page inside a ContainerActivity, laid out around the screen notch. The
 * page URL is built from the stored user info, the SDK config and the device id. The constructor
 * waits for NotchUtils' callback, and only then does setContentView build the real layout, wire up
 * the WebView and its bridge, and load the page. Script in the page calls back through the object
 * registered as "android": logout, close, cancelAuthorization and startCallPhone either finish the
 * activity or show a dialog. startCallPhone stores phoneNumber, which onRequestPermissionsResult
 * reads when request code 39 comes back granted.
 */
package com.zalneria.qssdk.page.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zalneria.android.framework.ToastUtils;
import com.zalneria.android.framework.common.util.LogUtils;
import com.zalneria.android.framework.common.util.NotchUtils;
import com.zalneria.android.framework.common.util.ResourceIdUtil;
import com.zalneria.qssdk.http.BaseParamsBuilder;
import com.zalneria.qssdk.manager.ModuleManager;
import com.zalneria.qssdk.manager.config.ConfigHandler;
import com.zalneria.qssdk.page.activity.ContainerActivity;
import com.zalneria.qssdk.page.interfaces.IContainerView;
import com.zalneria.qssdk.page.utils.QSUserInfoUtils;
import com.zalneria.qssdk.utils.QSDeviceUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:用户中心
 */
public class ZalneRiaUserCenterView implements IContainerView {
    private ContainerActivity mActivity;
    private WebView qs_user_center_webView;
    private String[] permissions = {Manifest.permission.CALL_PHONE};
    /**
     * Set by startCallPhone from the page's JSON and read in onRequestPermissionsResult to build
     * the tel: URI; it stays null until the page has sent a number.
     */
    private String phoneNumber;
    /**
     * Rebuilt on every setContentView call; inside the anonymous WebViewClient, the parameter
     * named url hides this field.
     */
    private String url;

    /**
     * Returns true and does nothing else; the back key is handled in onKeyDown, which finishes the
     * activity.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Inflates the layout once, then lets NotchUtils report whether the screen has a notch. The
     * callback picks the mode, and setContentView inflates the same layout again and wires up the
     * WebView.
     */
    public ZalneRiaUserCenterView(ContainerActivity activity, Bundle bundle) {
        mActivity = activity;
        mActivity.setContentView(ResourceIdUtil.getLayout("qs_user_center_view"));
        NotchUtils.initNotch(activity);
        NotchUtils.isNotch(new NotchUtils.NotchCallback() {
            @Override
            public void isNotch(boolean showNotch) {
                // Only a notched screen in portrait gets true. A notched screen in landscape and a
                // screen with no notch both pass false, which gives a spacer height of 0.
                if (showNotch && NotchUtils.isPortrait(mActivity)) {
                    setContentView(true);
                } else {
                    setContentView(false);
                }
            }
        });
    }

    /**
     * Builds the URL, re-inflates the layout, sizes the top spacer and the side padding,
     * configures the WebView and loads the URL last. The isPortrait flag both sizes the spacer and
     * reaches the page inside the extend parameter.
     */
    private void setContentView(boolean isPortrait) {
        String md5Token = QSUserInfoUtils.getUserInfo().getToken();
        String qsSdkPackageId = ConfigHandler.getInstance().getQsConfigParamsBean().getQsSdkPackageId();
        String promoteId = ConfigHandler.getInstance().getQsConfigParamsBean().getPromoteId();
        String snsId = QSUserInfoUtils.getUserInfo().getUser_id();
        String deviceId = QSDeviceUtils.getDeviceId(mActivity);
        // The extend parameter carries this JSON, for example {"isPortrait":true}; if put throws,
        // the catch only prints the trace and the URL is still built.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isPortrait", isPortrait);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuffer sb = new StringBuffer();
        // Values are appended as they are, with no encoding step, giving for example
        // base/?packageId=P&promoteId=R&deviceId=D&user_id=U&token=T&extend={"isPortrait":false}.
        url = sb.append(BaseParamsBuilder.SERVER_MAP.get("qs_url_usercenter"))
                .append("/?")
                .append("packageId=")
                .append(qsSdkPackageId)
                .append("&")
                .append("promoteId=")
                .append(promoteId)
                .append("&")
                .append("deviceId=")
                .append(deviceId)
                .append("&")
                .append("user_id=")
                .append(snsId)
                .append("&")
                .append("token=")
                .append(md5Token)
                .append("&")
                .append("extend=")
                .append(jsonObject.toString())
                .toString();

        // Inflating again replaces the view tree set in the constructor, so the findViewById
        // lookups below return the fresh views.
        mActivity.setContentView(ResourceIdUtil.getLayout("qs_user_center_view"));
        //设置刘海屏高度
        View topView = mActivity.findViewById(ResourceIdUtil.getId("qs_top_view"));
        // In notched portrait mode the spacer takes the status-bar height, which pushes the
        // content below the cutout; otherwise its height is 0.
        int notchHeight = 0;
        if (isPortrait) {
            notchHeight = NotchUtils.getStatusBarHeight();
        } else {
            notchHeight = 0;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, notchHeight);
        topView.setLayoutParams(layoutParams);

        // Both sides get the same padding: mLeft if it is positive, else mRight. For example,
        // mLeft=0 and mRight=80 put 80 on the left and on the right.
        int mLeft = ConfigHandler.getInstance().getmLeft();
        int mRight = ConfigHandler.getInstance().getmRight();
        int padding = 0;
        if (mLeft > 0) {
            padding = mLeft;
        } else {
            padding = mRight;
        }
        int paddingTop = 0;
        int paddingBottom = 0;
        LinearLayout vBody = mActivity.findViewById(ResourceIdUtil.getId("qs_user_center_ll"));
        vBody.setPadding(padding, paddingTop, padding, paddingBottom);

        qs_user_center_webView = mActivity.findViewById(ResourceIdUtil.getId("qs_user_center_webview"));
        qs_user_center_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d("setWebViewClient shouldOverrideUrlLoading == url : " + url);
                if (url.startsWith("mqqwpa:") || url.startsWith("mqq:") || url.startsWith("mqqapi:")) {
                    if (checkAppInstalled(mActivity, "mqq://")) {
                        LogUtils.d("QQ installed");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        mActivity.startActivity(intent);
                        return true;
                    } else {
                        LogUtils.d("QQ not installed");
                        ToastUtils.showToast("请先安装QQ客户端!");
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        qs_user_center_webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                LogUtils.d("setWebChromeClient onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }

            // No custom fullscreen view is attached; showing and hiding are only logged.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                LogUtils.d("setWebChromeClient onShowCustomView");
            }

            @Override
            public void onHideCustomView() {
                LogUtils.d("setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogUtils.d("setWebChromeClient onJsAlert");
                // The default implementation returns false, which leaves the alert to the
                // WebView's built-in dialog.
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // JavaScript and DOM storage are enabled because the page drives the bridge methods below.
        // The cache, database and geolocation folders come from getDir with mode 0, which is
        // MODE_PRIVATE.
        WebSettings setting = qs_user_center_webView.getSettings();
        //支持javascript
        setting.setJavaScriptEnabled(true);
        //是否允许脚本自动打开窗口
        setting.setJavaScriptCanOpenWindowsAutomatically(true);

        setting.setAllowFileAccess(false); // 设置不允许访问文件数据
        setting.setSupportZoom(true); // support zoom
        setting.setBuiltInZoomControls(true);
        setting.setUseWideViewPort(true);
        setting.setSupportMultipleWindows(false);
        setting.setAppCacheEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setGeolocationEnabled(true);
        setting.setAppCacheMaxSize(Long.MAX_VALUE);
        setting.setAppCachePath(mActivity.getDir("appcache", 0).getPath());
        setting.setDatabasePath(mActivity.getDir("databases", 0).getPath());
        setting.setGeolocationDatabasePath(mActivity.getDir("geolocation", 0).getPath());
        setting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Mixed content mode only exists from API 21 on; compatibility mode lets an https page
        // load some http resources.
        if (Build.VERSION.SDK_INT >= 21) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Exposes this object to page script as window.android, limited to the methods marked
        // @JavascriptInterface. It is registered before loadUrl so that the first page load
        // already sees it.
        qs_user_center_webView.addJavascriptInterface(this, "android");
        qs_user_center_webView.loadUrl(url);
    }

    /**
     * Asks PackageManager whether any activity resolves an ACTION_VIEW intent for the URI, without
     * starting that activity.
     */
    private boolean checkAppInstalled(Context context, String uri) {
        Uri qqUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, qqUri);
        //是否有应用可以接收以上url
        return intent.resolveActivity(context.getPackageManager()) != null;
    }


    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
    }

    /**
     * 退出游戏当前账号
     */
    @JavascriptInterface
    public void logout(String data) {
        // Removes the local user info first, then calls the platform module's logout with type 1,
        // then closes the page.
        LogUtils.d("logout");
        QSUserInfoUtils.removeUserinfo();
        ModuleManager.getInstance().getPlatformInstance().logout(1);
        mActivity.finish();
    }

    /**
     * 关闭用户中心
     */
    @JavascriptInterface
    public void close(String data) {
        mActivity.finish();
    }

    /**
     * 隐私软件权限取消授权的回调
     */
    @JavascriptInterface
    public void cancelAuthorization(String data) {
        // commit() writes privacy_ok=false synchronously, so the flag is stored before the process
        // is killed 500 ms later. finish runs first, so the activity starts closing during that
        // delay.
        LogUtils.d("startSwitchUser = " + data);
        SharedPreferences settings = mActivity.getSharedPreferences("jh_privacy", 0);
        settings.edit().putBoolean("privacy_ok", false).commit();
        mActivity.finish();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }, 500);
    }

    /**
     * 拨打客服电话呼出
     */
    @JavascriptInterface
    public void startCallPhone(String data) {
        // Expects JSON such as {"phone":"..."}. A missing key gives an empty string from
        // optString, and malformed input only prints the JSONException, so no dialog appears.
        LogUtils.d("startCallPhone = " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            phoneNumber = jsonObject.optString("phone");
            final AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                    .setMessage("即将拨打客服电话:" + jsonObject.optString("phone"))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).create();//创建对话框
            // FLAG_NOT_FOCUSABLE keeps the dialog window from taking input focus, and the decor
            // view flag hides the navigation bar before show is called.
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
            alertDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(

                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            //hide the navigation and status bars again whenever they reappear
                            int flags = Build.VERSION.SDK_INT >= 19 ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                            alertDialog.getWindow().getDecorView().setSystemUiVisibility(flags);
                        }
                    }
            );
            alertDialog.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and returns false; every other key returns true.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //关闭user center
            mActivity.finish();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 39 is handled. Every entry in grantResults must be granted, and an
        // empty array leaves isPermission true.
        if (requestCode == 39) {
            //申请拨打电话权限以后拨号
            boolean isPermission = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isPermission = false;
                    break;
                }
            }
            if (isPermission) {
                //表示用户授权了该权限
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                // phoneNumber holds the value from the most recent startCallPhone call;
                // ACTION_CALL dials it directly instead of opening the dialer.
                intent.setData(Uri.parse("tel:" + phoneNumber));
                mActivity.startActivity(intent);
            } else {
                //表示该权限用户拒绝了
                //提示用户权限被拒绝
                ToastUtils.showToast(ResourceIdUtil.getStringInfo("qs_warning_permission_call_phone"));
            }
        }
    }

    @Override
    public void onDestory() {
    }
}
