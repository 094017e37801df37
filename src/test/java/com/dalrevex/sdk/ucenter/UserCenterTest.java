package com.dalrevex.sdk.ucenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.backend.SdkBackend;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.UnionReqBody;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private SdkBackend backend;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = SdkBackend.start(SdkBackend.portFromRes(new File(".")), null);
        UnionHttpApi.init(app);
        AuthManager.logout(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void loginRefusesAnEmptyFieldThenSignsInAndOffersTheAccount() {
        String userId = backend.addAccount("p1@mail.com", "secret1");
        Outcome<UnionUser> outcome = new Outcome<>();
        UserCenter.launchLoginUserCenterUI(activity, outcome);
        Dialog login = ShadowDialog.getLatestDialog();
        text(login, "union_login_user", "p1@mail.com");
        click(login, "union_login_submit");
        idle();
        assertEquals(Resource.getStringValue(app, "union_uc_empty_field"), ShadowToast.getTextOfLatestToast());
        assertFalse(backend.requests().contains("POST /api/v1/login"));

        text(login, "union_login_password", "secret1");
        click(login, "union_login_submit");
        assertEquals("success", outcome.await());
        assertEquals(userId, outcome.data.getUserId());
        assertFalse(login.isShowing());

        UserCenter.launchLoginUserCenterUI(activity, new Outcome<>());
        ListView accounts = ShadowDialog.getLatestDialog().findViewById(Resource.getId(app, "union_login_accounts"));
        assertEquals("p1@mail.com", accounts.getAdapter().getItem(0));
    }

    @Test
    public void profileShowsUserAndRoleAndLogsOut() {
        String userId = signInAsVisitor();
        UnionRole role = new UnionRole();
        role.setServerName("s1");
        role.setRoleName("hero");
        AuthManager.setUserCenterRole(role);
        Outcome<None> logout = new Outcome<>();
        UserCenter.launchProfileUserCenterUI(activity, new Outcome<>(), new Outcome<>(), logout);
        Dialog profile = ShadowDialog.getLatestDialog();
        assertTrue(textOf(profile, "union_profile_user").contains(userId));
        assertTrue(textOf(profile, "union_profile_role").contains("hero"));

        click(profile, "union_profile_logout");
        assertEquals("success", logout.await());
        assertTrue(backend.requests().contains("POST /api/v1/logOut"));
        assertFalse(AuthManager.accessTokenIsExist(app));
    }

    @Test
    public void revokeDeletesTheAccountAfterConfirmation() {
        signInAsVisitor();
        Outcome<None> outcome = new Outcome<>();
        UserCenter.launchRevokeAccount(activity, outcome);
        AlertDialog confirm = null;
        for (int i = 0; i < 500 && confirm == null; i++) {
            idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // The loading view is an AlertDialog too.
            confirm = latest instanceof ProgressDialog ? null : latest;
        }
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("success", outcome.await());
        assertTrue(backend.requests().contains("POST /api/v1/deleteAccount"));
        assertFalse(AuthManager.accessTokenIsExist(app));
    }

    private String signInAsVisitor() {
        Outcome<UnionUser> login = new Outcome<>();
        UnionHttpApi.signInWithVisitorId(app, new UnionReqBody(), login, new TypeToken<Resp<UnionUser>>() {
        });
        assertEquals("success", login.await());
        return login.data.getUserId();
    }

    private void text(Dialog dialog, String id, String value) {
        ((EditText) dialog.findViewById(Resource.getId(app, id))).setText(value);
    }

    private String textOf(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(Resource.getId(app, id))).getText().toString();
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(Resource.getId(app, id)).performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Records the first answer of a dispatcher as "success", "failure <code> <msg>" or "error <e>". */
    static final class Outcome<T> implements DispatcherCallback<T> {
        private volatile String result;
        T data;

        @Override
        public void onSuccess(String message, T data) {
            this.data = data;
            if (result == null) result = "success";
        }

        @Override
        public void onFailure(int errCode, String message) {
            if (result == null) result = "failure " + errCode + " " + message;
        }

        @Override
        public void onError(Exception e) {
            if (result == null) result = "error " + e;
        }

        String await() {
            for (int i = 0; i < 1000 && result == null; i++) {
                idle();
            }
            return result;
        }
    }
}
