package com.elrebex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrevex.sdk.backend.SdkBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

/**
 * The README's run (not part of the test suite): starts the SDK backend stand-in with the game's resource folder,
 * launches MainActivity under Robolectric (Android's host here), prints what the app reports until it reports the
 * login account, and ends.
 */
@RunWith(RobolectricTestRunner.class)
public class RunMainActivity {

    @Test
    public void run() throws Exception {
        SdkBackend backend = SdkBackend.start(SdkBackend.portFromRes(new File(".")), new File("src/test/resources/game"));
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            int printed = 0;
            for (int i = 0; i < 600; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("MainActivity");
                for (; printed < reports.size(); printed++) {
                    System.out.println("[app] " + reports.get(printed).msg);
                    if (reports.get(printed).msg.startsWith("login account: ")) {
                        return;
                    }
                }
                Thread.sleep(50);
            }
            throw new AssertionError("the app reported no login account");
        } finally {
            backend.stop();
        }
    }
}
