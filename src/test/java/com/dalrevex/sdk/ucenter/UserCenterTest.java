/*
 * Exercises the user-centre dialogs against the backend from SdkJobSupport: login with and without
 * a password, the profile with its logout, and account deletion after a confirm dialog. Each flow
 * answers through an Outcome whose await waits for the message, and the message's first word is
 * the status. The checks read the dialog views and also the request log the backend keeps, such as
 * whether a login POST was ever sent.
 */
package com.dalrevex.sdk.ucenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevex.sdk.Outcome;
import com.dalrevex.sdk.SdkJobSupport;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.UnionHttpApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends SdkJobSupport {

    @Before
    public void initHttp() {
        // Runs before each test so the HTTP client is set up on app before any login, logout or
        // delete call goes out.
        UnionHttpApi.init(app);
    }

    @Test
    public void loginRefusesAnEmptyFieldThenSignsInAndOffersTheAccount() {
        String userId = backend.addAccount("p1@mail.com", "secret1");
        Outcome<UnionUser> outcome = new Outcome<>();
        UserCenter.launchLoginUserCenterUI(activity, outcome);
        Dialog login = ShadowDialog.getLatestDialog();
        text(login, "union_login_user", "p1@mail.com");
        click(login, "union_login_submit");
        // Lets queued work run so the toast from the refused submit exists before it is read. The
        // empty password must also stop the request before it leaves, as the next check shows.
        Outcome.idle();
        assertEquals(Resource.getStringValue(app, "union_uc_empty_field"), ShadowToast.getTextOfLatestToast());
        assertFalse(backend.requests().contains("POST /api/v1/login"));

        text(login, "union_login_password", "secret1");
        click(login, "union_login_submit");
        assertEquals("success", outcome.await().split(" ")[0]);
        assertEquals(userId, outcome.data.getUserId());
        assertFalse(login.isShowing());

        // A second login dialog must offer the account that just signed in as the first item of
        // its list.
        UserCenter.launchLoginUserCenterUI(activity, new Outcome<>());
        ListView accounts = ShadowDialog.getLatestDialog().findViewById(Resource.getId(app, "union_login_accounts"));
        assertEquals("p1@mail.com", accounts.getAdapter().getItem(0));
    }

    @Test
    public void profileShowsUserAndRoleAndLogsOut() {
        String userId = signInAsVisitor().getUserId();
        UnionRole role = new UnionRole();
        role.setServerName("s1");
        role.setRoleName("hero");
        // The role is set directly so the profile has a server name and a role name to show
        // without any role report.
        AuthManager.setUserCenterRole(role);
        Outcome<None> logout = new Outcome<>();
        UserCenter.launchProfileUserCenterUI(activity, new Outcome<>(), new Outcome<>(), logout);
        Dialog profile = ShadowDialog.getLatestDialog();
        assertTrue(textOf(profile, "union_profile_user").contains(userId));
        assertTrue(textOf(profile, "union_profile_role").contains("hero"));

        click(profile, "union_profile_logout");
        assertEquals("success", logout.await().split(" ")[0]);
        assertTrue(backend.requests().contains("POST /api/v1/logOut"));
        assertFalse(AuthManager.accessTokenIsExist(app));
    }

    @Test
    public void revokeDeletesTheAccountAfterConfirmation() {
        signInAsVisitor();
        Outcome<None> outcome = new Outcome<>();
        UserCenter.launchRevokeAccount(activity, outcome);
        // Deletion waits for a confirm dialog, and clicking its positive button sends the delete
        // request; after that the stored token must be gone.
        Outcome.awaitConfirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("success", outcome.await().split(" ")[0]);
        assertTrue(backend.requests().contains("POST /api/v1/deleteAccount"));
        assertFalse(AuthManager.accessTokenIsExist(app));
    }

    private String textOf(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(Resource.getId(app, id))).getText().toString();
    }
}
