package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.backend.SdkBackend;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.UnionReqBody;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.BindException;

/**
 * Shared setup of the tests against the backend stand-in: each test gets the backend, no signed-in user and a started
 * activity; initSDK, a guest sign-in and a visitor sign-in on demand.
 */
public abstract class SdkJobSupport {
    protected Application app;
    protected SdkBackend backend;
    protected Activity activity;

    @Before
    public void startBackendAndActivity() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = startBackend(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Starts the backend stand-in on the port of union_config.xml (retrying while another test run holds it), serving
     * GET /game/** from gameRoot, and clears the signed-in user that AuthManager keeps across tests.
     */
    public static SdkBackend startBackend(File gameRoot) throws Exception {
        AuthManager.logout(RuntimeEnvironment.getApplication());
        for (int attempt = 0; ; attempt++) {
            try {
                return SdkBackend.start(SdkBackend.portFromRes(new File(".")), gameRoot);
            } catch (BindException e) {
                if (attempt == 200) throw e;
                Thread.sleep(300);
            }
        }
    }

    /** Runs UnionSDK.initSDK on the activity and returns its first answer as Outcome words it. */
    protected String initSDK() {
        Outcome<JsonObject> init = new Outcome<>();
        UnionSDK.getInstance().initSDK(activity.getApplication(), activity, init);
        return init.await();
    }

    /** initSDK (asserting its success), then a guest sign-in through defaultLogin; returns the user. */
    protected UnionUser signInAsGuest() {
        assertEquals("success", initSDK().split(" ")[0]);
        Outcome<UnionUser> login = new Outcome<>();
        UnionSDK.getInstance().defaultLogin(activity, login);
        assertEquals("success", login.await().split(" ")[0]);
        return login.data;
    }

    /** A guest sign-in straight through UnionHttpApi (no initSDK), asserted to succeed; returns the user. */
    protected UnionUser signInAsVisitor() {
        Outcome<UnionUser> login = new Outcome<>();
        UnionHttpApi.signInWithVisitorId(app, new UnionReqBody(), login, new TypeToken<Resp<UnionUser>>() {
        });
        assertEquals("success", login.await().split(" ")[0]);
        return login.data;
    }

    protected void text(Dialog dialog, String id, String value) {
        ((EditText) dialog.findViewById(Resource.getId(activity, id))).setText(value);
    }

    protected void click(Dialog dialog, String id) {
        dialog.findViewById(Resource.getId(activity, id)).performClick();
    }
}
