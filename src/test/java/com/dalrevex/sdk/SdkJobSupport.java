package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.backend.SdkBackend;
import com.dalrevex.sdk.bean.UnionUser;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.BindException;

/** Shared setup of the UnionSDK job tests: the backend stand-in, an activity, initSDK and a guest sign-in. */
public final class SdkJobSupport {

    private SdkJobSupport() {
    }

    /**
     * Starts the backend stand-in on the port of union_config.xml (retrying while another test run holds it)
     * and clears the signed-in user that AuthManager keeps across tests.
     */
    public static SdkBackend startBackend() throws Exception {
        return startBackend(null);
    }

    /** As startBackend(), serving GET /game/** from gameRoot. */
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

    /** A created, started and resumed activity. */
    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs UnionSDK.initSDK on the activity and returns its first answer as Outcome words it. */
    public static String initSDK(Activity activity) {
        Outcome<JsonObject> init = new Outcome<>();
        UnionSDK.getInstance().initSDK(activity.getApplication(), activity, init);
        return init.await();
    }

    /** initSDK (asserting its success), then a guest sign-in through defaultLogin; returns the user. */
    public static UnionUser signInAsGuest(Activity activity) {
        assertEquals("success", initSDK(activity).split(" ")[0]);
        Outcome<UnionUser> login = new Outcome<>();
        UnionSDK.getInstance().defaultLogin(activity, login);
        assertEquals("success", login.await().split(" ")[0]);
        return login.data;
    }
}
