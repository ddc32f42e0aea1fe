package com.calnonex.player.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;

import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.player.Player2;
import com.calnonex.component.base.component.player.PlayerListener;
import com.cydelor.slideplayersdk.export.SlideExporterTest;
import com.cydelor.slideplayersdk.view.SPSlideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The player slot filled at start loads a template on the slide view and plays it through. */
@RunWith(RobolectricTestRunner.class)
public class PlayerComponentTest {

    @Test
    public void playerLoadsTheTemplateAndPlaysIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = SlideExporterTest.template(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView view = new PlayerView(activity);
        activity.setContentView(view);
        List<String> events = new CopyOnWriteArrayList<>();
        Player2 player = ComponentFactory.getInstance().getPlayerComponent().createPlayer();
        player.initPlayer(activity);
        player.attachView(view);
        player.setLoop(false);
        player.setPlayerListener(new PlayerListener() {
            public void onCreate() { events.add("loaded"); }
            public void onProgress(long time) { events.add("progress"); }
            public void onStop() { events.add("stop"); }
        });
        ((SPSlideView) view.getChildAt(0)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 48);
        player.loadRes(dir.getPath(), "config.json", false);
        for (int i = 0; i < 1500 && !events.contains("stop"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertEquals("loaded", events.get(0));
        assertTrue(events.contains("progress"));
        assertTrue(events.contains("stop"));
        assertEquals(500L, player.getDuration());
        assertEquals(64, player.getWidth());
        player.release();
        ShadowLooper.idleMainLooper();
    }
}
