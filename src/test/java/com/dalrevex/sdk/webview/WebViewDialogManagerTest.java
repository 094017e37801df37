/*
 * Checks the customer-service web dialog. A null page url shows nothing. A stored user plus a role
 * turn the configured cs url into a query with token, user, server and role. The page's bridge
 * object named UnionBridge must forward jsAskConsume to the dispatcher set on the manager.
 */
package com.dalrevex.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewDialogManagerTest {
    private static final Gson GSON = new Gson();

    @Test
    public void customServiceLoadsTheCsUrlAndItsBridgeReachesJsAskConsume() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A page URL that failed to build (pageHelper) opens nothing.
        WebViewDialogManager.getInstance().openUrl(activity, null);
        assertNull(ShadowDialog.getLatestDialog());

        ConfigStorage.getCfg().setCsUrl("http://127.0.0.1:38291/page/cs_url");
        // The persisted user supplies token t1 and user_id u1, the first two parameters of the
        // expected url.
        AuthManager.persistedUnionUser(RuntimeEnvironment.getApplication(), GSON.fromJson("{\"userId\":\"u1\",\"token\":\"t1\"}", UnionUser.class));
        // serverName holds a space so the expected url shows it percent-encoded as %20.
        UnionRole role = GSON.fromJson("{\"serverId\":\"1\",\"serverName\":\"s 1\",\"roleId\":\"r1\",\"roleName\":\"hero\"}", UnionRole.class);
        UnionSDK.getInstance().startCustomService(activity, role);
        WebView webView = ShadowDialog.getLatestDialog().findViewById(Resource.getId(activity, "union_web_view"));
        assertEquals("http://127.0.0.1:38291/page/cs_url?token=t1&user_id=u1&server_id=1&role_id=r1&server_name=s%201&role_name=hero",
                shadowOf(webView).getLastLoadedUrl());

        String[] asked = new String[1];
        WebViewDialogManager.getInstance().setJsIDispatcher(jsData -> asked[0] = jsData);
        Object bridge = shadowOf(webView).getJavascriptInterface("UnionBridge");
        // The bridge's class is not known here, so the method is found by reflection and called by
        // name with a JSON string.
        bridge.getClass().getMethod("jsAskConsume", String.class).invoke(bridge, "{\"skuId\":\"gem.100\"}");
        assertEquals("{\"skuId\":\"gem.100\"}", asked[0]);
    }
}
