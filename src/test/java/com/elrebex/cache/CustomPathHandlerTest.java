/*
 * Checks CustomPathHandler's two sources after initGameConfig has set the storage path. A name
 * found in the app's assets is served from there, and a file under filesDir, below the
 * STORAGE_PATH prefix, is served for the same relative path.
 */
package com.elrebex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.elrebex.utils.H5GamesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The assets and storage sources; the download into storage runs in MainActivityTest through the launcher. */
@RunWith(RobolectricTestRunner.class)
public class CustomPathHandlerTest {

    @Test
    public void servesFromAssetsAndStorage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(H5GamesUtils.initGameConfig(context, null));
        CustomPathHandler handler = new CustomPathHandler(context);

        assertTrue(read(handler.handle("game_config.xml")).contains("<Game_URL>"));

        // STORAGE_PATH is "game." after the shipped config, so js/main.js maps to
        // filesDir/game./js/main.js. mkdirs must create the folders before the write can succeed.
        File stored = new File(context.getFilesDir(), "game./js/main.js");
        assertTrue(stored.getParentFile().mkdirs());
        Files.write(stored.toPath(), "stored".getBytes(StandardCharsets.UTF_8));
        assertEquals("stored", read(handler.handle("js/main.js")));
    }

    private static String read(WebResourceResponse response) throws Exception {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }
}
