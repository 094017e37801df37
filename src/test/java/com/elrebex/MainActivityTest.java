/*
 * Starts MainActivity under Robolectric against a backend started from the game resource folder,
 * then checks what follows. That covers the game url in the WebView, module init, login,
 * third-party sign-in and binding, role reports, logout, the cache interceptor and the user-centre
 * page. The launcher reports through logs tagged MainActivity, and awaitReport polls them for a
 * prefix. Lines such as "module result: type N, code C" tell which module call finished and how.
 * Each test starts and stops its own backend.
 */
package com.elrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dalrevex.sdk.Outcome;
import com.dalrevex.sdk.SdkJobSupport;
import com.dalrevex.sdk.backend.SdkBackend;
import com.elrebex.utils.H5GamesUtils;
import com.zalneria.qssdk.base.QSBaseModule;
import com.zalneria.qssdk.manager.ModuleManager;
import com.zalneria.qssdk.page.activity.ContainerActivity;
import com.zalneria.qssdk.page.utils.QSUserInfoUtils;
import com.zalneria.qssdk.page.view.ZalneRiaUserCenterView;
import com.zalneria.qssdk.platform.bean.QsAccountInfo;
import com.zalneria.qssdk.platform.bean.QsReportUserGameData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * The program as the launcher starts it: game config, WebView, and the QS channel module through the QS host stand-in,
 * against the SDK backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SdkBackend backend;
    private MainActivity activity;

    @Before
    public void startProgram() throws Exception {
        // The backend is started before the activity because setup() alone runs the launcher's
        // start-up, and the tests expect init and login reports from it without further calls.
        backend = SdkJobSupport.startBackend(new File("src/test/resources/game"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Waits until the launcher logs a line starting with the prefix; returns the rest of it. */
    private static String awaitReport(String prefix) {
        final String[] rest = new String[1];
        // Outcome.await is handed a condition that it keeps trying. Each try rescans every
        // MainActivity log line, so a line logged before the call is found too, which is why
        // callers clear the log when they need a newer report.
        Outcome.await(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
                if (item.msg.startsWith(prefix)) {
                    rest[0] = item.msg.substring(prefix.length());
                    return true;
                }
            }
            return false;
        });
        return rest[0];
    }

    private WebView gameView() {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startReadsTheConfigLoadsTheGameAndInitsTheModule() throws Exception {
        assertEquals("http://127.0.0.1:38291/game/?channel=qs&game_id=10001", shadowOf(gameView()).getLastLoadedUrl());
        awaitReport("module result: type 1, code 0, init success");
    }

    @Test
    public void registeredCacheEntryIsDownloadedThenServedFromStorage() throws Exception {
        WebView webView = gameView();
        ((MainActivity.GameBridge) shadowOf(webView).getJavascriptInterface("h5game")).putCache("k1", "game.js");
        WebResourceRequest request = request("http://127.0.0.1:38291/game/res/assets/cache/k1");

        // For a key not yet cached, the first request gets null, so the WebView loads it itself
        // while the file is fetched into storage under STORAGE_PATH plus cache/k1. The second
        // request is served from that file, and the backend log shows the download went to
        // RESOURCE_PATH plus game.js.
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request));
        File stored = new File(activity.getFilesDir(), H5GamesUtils.STORAGE_PATH + "/cache/k1");
        Outcome.await(stored::exists);
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request);
        assertTrue(new String(response.getData().readAllBytes(), StandardCharsets.UTF_8).contains("var game"));
        assertTrue(backend.requests().contains("GET /game/res/assets/game.js"));
    }

    @Test
    public void loginReportsTheAccountTheChannelCheckConfirmed() throws Exception {
        String userId = awaitReport("login account: ");
        QsAccountInfo account = QSUserInfoUtils.getUserInfo();
        assertEquals(userId, account.getUser_id());
        // The token the module holds must be the one sent in the body of the channel login check.
        assertTrue(backend.lastBody("/qs/v1/channelLoginCheck").contains(account.getToken()));
    }

    @Test
    public void loginThatCannotReachTheBackendReportsALoginFailure() throws Exception {
        awaitReport("login account: ");
        // Stopping the backend and clearing the log means the next report can only come from this
        // second login, which must end with code -1.
        backend.stop();
        ShadowLog.clear();
        ModuleManager.getInstance().getPlatformInstance().login();
        awaitReport("module result: type 2, code -1");
    }

    @Test
    public void callFunSignsInWithAThirdAccountAndBindsOne() throws Exception {
        String guestId = awaitReport("login account: ");
        ShadowLog.clear();
        QSBaseModule module = ModuleManager.getInstance().getPlatformInstance();

        // callFun 1 with a type signs in with a third-party account, which must give a user id
        // different from the guest's.
        module.callFun(1, Collections.<String, Object>singletonMap("type", "facebook"));
        String thirdId = awaitReport("login account: ");
        assertNotEquals(guestId, thirdId);
        assertTrue(backend.requests().contains("POST /api/v1/socialiteLogin"));

        // Google Sign-In answers through the launcher's onActivityResult.
        module.callFun(0, Collections.<String, Object>singletonMap("type", "google"));
        // Robolectric never runs the sign-in screen, so its own intent is returned as the result
        // data with RESULT_OK. The binding request sent afterwards must then mention google.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, signIn);
        Outcome.await(() -> backend.lastBody("/api/v1/binding") != null && backend.lastBody("/api/v1/binding").contains("google"));
    }

    @Test
    public void roleReportReachesTheBackendAndLogoutRevokesTheAccount() throws Exception {
        String userId = awaitReport("login account: ");
        QSBaseModule module = ModuleManager.getInstance().getPlatformInstance();

        module.doReportRoleInfo(new QsReportUserGameData("s1", "Server 1", "r1", "Hero", "12"));
        // The role report reaches the backend asynchronously, so the check polls the user's stored
        // role until it contains the role name.
        Outcome.await(() -> backend.roleOf(userId) != null && backend.roleOf(userId).contains("Hero"));

        module.logout(1);
        // The revoke confirmation, after the loading dialog of its check.
        Outcome.awaitConfirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitReport("module result: type 3, code 0");
    }

    @Test
    public void userCentrePageLoadsItsUrlAndClosesFromJs() throws Exception {
        awaitReport("login account: ");
        QsAccountInfo account = QSUserInfoUtils.getUserInfo();
        // Building ContainerActivity must load the user centre. Its url starts with the package,
        // promote and device ids and ends with the signed-in user, the token and an extend JSON
        // with isPortrait false.
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        WebView webView = page.findViewById(page.getResources().getIdentifier("qs_user_center_webview", "id", page.getPackageName()));

        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:38291/page/usercenter/?packageId=1&promoteId=0&deviceId="));
        assertTrue(url, url.endsWith("&user_id=" + account.getUser_id() + "&token=" + account.getToken() + "&extend={\"isPortrait\":false}"));
        ((ZalneRiaUserCenterView) shadowOf(webView).getJavascriptInterface("android")).close("");
        assertTrue(page.isFinishing());
    }

    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }
}
