/*
 * Checks that the store helpers open the app's Play pages through view intents. The review request
 * also reports success through its dispatcher, and the subscriptions page gets the sku and the
 * package name as query parameters.
 */
package com.dalrevex.sdk.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dalrevex.sdk.UnionSDK;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreKitTest {

    @Test
    public void reviewAndSubscriptionsOpenTheirPlayPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the lambda record the message, since a captured local must be
        // effectively final.
        String[] answer = new String[1];
        UnionSDK.getInstance().startStore(activity, "review", (DispatcherSuccess<None>) (message, data) -> answer[0] = message);
        assertEquals("market://details?id=com.elrebex", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("success", answer[0]);

        UnionSDK.getInstance().openStoreSubscriptions(activity, "vip.sub");
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vip.sub&package=com.elrebex",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
