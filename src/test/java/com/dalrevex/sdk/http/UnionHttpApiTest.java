package com.dalrevex.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalrevex.sdk.Outcome;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.backend.SdkBackend;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.ResponseCallback;
import com.dalrevex.sdk.http.request.SignInWithAccount;
import com.dalrevex.sdk.http.request.UnionReqBody;
import com.dalrevex.sdk.http.service.ApiService;
import com.dalrevex.sdk.http.utils.HeaderFactory;
import com.dalrevex.sdk.http.utils.RetrofitUtils;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UnionHttpApiTest {
    private SdkBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = SdkBackend.start(SdkBackend.portFromRes(new File(".")), null);
        Device.init(app, "1.0.0");
        UnionHttpApi.init(app);
        AuthManager.logout(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void successIsParsedIntoRespWithRawData() throws Exception {
        Result<UnionUser> login = visitorLogin();
        assertEquals("success", login.outcome);
        assertFalse(login.data.getToken().isEmpty());
        assertTrue(login.data.getResponseJson().contains(login.data.getUserId()));
    }

    @Test
    public void nonZeroCodeReachesOnFailure() throws Exception {
        Result<UnionUser> login = new Result<>();
        UnionHttpApi.loginByUsernameAndPwd(app, new SignInWithAccount("nobody", "pw"), login, new TypeToken<Resp<UnionUser>>() {
        });
        assertEquals("failure 1001", login.await());
    }

    @Test
    public void userIsPersistedForLoginUrlOnly() throws Exception {
        String token = visitorLogin().data.getToken();
        assertEquals(token, AuthManager.currentLoginUser(app).getToken());

        Result<UnionUser> checkBind = new Result<>();
        UnionHttpApi.postCheckBind(app, new UnionReqBody(), checkBind, new TypeToken<Resp<UnionUser>>() {
        });
        assertEquals("success", checkBind.await());
        assertEquals(token, AuthManager.currentLoginUser(app).getToken());
    }

    @Test
    public void visitorLoginStoresServerDeviceId() throws Exception {
        Device.setDeviceId(app, "");
        String deviceId = visitorLogin().data.getDeviceId();
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, Device.get(4));
    }

    @Test
    public void logoutClearsLogin() throws Exception {
        visitorLogin();
        Result<None> logout = new Result<>();
        UnionHttpApi.logout(app, logout, new TypeToken<Resp<None>>() {
        });
        assertEquals("success", logout.await());
        assertFalse(AuthManager.accessTokenIsExist(app));
    }

    @Test
    public void badSignatureIsRefused() throws Exception {
        Map<String, String> headers = HeaderFactory.create(app);
        headers.put("sign", "0");
        Result<None> logout = new Result<>();
        RetrofitUtils.getService(app, ApiService.class).logout(headers).enqueue(new ResponseCallback<>(app, logout, new TypeToken<Resp<None>>() {
        }));
        assertEquals("failure 401", logout.await());
    }

    private Result<UnionUser> visitorLogin() throws Exception {
        Result<UnionUser> login = new Result<>();
        UnionHttpApi.signInWithVisitorId(app, new UnionReqBody(), login, new TypeToken<Resp<UnionUser>>() {
        });
        login.await();
        return login;
    }

    /**
     * Records the one outcome a request dispatches ("success", "failure <code>" or "error").
     */
    private static class Result<T> implements DispatcherCallback<T> {
        private final CountDownLatch done = new CountDownLatch(1);
        String outcome;
        T data;

        @Override
        public void onSuccess(String msg, T data) {
            this.data = data;
            finish("success");
        }

        @Override
        public void onFailure(int code, String msg) {
            finish("failure " + code);
        }

        @Override
        public void onError(Exception e) {
            finish("error " + e.getMessage());
        }

        private void finish(String outcome) {
            this.outcome = outcome;
            done.countDown();
        }

        String await() throws InterruptedException {
            for (int i = 0; i < 1000 && done.getCount() > 0; i++) {
                Outcome.idle();
            }
            assertTrue(done.await(0, TimeUnit.SECONDS));
            return outcome;
        }
    }
}
