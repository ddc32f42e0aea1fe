/*
 * Robolectric tests of the player component from the ComponentFactory, played on a PlayerView with
 * a SlideExporterTest template. Each test initialises the player, attaches the view, turns looping
 * off, sets a listener, makes the slide view's surface available and then calls loadRes. After
 * that it sleeps and advances the main looper in 20 ms steps until playback stops. The second test
 * also configures the static editor with a one-layer text template, passes the player a
 * synchronizer trigger, and installs a recording proxy in the transform slot so it can capture the
 * SPAeTextParam the player hands on.
 */
package com.calnonex.player.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;

import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.static_edit.ProcessMode;
import com.calnonex.component.base.component.static_edit.TriggerBean;
import com.calnonex.component.base.component.player.IPlayer;
import com.calnonex.component.base.component.player.PlayerListener;
import com.calnonex.component.staticedit.bean.StaticEditConfig;
import com.cydelor.slideplayersdk.export.SlideExporterTest;
import com.cydelor.slideplayersdk.param.SPAeTextParam;
import com.cydelor.slideplayersdk.view.SPSlideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        // After attachView, the view's first child is an SPSlideView, and its surface is supplied
        // by hand.
        PlayerView view = new PlayerView(activity);
        activity.setContentView(view);
        List<String> events = new CopyOnWriteArrayList<>();
        IPlayer player = ComponentFactory.getInstance().getPlayerComponent().createPlayer();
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
        // loadRes is called only after the surface exists.
        player.loadRes(dir.getPath(), "config.json", false);
        // Polls for up to 1500 rounds (about 30 s), each sleeping and then advancing the main
        // looper by 20 ms.
        for (int i = 0; i < 1500 && !events.contains("stop"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // onCreate must be the first event, ahead of any progress.
        assertEquals("loaded", events.get(0));
        assertTrue(events.contains("progress"));
        assertTrue(events.contains("stop"));
        // Duration and width are read after playback has stopped.
        assertEquals(500L, player.getDuration());
        assertEquals(64, player.getWidth());
        player.release();
        // Idling after release lets any work that release posted to the main looper run.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The player hands the text of the static editor's template text layer to the slide, by the
     * layer's synchronizer, once the template is loaded (export binds it the same way).
     */
    @Test
    public void handsTemplateTextLayerToThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File template = new File(app.getFilesDir(), "text_template");
        template.mkdirs();
        // The layout holds a single aetext layer with id "5", named "title", whose text property
        // is "Hello".
        Files.write(new File(template, "layout.json").toPath(), ("{\"aspect_ratio\":\"1:1\",\"canvas_size\":\"{100, 100}\","
                + "\"version\":2.0,\"layers\":[{\"id\":\"5\",\"type\":\"aetext\",\"name\":\"title\",\"property\":{\"text\":\"Hello\"},"
                + "\"constraints\":[0,0,0,0]}]}").getBytes(StandardCharsets.UTF_8));
        ComponentFactory.getInstance().getStaticEditComponent().setConfig(new StaticEditConfig(app, template.getPath(), false,
                "text_template", null, true, 100, 100, true, ProcessMode.LOOSE, null, false, 0, 1, true, 0, 0, 10000, true));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerView view = new PlayerView(activity);
        activity.setContentView(view);
        List<String> events = new CopyOnWriteArrayList<>();
        IPlayer player = ComponentFactory.getInstance().getPlayerComponent().createPlayer();
        player.initPlayer(activity);
        player.attachView(view);
        player.setLoop(false);
        player.setPlayerListener(new PlayerListener() {
            public void onStop() { events.add("stop"); }
        });
        ((SPSlideView) view.getChildAt(0)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 48);
        // The synchronizer ties layout id "5" to anim_index 1, which is how the player finds the
        // text layer for the slide.
        TriggerBean trigger = new TriggerBean();
        TriggerBean.SynchronizersBean sync = new TriggerBean.SynchronizersBean();
        sync.setLayout_id("5");
        sync.setAnim_index(1);
        trigger.getSynchronizers().add(sync);
        player.setStaticElements(null, trigger);
        // what the transform slot hands the player
        List<SPAeTextParam> texts = new CopyOnWriteArrayList<>();
        // The proxy returns null from every method, so any IPlayer method with a primitive return
        // type would throw when the proxy is called. It only records calls whose first argument is
        // an SPAeTextParam.
        ComponentFactory.getInstance().getTransformComponent().setPlayer((IPlayer) Proxy.newProxyInstance(
                IPlayer.class.getClassLoader(), new Class<?>[] {IPlayer.class}, (proxy, method, args) -> {
                    // The null check covers methods called with no arguments.
                    if (args != null && args[0] instanceof SPAeTextParam) texts.add((SPAeTextParam) args[0]);
                    return null;
                }));

        player.loadRes(SlideExporterTest.template(app).getPath(), "config.json", false);
        // Waits until a text has been captured and playback has stopped, or about 30 s have
        // passed.
        for (int i = 0; i < 1500 && (texts.isEmpty() || !events.contains("stop")); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // The layer id equals the synchronizer's anim_index of 1, not the layout id "5". The name
        // and text come from layout.json.
        assertEquals(1, texts.get(0).layerId);
        assertEquals("title", texts.get(0).name);
        assertEquals("Hello", texts.get(0).getParams().get("text"));
        player.release();
        ShadowLooper.idleMainLooper();
    }
}
