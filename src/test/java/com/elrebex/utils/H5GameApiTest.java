/*
 * Checks H5GameApi against the test manifest: version code 2, two meta-data values read by key,
 * and an empty string rather than null for an absent key.
 */
package com.elrebex.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5GameApiTest {

    @Test
    public void readsTheManifestVersionCodeAndMetaData() {
        // setup() is not called, because only the activity's context and package data are read.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        H5GameApi api = H5GameApi.getInstance();

        assertEquals(2, api.getAppVersionCode(activity));
        assertEquals("10001", api.getMetadata(activity, "UNION_GAME_ID"));
        assertEquals("release", api.getMetadata(activity, "UNION_ENV"));
        assertEquals("", api.getMetadata(activity, "NO_SUCH_KEY"));
    }
}
