/*
 * Drives UnionSDK's push, account, web page, IP, attribution, profile, translation, heartbeat,
 * diagnosis and ad entry points end to end against the test backend from SdkJobSupport. Each test
 * checks both the callback outcomes and the requests the backend recorded. Each test first signs
 * in or initialises, then reads results through Outcome objects. Per the assertions, await() on an
 * Outcome yields a "success ..." or "failure <code> <message>" string, and its data field holds
 * the payload. Timed steps advance the main looper with idleFor instead of waiting. passClickLock
 * sleeps for real between repeated SDK calls, and the count helpers match backend requests by
 * path.
 */
package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalrevex.sdk.appsflyer.UnionAppsFlyer;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.base.plugin.PluginTopOn;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionConfig;
import com.dalrevex.sdk.bean.UnionConstants;
import com.dalrevex.sdk.bean.UnionIpInfo;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionTranslate;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.firebase.services.UnionFirebaseMessagingService;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.HttpDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.storage.NetDiagStorage;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** UnionSDK: push, account services, web pages, heartbeat, net diagnosis, forwarding and ads. */
@RunWith(RobolectricTestRunner.class)
public class UnionSDKServiceJobsTest extends SdkJobSupport {
    /**
     * Role shared by the tests; its serverName "s 1" contains a space, which is why openUrl's
     * expected URL shows it as "s+1".
     */
    private static final UnionRole ROLE = new Gson().fromJson(
            "{\"serverId\":\"1\",\"serverName\":\"s 1\",\"roleId\":\"r1\",\"roleName\":\"hero\"}", UnionRole.class);

    /**
     * After the token upload, whose body must carry the signed-in user id, a FrontActivity is set
     * up after the test activity, so the notification must open that newer activity rather than
     * the first one.
     */
    @Test
    public void cloudMessageTokenIsUploadedAndAPushOpensTheActivityInFront() {
        UnionUser user = signInAsGuest();
        Outcome<None> upload = new Outcome<>();
        UnionSDK.getInstance().uploadCloudMessageToken(activity, upload);
        assertTrue(upload.await().startsWith("success"));
        assertTrue(backend.lastBody("/api/v1/firebase/upload").contains(user.getUserId()));

        // The lifecycle callbacks that initSDK registers track the activity now in front.
        Activity front = Robolectric.buildActivity(FrontActivity.class).setup().get();
        // The title and body extras of this messaging intent are expected back as the
        // notification's title and text.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Gift").putExtra("body", "Come back");
        ServiceController<UnionFirebaseMessagingService> service = Robolectric.buildService(UnionFirebaseMessagingService.class, push);
        // create followed by startCommand delivers the push intent to the service; the
        // notification is then read by id 0 from the service's NotificationManager.
        service.create().startCommand(0, 1);
        Notification notification = shadowOf(service.get().getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Gift", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved content intent must name FrontActivity, showing the push targets whichever
        // activity is in front at that moment.
        assertEquals(front.getClass().getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * With no user the SDK only shows a toast and never asks the backend whether the account can
     * be deleted; after a guest sign-in, pressing the negative button yields "failure -1 cancel"
     * and the access token stays stored.
     */
    @Test
    public void revokeAccountNeedsASignedInUserAndCancelKeepsTheAccount() {
        UnionSDK.getInstance().revokeAccount(activity, new Outcome<>());
        Outcome.idle();
        assertEquals("Sorry, please login again", ShadowToast.getTextOfLatestToast());
        assertFalse(backend.requests().contains("POST /api/v1/canDeleteAccount"));

        signInAsGuest();
        Outcome<None> outcome = new Outcome<>();
        UnionSDK.getInstance().revokeAccount(activity, outcome);
        Outcome.awaitConfirmation().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("failure -1 cancel", outcome.await());
        assertTrue(AuthManager.accessTokenIsExist(activity));
    }

    /**
     * The expected URL keeps the original id=7 and appends token, user id, server, role and
     * open_source parameters in exactly this order, with the space in the server name form-encoded
     * as "+".
     */
    @Test
    public void openUrlAddsTheQuestionnaireParameters() {
        UnionUser user = signInAsGuest();
        UnionSDK.getInstance().openUrl(activity, "https://questionnaire.example/q?id=7", ROLE);
        WebView webView = ShadowDialog.getLatestDialog().findViewById(Resource.getId(activity, "union_web_view"));
        assertEquals("https://questionnaire.example/q?id=7&token=" + user.getSourceToken() + "&user_id=" + user.getUserId()
                + "&server_id=1&role_id=r1&server_name=s+1&role_name=hero&open_source=sdk", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * frozenAccount reports success first; after idling, the given text appears as a toast, a
     * logOut request is recorded and the access token is gone.
     */
    @Test
    public void frozenAccountLogsOutThenShowsTheContent() {
        signInAsGuest();
        Outcome<None> outcome = new Outcome<>();
        UnionSDK.getInstance().frozenAccount(activity, "Account frozen", outcome);
        assertTrue(outcome.await().startsWith("success"));
        Outcome.idle();
        assertEquals("Account frozen", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests().contains("POST /api/v1/logOut"));
        assertFalse(AuthManager.accessTokenIsExist(activity));
    }

    @Test
    public void ipInfoIsFetchedThenCountryInfoComesFromTheCache() {
        initSDK();
        Outcome<UnionIpInfo> ip = new Outcome<>();
        UnionSDK.getInstance().getIpInfo(activity, ip);
        assertTrue(ip.await().startsWith("success"));
        assertFalse(TextUtils.isEmpty(ip.data.ip));
        // The number of ipInfo requests is taken after the first call, so the final assertion
        // proves getCountryInfo with false served the same ip without a new request.
        int asked = count("/api/v1/ipInfo");

        passClickLock();
        Outcome<UnionIpInfo> country = new Outcome<>();
        UnionSDK.getInstance().getCountryInfo(activity, false, country);
        assertTrue(country.await().startsWith("success"));
        assertEquals(ip.data.ip, country.data.ip);
        assertEquals(asked, count("/api/v1/ipInfo"));
    }

    /**
     * With nothing cached the reward fails with code 1003; after the kol_appsflyer entry is
     * written, the reward succeeds, sends the cached network value to /pf/v1/kolReward and empties
     * the stored attribution so it cannot be claimed again.
     */
    @Test
    public void attributionRewardNeedsAKolAttributionAndUsesItUp() {
        signInAsGuest();
        Outcome<None> organic = new Outcome<>();
        UnionSDK.getInstance().attributionReward(activity, ROLE, organic);
        assertTrue(organic.await().startsWith("failure 1003"));

        // What the AppsFlyer conversion listener stores for a KOL install.
        Cache.getInstance().getFileCache(activity).writeString("kol_appsflyer", "{\"network\":\"kol_anna\",\"campaign\":\"\"}");
        Outcome<None> reward = new Outcome<>();
        UnionSDK.getInstance().attributionReward(activity, ROLE, reward);
        assertTrue(reward.await().startsWith("success"));
        assertTrue(backend.lastBody("/pf/v1/kolReward").contains("kol_anna"));
        assertTrue(TextUtils.isEmpty(UnionAppsFlyer.getAttributionString(activity)));
    }

    /**
     * Of the three outcomes given to startProfile, the second receives the bind result and the
     * first the switch result; the role passed in is stored as the current role before any dialog
     * is used.
     */
    @Test
    public void profileBindsAnEmailAccountAndSwitchesToIt() {
        signInAsGuest();
        Outcome<UnionUser> bound = new Outcome<>();
        UnionSDK.getInstance().startProfile(activity, ROLE, new Outcome<>(), bound, new Outcome<>());
        assertEquals("r1", AuthManager.currentUnionRole(activity).getRoleId());
        click(ShadowDialog.getLatestDialog(), "union_profile_bind");
        Dialog bind = ShadowDialog.getLatestDialog();
        text(bind, "union_bind_user", "p2@mail.com");
        click(bind, "union_bind_send_code");
        // Sending the code goes through the backend, so the test waits until a code exists for
        // this address before typing it.
        Outcome.await(() -> backend.emailCode("p2@mail.com") != null);
        text(bind, "union_bind_password", "secret2");
        text(bind, "union_bind_code", backend.emailCode("p2@mail.com"));
        click(bind, "union_bind_submit");
        assertTrue(bound.await().startsWith("success"));

        // startProfile was called less than a second ago, and the click locker would otherwise
        // drop this second call.
        passClickLock();
        Outcome<UnionUser> switched = new Outcome<>();
        UnionSDK.getInstance().startProfile(activity, ROLE, switched, new Outcome<>(), new Outcome<>());
        click(ShadowDialog.getLatestDialog(), "union_profile_switch");
        Dialog login = ShadowDialog.getLatestDialog();
        text(login, "union_login_user", "p2@mail.com");
        text(login, "union_login_password", "secret2");
        click(login, "union_login_submit");
        assertTrue(switched.await().startsWith("success"));
        // Logging in with the bound email must land on the same user id the bind returned, and the
        // SDK then reports GID as the latest login type.
        assertEquals(bound.data.getUserId(), switched.data.getUserId());
        assertEquals(UnionConstants.LOGIN_TYPE_GID, UnionSDK.getInstance().getSdkInfo(activity, "latest_login_type"));
    }

    @Test
    public void translateInfoAnswersTheTranslatedText() {
        initSDK();
        Outcome<UnionTranslate> outcome = new Outcome<>();
        UnionSDK.getInstance().getTranslateInfo(activity, "de", "hello", outcome);
        assertTrue(outcome.await().startsWith("success"));
        // "[de] hello" is what the test backend answers for target language de and text hello.
        assertEquals("[de] hello", outcome.data.translatedText);
    }

    /**
     * One heartbeat goes out right after sign-in carrying the user id and a second after one
     * minute of looper time; once closed, three more minutes add nothing, so the count stays at 2.
     */
    @Test
    public void heartbeatRunsEveryMinuteAfterLoginUntilClosed() {
        // LogManager lives for the whole process: clear a heartbeat an earlier sign-in left marked running.
        UnionSDK.getInstance().closeHBLogs(activity);
        UnionUser user = signInAsGuest();
        awaitCount("/sdkhblog/v1/", 1);
        assertTrue(backend.lastBody("/sdkhblog/v1/").contains(user.getUserId()));
        // idleFor moves the main looper clock forward, firing the next scheduled beat without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        awaitCount("/sdkhblog/v1/", 2);

        UnionSDK.getInstance().closeHBLogs(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // Repeated idle rounds give any stray beat a chance to reach the backend before the count
        // is checked.
        for (int i = 0; i < 20; i++) {
            Outcome.idle();
        }
        assertEquals(2, count("/sdkhblog/v1/"));
    }

    /**
     * initSDK must store a new config; one second of looper time later the diagnosis probes the
     * backend, saving an HTTP result with code 200, and after a default login the first heartbeat
     * body must carry that httpCode.
     */
    @Test
    public void netDiagnosisProbesTheBackendOneSecondAfterInitAndReachesTheHeartbeat() {
        // LogManager lives for the whole process: clear a heartbeat an earlier sign-in left marked running.
        UnionSDK.getInstance().closeHBLogs(activity);
        UnionConfig before = ConfigStorage.getCfg();
        initSDK();
        // Compared by identity, because what matters is that a new config object was stored.
        Outcome.await(() -> ConfigStorage.getCfg() != before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Outcome.await(() -> String.valueOf(NetDiagStorage.getInstance(activity).getNetDiagResult("HTTP_DIAG_RESULT_KEY", HttpDiagResult.class))
                .contains("\"httpCode\":200"));
        assertTrue(backend.requests().contains("GET /netdiag/config"));

        Outcome<UnionUser> login = new Outcome<>();
        UnionSDK.getInstance().defaultLogin(activity, login);
        // Only the first word is compared, so the success message may vary.
        assertEquals("success", login.await().split(" ")[0]);
        awaitCount("/sdkhblog/v1/", 1);
        // The heartbeat body doubles as the assertion message so a failure shows what was sent.
        assertTrue(backend.lastBody("/sdkhblog/v1/"), backend.lastBody("/sdkhblog/v1/").contains("httpCode"));
    }

    @Test
    public void topOnAdsReachTheAdModule() {
        // Callbacks are null; the ad module's log lines under tag UnionTopOn prove both calls
        // arrived, load before show.
        PluginTopOn.getInstance().loadAd(activity, "unit-1", ROLE, null);
        PluginTopOn.getInstance().showAd(activity, "unit-1", ROLE, null);
        List<String> calls = ShadowLog.getLogsForTag("UnionTopOn").stream().map(log -> log.msg).collect(Collectors.toList());
        assertEquals(Arrays.asList("loadAd unit-1", "showAd unit-1"), calls);
    }

    /** Calls of one method within 800 ms of each other are dropped by UnionSDK's click locker. */
    private static void passClickLock() {
        try {
            // Slightly longer than the 800 ms window, so the next call to the same SDK method
            // counts as a new click.
            Thread.sleep(850);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up can still see it; the test then
            // continues.
            Thread.currentThread().interrupt();
        }
    }

    private int count(String path) {
        // Requests are recorded as "METHOD path", so matching on a space plus the path counts any
        // method, e.g. "GET /netdiag/config" for "/netdiag/config".
        return (int) backend.requests().stream().filter(request -> request.endsWith(" " + path)).count();
    }

    private void awaitCount(String path, int count) {
        // Waits for at least count requests, then asserts exactly count, so an extra request also
        // fails the test.
        Outcome.await(() -> count(path) >= count);
        assertEquals(count, count(path));
    }

    /** Another activity class, to tell which one a notification opens. */
    public static class FrontActivity extends Activity {
    }
}
