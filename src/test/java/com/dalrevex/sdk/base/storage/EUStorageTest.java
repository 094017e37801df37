package com.dalrevex.sdk.base.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.dalrevex.sdk.backend.SdkBackend;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.ConsentModeRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EUStorageTest {
    private SdkBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = SdkBackend.start(SdkBackend.portFromRes(new File(".")), null);
        Device.init(app, "1.0.0");
        UnionHttpApi.init(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void consentAnswerAppliesTheGrants() throws Exception {
        CountDownLatch posted = new CountDownLatch(1);
        String answer = "[{\"type\":\"ad_storage\",\"value\":2},{\"type\":\"analytics_storage\",\"value\":2},"
                + "{\"type\":\"ad_user_data\",\"value\":1},{\"type\":\"ad_personalization\",\"value\":2}]";
        UnionHttpApi.postConsentModeSetting(app, new ConsentModeRequest(answer), (DispatcherSuccess<JsonObject>) (message, data) -> posted.countDown(),
                new TypeToken<Resp<JsonObject>>() {
                });
        assertTrue(posted.await(10, TimeUnit.SECONDS));

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        CountDownLatch initialised = new CountDownLatch(1);
        EUStorage.requestConsentData(app, activity, false, (DispatcherSuccess<JsonObject>) (message, data) -> initialised.countDown());
        assertTrue(initialised.await(10, TimeUnit.SECONDS));

        Map<ConsentType, ConsentStatus> consent = FirebaseAnalytics.getInstance(app).consent;
        assertEquals(ConsentStatus.GRANTED, consent.get(ConsentType.AD_STORAGE));
        assertEquals(ConsentStatus.GRANTED, consent.get(ConsentType.ANALYTICS_STORAGE));
        assertEquals(ConsentStatus.DENIED, consent.get(ConsentType.AD_USER_DATA));
        assertEquals(ConsentStatus.GRANTED, consent.get(ConsentType.AD_PERSONALIZATION));
    }
}
