/*
 * Checks initGameConfig. With the shipped game_config.xml it returns true and fills GAME_URL,
 * URL_DOMAIN, RESOURCE_PATH and STORAGE_PATH. With a config whose Game_ID is empty it returns
 * false; that case swaps in a context whose assets come from a one-entry zip built in the test.
 */
package com.elrebex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class H5GamesUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void initGameConfigDerivesUrlAndPathsFromTheShippedConfig() {
        assertTrue(H5GamesUtils.initGameConfig(RuntimeEnvironment.getApplication(), null));
        // The expected values show the derivation. Channel and game id are added to the url as a
        // query, the domain is host and port of that url, and the resource path is the url path
        // "/game/" followed by "res/assets/".
        assertEquals("http://127.0.0.1:38291/game/?channel=qs&game_id=10001", H5GamesUtils.GAME_URL);
        assertEquals("127.0.0.1:38291", H5GamesUtils.URL_DOMAIN);
        assertEquals("/game/res/assets/", H5GamesUtils.RESOURCE_PATH);
        assertEquals("game.", H5GamesUtils.STORAGE_PATH);
    }

    @Test
    public void initGameConfigWithAnEmptyKeyReturnsFalse() throws Exception {
        // An asset-only package holding a config whose Game_ID is empty.
        File apk = tmp.newFile("config.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/game_config.xml"));
            zip.write(("<config><Game_Show_Log>true</Game_Show_Log><Game_ID></Game_ID>"
                    + "<Game_Channel_Type>qs</Game_Channel_Type>"
                    + "<Game_URL>http://127.0.0.1:38291/game/</Game_URL></config>").getBytes(StandardCharsets.UTF_8));
        }
        // AssetManager offers no public way to load an arbitrary package, so its constructor and
        // addAssetPath are called by reflection.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };

        assertFalse(H5GamesUtils.initGameConfig(context, null));
    }
}
