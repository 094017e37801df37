/*
 * Checks that the consent dialog builds one row per consent setting. On submit it must hand the
 * callback a request whose contentSettingList is a JSON array of type and value pairs, and then
 * close.
 */
package com.dalrevex.sdk.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.LinearLayout;

import com.dalrevex.sdk.bean.UnionConsentData;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.http.request.ConsentModeRequest;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentModeDialogTest {

    @Test
    public void submitHandsOverTheChosenGrants() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The two settings start at itemButton 1 and 2. One click on each row flips them, so
        // ad_storage goes from 1 to 2 and analytics_storage from 2 to 1 in the submitted list.
        UnionConsentData data = new Gson().fromJson("{\"contentInfo\":{\"contentSetting\":{\"contentSettingList\":["
                + "{\"type\":\"ad_storage\",\"itemButton\":\"1\"},{\"type\":\"analytics_storage\",\"itemButton\":\"2\"}]}}}", UnionConsentData.class);
        // A one-slot array captures the request handed to the lambda.
        ConsentModeRequest[] handed = new ConsentModeRequest[1];
        ConsentModeDialog dialog = new ConsentModeDialog(activity, data, request -> handed[0] = request);
        dialog.show();
        LinearLayout items = dialog.findViewById(Resource.getId(activity, "union_consent_items"));
        assertEquals(2, items.getChildCount());
        items.getChildAt(0).performClick();
        items.getChildAt(1).performClick();
        dialog.findViewById(Resource.getId(activity, "union_consent_submit")).performClick();
        assertEquals("[{\"type\":\"ad_storage\",\"value\":2},{\"type\":\"analytics_storage\",\"value\":1}]", handed[0].contentSettingList);
        assertFalse(dialog.isShowing());
    }
}
