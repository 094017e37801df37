/*
 * Tests EUStorage's consent flow against the test backend. A consent answer posted first is turned
 * into Firebase consent grants once EUStorage requests the consent data. A consent dialog shown on
 * an activity that is then destroyed is shown again on the next activity, and dismissing it
 * completes the request with success.
 */
package com.dalrevex.sdk.base.storage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dalrevex.sdk.Outcome;
import com.dalrevex.sdk.SdkJobSupport;
import com.dalrevex.sdk.common.utils.Device;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.request.ConsentModeRequest;
import com.dalrevex.sdk.view.dialog.ConsentModeDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EUStorageTest extends SdkJobSupport {

    @Before
    public void initHttp() {
        Device.init(app, "1.0.0");
        UnionHttpApi.init(app);
    }

    @Test
    public void consentAnswerAppliesTheGrants() throws Exception {
        Outcome<JsonObject> posted = new Outcome<>();
        // Values per consent type; the assertions below show value 2 becomes GRANTED and value 1
        // DENIED.
        String answer = "[{\"type\":\"ad_storage\",\"value\":2},{\"type\":\"analytics_storage\",\"value\":2},"
                + "{\"type\":\"ad_user_data\",\"value\":1},{\"type\":\"ad_personalization\",\"value\":2}]";
        UnionHttpApi.postConsentModeSetting(app, new ConsentModeRequest(answer), posted, new TypeToken<Resp<JsonObject>>() {
        });
        assertEquals("success", posted.await().split(" ")[0]);

        // Posted before this call, so the request that follows has a saved answer to apply.
        Outcome<JsonObject> initialised = new Outcome<>();
        EUStorage.requestConsentData(app, activity, false, initialised);
        assertEquals("success", initialised.await().split(" ")[0]);

        Map<ConsentType, ConsentStatus> consent = FirebaseAnalytics.getInstance(app).consent;
        assertEquals(ConsentStatus.GRANTED, consent.get(ConsentType.AD_STORAGE));
        assertEquals(ConsentStatus.GRANTED, consent.get(ConsentType.ANALYTICS_STORAGE));
        assertEquals(ConsentStatus.DENIED, consent.get(ConsentType.AD_USER_DATA));
        assertEquals(ConsentStatus.GRANTED, consent.get(ConsentType.AD_PERSONALIZATION));
    }

    @Test
    public void consentAskedOnAnActivityDestroyedMeanwhileIsAskedAgainOnTheNextOne() {
        // A separate activity, set up so it can show the dialog and then be destroyed while the
        // dialog is open.
        ActivityController<Activity> destroyed = Robolectric.buildActivity(Activity.class).setup();
        EUStorage.requestConsentData(app, destroyed.get(), false, new Outcome<>());
        // Waits for the dialog to appear before destroying its owner.
        Outcome.await(() -> ShadowDialog.getLatestDialog() instanceof ConsentModeDialog);
        destroyed.destroy();

        Outcome<JsonObject> initialised = new Outcome<>();
        EUStorage.requestConsentData(app, activity, false, initialised);
        // The second request must show a new dialog owned by the live activity; dismissing it
        // completes the outcome with success.
        Outcome.await(() -> ShadowDialog.getLatestDialog().getOwnerActivity() == activity);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("success", initialised.await().split(" ")[0]);
    }
}
