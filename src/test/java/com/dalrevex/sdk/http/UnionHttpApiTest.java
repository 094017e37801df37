/*
 * Checks UnionHttpApi against the test backend. A successful response is parsed into the user with
 * its raw JSON kept, and a non-zero code reaches onFailure. Only the login URL persists the
 * returned user, and visitor login stores the device id from the answer. OkHttp's
 * java.util.logging output must not contain the token.
 */
package com.dalrevex.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrevex.sdk.Outcome;
import com.dalrevex.sdk.SdkJobSupport;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.SignInWithAccount;
import com.dalrevex.sdk.http.request.UnionReqBody;
import com.google.gson.reflect.TypeToken;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

@RunWith(RobolectricTestRunner.class)
public class UnionHttpApiTest extends SdkJobSupport {

    @Before
    public void initHttp() {
        Device.init(app, "1.0.0");
        UnionHttpApi.init(app);
    }

    @Test
    public void successIsParsedIntoRespWithRawData() {
        UnionUser user = signInAsVisitor();
        assertFalse(user.getToken().isEmpty());
        // getResponseJson keeps the raw response, so it must contain the user id parsed from it.
        assertTrue(user.getResponseJson().contains(user.getUserId()));
    }

    @Test
    public void aReleaseBuildLogsNoToken() {
        // A copy-on-write list, since log records may be published from other threads.
        List<String> logged = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler is attached to the logger named after OkHttpClient and removed in finally so
        // later tests are unaffected.
        Logger okHttpLog = Logger.getLogger(OkHttpClient.class.getName());
        okHttpLog.addHandler(handler);
        try {
            String token = signInAsVisitor().getToken();
            assertFalse(logged.stream().anyMatch(line -> line.contains(token)));
        } finally {
            okHttpLog.removeHandler(handler);
        }
    }

    @Test
    public void nonZeroCodeReachesOnFailure() {
        Outcome<UnionUser> login = new Outcome<>();
        UnionHttpApi.loginByUsernameAndPwd(app, new SignInWithAccount("nobody", "pw"), login, new TypeToken<Resp<UnionUser>>() {
        });
        // An unknown account answers code 1001, followed by a message.
        assertTrue(login.await().startsWith("failure 1001 "));
    }

    @Test
    public void userIsPersistedForLoginUrlOnly() {
        String token = signInAsVisitor().getToken();
        assertEquals(token, AuthManager.currentLoginUser(app).getToken());

        Outcome<UnionUser> checkBind = new Outcome<>();
        // postCheckBind also returns a user, but the stored login user must keep the token from
        // sign-in.
        UnionHttpApi.postCheckBind(app, new UnionReqBody(), checkBind, new TypeToken<Resp<UnionUser>>() {
        });
        assertEquals("success", checkBind.await().split(" ")[0]);
        assertEquals(token, AuthManager.currentLoginUser(app).getToken());
    }

    @Test
    public void visitorLoginStoresServerDeviceId() {
        // The stored id is cleared first, so after login the id can only come from the answer, and
        // Device.get(4) must then return it.
        Device.setDeviceId(app, "");
        String deviceId = signInAsVisitor().getDeviceId();
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, Device.get(4));
    }
}
