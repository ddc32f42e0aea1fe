package com.vallavan.lib.leto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelnefen.game.base.util.StorageUtil;
import com.pelnefen.game.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The mini-game deep link: game info and package from the game server, then the game's page. */
@RunWith(RobolectricTestRunner.class)
public class MiniGameTest {
    private GameServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        server.addGame("101", "Bubbles", "<html><body>bubbles</body></html>");
        System.setProperty("game.server", server.getHost());
    }

    @After
    public void tearDown() {
        System.clearProperty("game.server");
        server.stop();
    }

    @Test
    public void deepLinkOpensTheGamePage() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("leto://sweet.selfie.lite/game?id=101"));
        assertEquals(FunctionActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClass(app, FunctionActivity.class);
        Robolectric.buildActivity(FunctionActivity.class, link).setup();

        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) Thread.sleep(10);
        }
        assertNotNull("the game container was not started", started);
        assertEquals(LetoWebContainerActivity.class.getName(), started.getComponent().getClassName());
        File index = new File(StorageUtil.getMiniAppSourceDir(app, "101"), "index.html");
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("bubbles"));

        LetoWebContainerActivity game = Robolectric.buildActivity(LetoWebContainerActivity.class, started).setup().get();
        WebView page = find(game.getWindow().getDecorView());
        assertNotNull(page);
        assertEquals(Uri.fromFile(index).toString(), shadowOf(page).getLastLoadedUrl());
    }

    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
