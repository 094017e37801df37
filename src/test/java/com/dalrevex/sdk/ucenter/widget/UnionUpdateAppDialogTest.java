/*
 * Shows the update dialog for two update types and checks where its confirm button leads. Type 1
 * opens the app's market listing and closes. Type 2 opens the version's download url, hides the
 * close button and stays up even after back and confirm.
 */
package com.dalrevex.sdk.ucenter.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.dalrevex.sdk.bean.UnionVersion;
import com.dalrevex.sdk.common.utils.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnionUpdateAppDialogTest {
    /**
     * JUnit creates a new instance for every test method, so each test gets a fresh activity whose
     * shadow records the intent that confirm starts.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void optionalUpdateOpensTheStoreListingAndCloses() {
        UnionUpdateAppDialog dialog = show(1, null);
        click(dialog, "union_update_confirm");
        assertEquals("market://details?id=com.elrebex", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateOpensTheDownloadUrlAndStays() {
        UnionUpdateAppDialog dialog = show(2, "http://127.0.0.1:38291/page/app.apk");
        assertEquals(View.GONE, dialog.findViewById(Resource.getId(activity, "union_update_close")).getVisibility());
        // Back is pressed first, so a dialog that is still showing at the end proves that back did
        // not dismiss it either.
        dialog.onBackPressed();
        click(dialog, "union_update_confirm");
        assertEquals("http://127.0.0.1:38291/page/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());
    }

    private UnionUpdateAppDialog show(int updateType, String url) {
        UnionVersion version = new UnionVersion();
        // Fields are set directly on UnionVersion, and url stays null for the optional case.
        version.updateType = updateType;
        version.url = url;
        UnionUpdateAppDialog dialog = new UnionUpdateAppDialog(activity, version);
        dialog.show();
        return dialog;
    }

    private void click(UnionUpdateAppDialog dialog, String id) {
        dialog.findViewById(Resource.getId(activity, id)).performClick();
    }
}
