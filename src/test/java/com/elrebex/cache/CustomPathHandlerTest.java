package com.elrebex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.elrebex.utils.H5GamesUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CustomPathHandlerTest {

    @Test
    public void servesFromAssetsAndStorageAndDownloadsTheRestIntoStorage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(H5GamesUtils.initGameConfig(context, null));
        CustomPathHandler handler = new CustomPathHandler(context);

        assertTrue(read(handler.handle("game_config.xml")).contains("<Game_URL>"));

        File stored = new File(context.getFilesDir(), "game./js/main.js");
        assertTrue(stored.getParentFile().mkdirs());
        Files.write(stored.toPath(), "stored".getBytes(StandardCharsets.UTF_8));
        assertEquals("stored", read(handler.handle("js/main.js")));

        // The game server at Game_URL's host and port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 38291), 0);
        server.createContext("/game/res/assets/img/hero.png", exchange -> {
            byte[] body = "hero".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String key = H5GamesUtils.md5("img/hero.png");
            CacheManager.getInstance().put(key, "img/hero.png");
            assertNull(handler.handle("cache/" + key));

            File downloaded = new File(context.getFilesDir(), "game./cache/" + key);
            for (int i = 0; i < 100 && !downloaded.exists(); i++) {
                Thread.sleep(50);
            }
            assertEquals("hero", read(handler.handle("cache/" + key)));
        } finally {
            server.stop(0);
        }
    }

    private static String read(WebResourceResponse response) throws Exception {
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }
}
