/*
 * Checks the plugin layer: a PluginBase bridge runs only when its module class can be found,
 * PluginManager sets up the network plugins except TopOn, each plugin's login answers JSON, and
 * SDKTrackManager forwards only listed event names and non-zero revenue. The network SDK classes
 * here expose counters and lists (starts, LOGGED, consent) that tests read before acting and
 * compare after, so earlier tests in the same process do not skew results. Device and UnionHttpApi
 * are initialised before each test.
 */
package com.dalrevex.sdk.base.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.dalrevex.sdk.SdkJobSupport;
import com.dalrevex.sdk.base.event.SDKTrackManager;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginTest extends SdkJobSupport {

    @Before
    public void initHttp() {
        Device.init(app, "1.0.0");
        UnionHttpApi.init(app);
    }

    /**
     * Each ModulePlugin reports a PluginName value as its class; the assertion expects only VK's
     * action to run, so the AdMob module class is not found here.
     */
    @Test
    public void bridgeRunsOnlyWhenItsModuleClassIsPresent() {
        List<String> ran = new ArrayList<>();
        new ModulePlugin(PluginName.VK).enableDoing(app, () -> ran.add("vk"));
        new ModulePlugin(PluginName.ADMOB).enableDoing(app, () -> ran.add("admob"));
        assertEquals(List.of("vk"), ran);
    }

    @Test
    public void managerInitsEveryPluginButTopOnAndReportsSuccessOnce() {
        // Reading starts first lets the test expect exactly one more AppsFlyer start, whatever
        // earlier tests did.
        int appsFlyerStarts = AppsFlyerLib.getInstance().starts;
        List<String> outcomes = new ArrayList<>();
        PluginManager.getInstance().initPluginWithoutTopOn(activity, new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String message, JsonObject data) {
                outcomes.add("success");
            }

            @Override
            public void onFailure(int errCode, String message) {
                outcomes.add("failure");
            }

            @Override
            public void onError(Exception e) {
                outcomes.add("error");
            }
        });
        // The callback must fire once, with success only, and Facebook, Firebase ad-storage
        // consent and AppsFlyer must all be set up.
        assertEquals(List.of("success"), outcomes);
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(FirebaseAnalytics.ConsentStatus.GRANTED, FirebaseAnalytics.getInstance(app).consent.get(FirebaseAnalytics.ConsentType.AD_STORAGE));
        assertEquals(appsFlyerStarts + 1, AppsFlyerLib.getInstance().starts);
    }

    @Test
    public void pluginLoginsAnswerTheJsonSdkBaseReads() {
        initPlugins();
        JsonObject facebook = login(PluginFacebook.getInstance());
        // openUserInfo is itself a JSON string holding the token and a businessToken field.
        JsonObject facebookInfo = JsonParser.parseString(facebook.get("openUserInfo").getAsString()).getAsJsonObject();
        assertFalse(facebook.get("openId").getAsString().isEmpty());
        assertFalse(facebookInfo.get("token").getAsString().isEmpty());
        assertTrue(facebookInfo.has("businessToken"));

        JsonObject google = login(PluginFirebase.getInstance());
        // Google answers nothing until its sign-in activity returns; feeding that result through
        // PluginManager.onActivityResult fills the same answer object afterwards.
        assertEquals(0, google.size());
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        PluginManager.getInstance().onActivityResult(activity, signIn.requestCode, Activity.RESULT_OK, signIn.intent);
        JsonObject googleInfo = JsonParser.parseString(google.get("openUserInfo").getAsString()).getAsJsonObject();
        assertFalse(google.get("openId").getAsString().isEmpty());
        assertTrue(googleInfo.get("token").getAsString().startsWith("local-web-client"));

        // VK answers an openId and Play Games a code.
        assertFalse(login(PluginVK.getInstance()).get("openId").getAsString().isEmpty());
        assertFalse(login(PluginPlayGames.getInstance()).get("code").getAsString().isEmpty());
    }

    @Test
    public void onlyListedEventNamesReachTheNetworks() {
        initPlugins();
        // Sizes are read first so each list's next entry is the one this test produces.
        int facebook = AppEventsLogger.LOGGED.size();
        int firebase = FirebaseAnalytics.LOGGED.size();
        int appsFlyer = AppsFlyerLib.LOGGED.size();

        // An unlisted name must reach none of the three networks.
        SDKTrackManager.getInstance().trackEvent(app, "game_boss_killed");
        assertEquals(facebook, AppEventsLogger.LOGGED.size());
        assertEquals(firebase, FirebaseAnalytics.LOGGED.size());
        assertEquals(appsFlyer, AppsFlyerLib.LOGGED.size());

        SDKTrackManager.getInstance().trackEvent(app, "sdk_login_start");
        assertEquals("sdk_login_start", AppEventsLogger.LOGGED.get(facebook));
        // Facebook logs the bare name, while the Firebase and AppsFlyer entries start with the
        // name and a space followed by more text.
        assertTrue(FirebaseAnalytics.LOGGED.get(firebase).startsWith("sdk_login_start "));
        assertTrue(AppsFlyerLib.LOGGED.get(appsFlyer).startsWith("sdk_login_start "));
    }

    @Test
    public void revenueOfZeroIsRefused() {
        initPlugins();
        int firebase = FirebaseAnalytics.LOGGED.size();
        // An amount of 0 throws IllegalArgumentException before anything is logged to Firebase;
        // 4.99 adds an entry.
        assertThrows(IllegalArgumentException.class, () -> SDKTrackManager.getInstance().trackRevenueEvent(app, pay(0)));
        assertEquals(firebase, FirebaseAnalytics.LOGGED.size());

        SDKTrackManager.getInstance().trackRevenueEvent(app, pay(4.99));
        assertNotEquals(firebase, FirebaseAnalytics.LOGGED.size());
    }

    private void initPlugins() {
        // Null callback: these tests only need the plugins set up.
        PluginManager.getInstance().initPluginWithoutTopOn(activity, null);
    }

    /**
     * The callback copies entries into an object created here, so an answer arriving later, as
     * Google's does, still appears in the returned object; a plugin that has not answered leaves
     * it empty.
     */
    private JsonObject login(PluginBase plugin) {
        JsonObject answer = new JsonObject();
        plugin.login(activity, new DispatcherSuccess<JsonObject>() {
            @Override
            public void onSuccess(String message, JsonObject data) {
                data.entrySet().forEach(entry -> answer.add(entry.getKey(), entry.getValue()));
            }
        });
        return answer;
    }

    private static UnionPay pay(double amount) {
        UnionPay pay = new UnionPay();
        pay.setAmount(amount);
        pay.setCurrency("USD");
        return pay;
    }

    /**
     * A bridge to the module named by the given class.
     */
    private static class ModulePlugin extends PluginBase {
        /**
         * A PluginName value returned by clazzName as the module class to look for.
         */
        private final String module;

        ModulePlugin(String module) {
            super(null);
            this.module = module;
        }

        @Override
        String clazzName() {
            return module;
        }
    }
}
