/*
 * Runs UnionSDK's account calls end to end against SdkBackend, starting from the SdkJobSupport
 * setup: a running backend, no signed-in user and a started activity. Each test passes an Outcome
 * as the callback, waits on it while the main looper runs, and checks the answer's first words. It
 * then checks the request lines SdkBackend recorded, such as "POST /api/v1/logOut". Several tests
 * read the file cache key "latest_login_type" to learn which sign-in route ran. Tests that change
 * MetaData set it back in a finally block, so the reset happens even when an assertion fails.
 */
package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.MetaData;
import com.dalrevex.sdk.event.LogManager;
import com.dalrevex.sdk.ucenter.widget.UnionUpdateAppDialog;
import com.dalrevex.sdk.view.dialog.ConsentModeDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** UnionSDK: initSDK, the sign-ins, logout, bindings and passwords, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UnionSDKAccountJobsTest extends SdkJobSupport {
    @Test
    public void initSDKLoadsTheConfigLogsTheInstallAndOffersTheUpdate() {
        // Makes SdkBackend report "99" as the latest version, which the test expects initSDK to
        // follow with a UnionUpdateAppDialog. The second argument is passed as it stands.
        backend.setLatestVersion("99", 1);
        assertEquals("success", initSDK().split(" ")[0]);
        // initSDK answers before the update dialog appears and before the install event is logged,
        // so both are awaited instead of checked at once.
        Outcome.await(() -> ShadowDialog.getLatestDialog() instanceof UnionUpdateAppDialog);
        Outcome.await(() -> Cache.getInstance().getFileCache(activity).readBoolean(LogManager.EventKey.INSTALL));
        assertTrue(backend.requests().contains("GET /api/v1/config"));
    }

    @Test
    public void initSDKAgainForwardsTheLifecycleThroughOneListener() {
        assertEquals("success", initSDK().split(" ")[0]);
        // Reads Application's private list of lifecycle callbacks. Its size after the first
        // initSDK is the baseline, and an equal size after the second call shows that the repeat
        // registered no extra listener.
        List<?> listeners = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        int registered = listeners.size();
        assertEquals("success", initSDK().split(" ")[0]);
        assertEquals(registered, listeners.size());
    }

    @Test
    public void initSDKInTheEuAsksForConsent() {
        // With UNION_EU_TYPE "1", initSDK calls verifyEUAddress and shows ConsentModeDialog. The
        // default "0" is restored in finally.
        MetaData.getInstance(activity).setValue("UNION_EU_TYPE", "1");
        try {
            assertEquals("success", initSDK().split(" ")[0]);
            Outcome.await(() -> ShadowDialog.getLatestDialog() instanceof ConsentModeDialog);
            Dialog consent = ShadowDialog.getLatestDialog();
            assertTrue(consent.isShowing());
            assertTrue(backend.requests().contains("GET /pf/v1/privacy/verifyEUAddress"));
            consent.dismiss();
        } finally {
            MetaData.getInstance(activity).setValue("UNION_EU_TYPE", "0");
        }
    }

    @Test
    public void signInOfANewDeviceGoesThroughPlayGamesThenRefreshesTheToken() throws Exception {
        assertEquals("success", initSDK().split(" ")[0]);
        Outcome<UnionUser> login = new Outcome<>();
        // On a device with no earlier sign-in, signIn takes the Play Games route, which the cache
        // records as "pgs".
        UnionSDK.getInstance().signIn(activity, login);
        assertEquals("success", login.await().split(" ")[0]);
        assertEquals("pgs", latestLoginType());

        // Pause between the two sign-ins. The other tests that sign in more than once also pause
        // 850 ms.
        Thread.sleep(850);
        Outcome<UnionUser> again = new Outcome<>();
        UnionSDK.getInstance().signIn(activity, again);
        assertEquals("success", again.await().split(" ")[0]);
        assertEquals(login.data.getUserId(), again.data.getUserId());
        // Exactly one third/login request: the second signIn keeps the same user id and only calls
        // tokenRefresh. A count of 2 would mean it went through Play Games again.
        assertEquals(1, backend.requests().stream().filter("POST /api/v1/third/login"::equals).count());
        assertTrue(backend.requests().contains("POST /api/v1/tokenRefresh"));
    }

    @Test
    public void signInOfAKnownDeviceIsRefusedBeforeInit() {
        // The guest's device is known, so signIn leaves the Play Games route for SDKBase's, which checks init.
        signInAsGuest();
        // A failed initSDK leaves the SDK uninitialised again.
        Outcome<JsonObject> init = new Outcome<>();
        // A null Application makes initSDK fail with code -1.
        UnionSDK.getInstance().initSDK(null, activity, init);
        // prefix keeps only the status and the code, so the wording of the message is not
        // compared.
        assertEquals("failure -1", prefix(init.await()));
        Outcome<UnionUser> early = new Outcome<>();
        UnionSDK.getInstance().signIn(activity, early);
        assertEquals("failure -1", prefix(early.await()));
    }

    @Test
    public void signInWithThirdSignsInEachSupportedTypeAndRefusesOthers() throws Exception {
        assertEquals("success", initSDK().split(" ")[0]);
        // Signs in with each type in turn. Only google needs the account-picker result fed back
        // before it can answer.
        for (String type : new String[]{"facebook", "google", "vk", "pgs"}) {
            Outcome<UnionUser> login = new Outcome<>();
            UnionSDK.getInstance().signInWithThird(activity, type, login);
            if (type.equals("google")) {
                // Takes the activity the google route started for a result, and hands back
                // RESULT_OK with that request code and intent, so the SDK sees the account choice
                // as accepted.
                ShadowActivity.IntentForResult account = shadowOf(activity).getNextStartedActivityForResult();
                UnionSDK.getInstance().onActivityResult(activity, account.requestCode, Activity.RESULT_OK, account.intent);
            }
            // The type is the assertion message, so a failure names the type that broke.
            assertEquals(type, "success", login.await().split(" ")[0]);
            assertEquals(type, latestLoginType());
            Thread.sleep(850);
        }
        // Across the four types, two requests went to socialiteLogin and two went to third/login.
        assertEquals(2, backend.requests().stream().filter("POST /api/v1/socialiteLogin"::equals).count());
        assertEquals(2, backend.requests().stream().filter("POST /api/v1/third/login"::equals).count());

        // The refusal is checked through the toast it shows. One idle runs what was posted to the
        // looper before the toast is read.
        UnionSDK.getInstance().signInWithThird(activity, "twitter", new Outcome<>());
        Outcome.idle();
        assertEquals("twitter Login is not support yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInWithGIDSignsInThroughTheAccountScreen() {
        initSDK();
        // addAccount returns the user id that the sign-in below must give back.
        String userId = backend.addAccount("gid@mail.com", "secret1");
        Outcome<UnionUser> login = new Outcome<>();
        // signInWithGID shows an account screen. The test fills its user and password fields and
        // clicks submit by resource id, as a player would.
        UnionSDK.getInstance().signInWithGID(activity, login);
        Dialog screen = ShadowDialog.getLatestDialog();
        text(screen, "union_login_user", "gid@mail.com");
        text(screen, "union_login_password", "secret1");
        click(screen, "union_login_submit");
        assertEquals("success", login.await().split(" ")[0]);
        assertEquals(userId, login.data.getUserId());
        assertEquals("gid", latestLoginType());
    }

    @Test
    public void signInWithAccountSignsInTheAccount() {
        initSDK();
        String userId = backend.addAccount("acc@mail.com", "secret1");
        Outcome<UnionUser> login = new Outcome<>();
        // Credentials are passed directly, so no screen is involved.
        UnionSDK.getInstance().signInWithAccount(activity, "acc@mail.com", "secret1", login);
        assertEquals("success", login.await().split(" ")[0]);
        assertEquals(userId, login.data.getUserId());
        assertEquals("account", latestLoginType());
    }

    @Test
    public void logoutEndsTheSession() {
        signInAsGuest();
        Outcome<None> logout = new Outcome<>();
        UnionSDK.getInstance().logout(activity, logout);
        assertEquals("success", logout.await().split(" ")[0]);
        assertTrue(backend.requests().contains("POST /api/v1/logOut"));
        // Logout must also remove the local access token, not only end the server session.
        assertFalse(AuthManager.accessTokenIsExist(activity));
    }

    @Test
    public void guestBindsAnEmailAccountWithItsCodeAndAThirdAccount() {
        String userId = signInAsGuest().getUserId();
        Outcome<None> code = new Outcome<>();
        // sendGuardCode makes SdkBackend issue a code for the address, and backend.emailCode reads
        // that code back for the bind.
        UnionSDK.getInstance().sendGuardCode(activity, "bind@mail.com", code);
        assertEquals("success", code.await().split(" ")[0]);

        Outcome<UnionUser> account = new Outcome<>();
        UnionSDK.getInstance().bindWithAccount(activity, "bind@mail.com", "secret1", backend.emailCode("bind@mail.com"), account);
        assertEquals("success", account.await().split(" ")[0]);
        // Binding keeps the guest's user id instead of creating a new user.
        assertEquals(userId, account.data.getUserId());

        Outcome<UnionUser> facebook = new Outcome<>();
        UnionSDK.getInstance().bindWithThird(activity, "facebook", facebook);
        assertEquals("success", facebook.await().split(" ")[0]);
        assertEquals(userId, facebook.data.getUserId());
        // Two binding requests: one for the email account and one for facebook.
        assertEquals(2, backend.requests().stream().filter("POST /api/v1/binding"::equals).count());
    }

    @Test
    public void passwordIsResetByEmailCodeAndChangedUnlessUnchanged() {
        initSDK();
        backend.addAccount("pw@mail.com", "secret1");
        Outcome<None> code = new Outcome<>();
        UnionSDK.getInstance().sendGuardCode(activity, "pw@mail.com", code);
        assertEquals("success", code.await().split(" ")[0]);
        Outcome<None> reset = new Outcome<>();
        // The reset uses the code just sent, and makes "secret2" the password the next sign-in
        // must use.
        UnionSDK.getInstance().forgotPassword(activity, "pw@mail.com", "secret2", backend.emailCode("pw@mail.com"), reset);
        assertEquals("success", reset.await().split(" ")[0]);

        Outcome<UnionUser> login = new Outcome<>();
        UnionSDK.getInstance().signInWithAccount(activity, "pw@mail.com", "secret2", login);
        assertEquals("success", login.await().split(" ")[0]);
        Outcome<None> change = new Outcome<>();
        UnionSDK.getInstance().changePassword(activity, "secret2", "secret3", change);
        assertEquals("success", change.await().split(" ")[0]);

        Outcome<None> same = new Outcome<>();
        // Same old and new password. It answers "success Successfully", but the count below shows
        // only one changePassword request, so this call never reached the backend.
        UnionSDK.getInstance().changePassword(activity, "secret3", "secret3", same);
        assertEquals("success Successfully", same.await());
        assertEquals(1, backend.requests().stream().filter("POST /api/v1/changePassword"::equals).count());
    }

    private String latestLoginType() {
        // The route recorded by the latest successful sign-in, such as "pgs", "gid" or "account".
        return Cache.getInstance().getFileCache(activity).readString("latest_login_type");
    }

    /** "failure <code>" of an Outcome answer. */
    private static String prefix(String answer) {
        // Example: "failure -1 some text" gives "failure -1". An answer of a single word throws at
        // words[1] and fails the test.
        String[] words = answer.split(" ");
        return words[0] + " " + words[1];
    }
}
