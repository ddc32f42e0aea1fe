package com.calnonex.component.staticedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.effect.layer.BitmapLayerProperties;
import com.calnonex.component.base.component.effect.layer.FaceLayerProperties;
import com.calnonex.component.base.component.effect.SplitColorEditParam;
import com.calnonex.component.base.component.effect.layer.HairLayerProperties;
import com.calnonex.component.base.component.effect.layer.ImageLayerProperties;
import com.calnonex.component.base.component.effect.layer.MaskLayerProperties;
import com.calnonex.component.base.component.effect.layer.ShapeLayerProperties;
import com.calnonex.component.base.component.static_edit.FloatSource;
import com.calnonex.component.base.component.static_edit.FloatSourceType;
import com.calnonex.component.base.component.static_edit.IParamEditCallback;
import com.calnonex.component.base.component.static_edit.IStaticCellView;
import com.calnonex.component.base.component.static_edit.IStaticEditCallback;
import com.calnonex.component.base.component.static_edit.IStaticEditComponent;
import com.calnonex.component.base.component.static_edit.IStoryConfig;
import com.calnonex.component.base.component.static_edit.ProcessMode;
import com.calnonex.component.base.component.segment.KSizeLevel;
import com.calnonex.component.base.component.stroke.StrokeResultInfo;
import com.calnonex.component.base.component.stroke.StrokeType;
import com.calnonex.component.base.component.text.DynamicText;
import com.cydelor.facesegment.FaceSegmentView;
import com.calnonex.component.base.component.text.IDynamicTextConfig;
import com.calnonex.component.staticedit.bean.StaticEditConfig;
import com.calnonex.component.staticedit.listener.ImageTouchListener;
import com.calnonex.component.staticedit.view.StaticModelRootView;
import com.cydelor.facesegment.FaceSegmentEngineTest;
import com.lanrovo.cloudalgo.server.CloudAlgoServer;
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoConfig;
import com.lanrovo.component.cloudalgo.filter.CloudConfig;
import com.calnonex.text.component.model.TextElement;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import kotlin.Pair;
import kotlin.Unit;
import java.nio.ByteBuffer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * A template made for the run (a frame layer over one editable photo cell) is loaded by the
 * component the Application registered; a photo goes into the cell and the template is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticEditComponentTest {

    /**
     * Robolectric's native graphics runtime looks its NIO buffer classes up once per test JVM, on the
     * first call that takes a buffer. Made first from the editor's worker threads, while earlier
     * tests' render threads still run, that lookup can abort or hang the JVM; this makes it on the
     * main thread before each test.
     */
    @Before
    public void lookUpNativeBufferClassesOnTheMainThread() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    @Test
    public void loadsTemplateReplacesPhotoAndSaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "template1");
        new File(root, "2").mkdirs();
        // the frame: a red band at the top, transparent below
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 20; y++) for (int x = 0; x < 100; x++) frame.setPixel(x, y, Color.RED);
        save(frame, new File(root, "2/frame.png"));
        write(new File(root, "layout.json"), "{\"aspect_ratio\":\"1:1\",\"canvas_size\":\"{100, 100}\","
                + "\"version\":2.0,\"bg_color\":\"#FFFFFF\",\"layers\":["
                + "{\"id\":\"1\",\"type\":\"media\",\"editable\":1,\"path\":\"1\",\"constraints\":[0.2,0,0,0]},"
                + "{\"id\":\"2\",\"type\":\"image\",\"editable\":0,\"path\":\"2\",\"res_path\":\"2/frame.png\","
                + "\"constraints\":[0,0,0,0]}]}");
        Bitmap photo = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File photoFile = new File(app.getFilesDir(), "photo.png");
        save(photo, photoFile);

        IStaticEditComponent component = ComponentFactory.getInstance().getStaticEditComponent();
        assertTrue(component instanceof StaticEditComponentImpl);
        AtomicInteger ready = new AtomicInteger();
        component.setCallback(new IStaticEditCallback() {
            @Override
            public void onStaticEditReady() {
                ready.incrementAndGet();
            }
        });
        component.setConfig(new StaticEditConfig(app, root.getPath(), false, "1", null, true, 100, 100, true,
                ProcessMode.LOOSE, null, false, 0, 1, true, 0, 0, 10000, true));
        assertEquals(1, ready.get());
        assertEquals(Collections.singletonList("1"), component.getEditableMediaId());
        assertEquals(2, component.getLayers().size());

        View view = component.getStaticEditView();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        host.addView(view, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(host);
        layout(host);
        IStaticCellView cell = component.getCellViewViaLayerId("1");
        assertEquals(100, ((View) cell).getWidth());
        assertEquals(80, ((View) cell).getHeight());
        assertEquals(root.getPath(), component.getCellViewViaLayerId("2").getStaticElement().getRootPath());

        AtomicInteger replaced = new AtomicInteger();
        component.setResToLayer(new Pair<>(photoFile.getPath(), ""), "1", () -> {
            replaced.incrementAndGet();
            return Unit.INSTANCE;
        });
        AtomicInteger processed = new AtomicInteger();
        component.autoProcessEffect(ok -> {
            if (ok) processed.incrementAndGet();
            return Unit.INSTANCE;
        });
        for (int i = 0; i < 100 && processed.get() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        layout(host);
        assertEquals(1, processed.get());
        assertEquals(1, replaced.get());
        assertEquals(photoFile.getPath(), cell.getStaticElement().getLocalImageSrcPath());
        assertNotNull(cell.getFrontBitmap());

        Bitmap result = component.getEditBitmap(100, 100);
        File out = new File(app.getFilesDir(), "result.png");
        save(result, out);
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        assertEquals(Color.RED, saved.getPixel(50, 10));
        assertEquals(Color.BLUE, saved.getPixel(50, 60));
    }

    /**
     * The editor's story (what the MV player and My Story take) holds the cells with the photo put
     * in; saved into a folder it copies the template with my_story.json and the thumbnail, and a
     * story reopened from that folder takes its template id from the saved json.
     */
    @Test
    public void savesStoryAndReopensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "template2");
        root.mkdirs();
        write(new File(root, "layout.json"), "{\"aspect_ratio\":\"1:1\",\"canvas_size\":\"{100, 100}\","
                + "\"version\":2.0,\"bg_color\":\"#00FF00\",\"layers\":["
                + "{\"id\":\"1\",\"type\":\"media\",\"editable\":1,\"path\":\"1\",\"constraints\":[0,0,0,0]}]}");
        Bitmap photo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File photoFile = new File(app.getFilesDir(), "photo2.png");
        save(photo, photoFile);
        IStaticEditComponent component = ComponentFactory.getInstance().getStaticEditComponent();
        component.setConfig(new StaticEditConfig(app, root.getPath(), false, "tpl7", null, true, 100, 100, true,
                ProcessMode.LOOSE, null, false, 0, 1, true, 0, 0, 10000, true));
        component.setResToLayer(new Pair<>(photoFile.getPath(), ""), "1", () -> Unit.INSTANCE);

        IStoryConfig story = component.getStaticEditStoryConfig();
        assertEquals("tpl7", story.getTemplateId());
        assertEquals(Color.GREEN, story.getBgColor());
        assertEquals(photoFile.getPath(), story.getElements().get(0).getLocalImageSrcPath());
        story.setThumbBitmap(photo);
        File folder = new File(app.getFilesDir(), "my_story/1");
        String json = component.saveStaticEditStoryConfig(folder.getPath(), story);
        assertTrue(json.contains("tpl7"));
        assertTrue(new File(folder, "layout.json").exists());
        assertTrue(new File(folder, "template_thumb.jpg").exists());
        assertEquals(root.getPath(), story.getRootPath());

        component.setConfig(new StaticEditConfig(app, folder.getPath(), false, null, null, true, 100, 100, true,
                ProcessMode.LOOSE, null, true, 0, 1, true, 0, 0, 10000, true));
        IStoryConfig reopened = component.getStaticEditStoryConfig();
        assertEquals("tpl7", reopened.getTemplateId());
        assertEquals(folder.getPath(), reopened.getRootPath());
    }

    /**
     * A photo pinched with two fingers and then dragged on with the finger left down follows that
     * finger from where it is, not from where the gesture began.
     */
    @Test
    public void photoDraggedAfterAPinchFollowsTheFingerLeft() {
        View photo = new View(RuntimeEnvironment.getApplication());
        ImageTouchListener listener = new ImageTouchListener();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        listener.onTouch(photo, touch(MotionEvent.ACTION_DOWN, 0f));
        listener.onTouch(photo, touch(MotionEvent.ACTION_POINTER_DOWN | second, 0f, 100f));
        listener.onTouch(photo, touch(MotionEvent.ACTION_MOVE, 50f, 150f));
        listener.onTouch(photo, touch(MotionEvent.ACTION_POINTER_UP | second, 50f, 150f));
        listener.onTouch(photo, touch(MotionEvent.ACTION_MOVE, 55f));
        listener.onTouch(photo, touch(MotionEvent.ACTION_MOVE, 60f));
        assertEquals(5f, photo.getTranslationX(), 0.01f);
    }

    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
        }
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /**
     * A text added to the template (as the editor screen's text panel adds it) gets a layer id, a
     * layer in layout.json and a text view; editing changes the view's text, deleting takes the layer
     * and the view away again.
     */
    @Test
    public void addsEditsAndDeletesText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "template3");
        root.mkdirs();
        File layoutFile = new File(root, "layout.json");
        write(layoutFile, "{\"aspect_ratio\":\"1:1\",\"canvas_size\":\"{100, 100}\",\"version\":2.0,"
                + "\"bg_color\":\"#FFFFFF\",\"layers\":[{\"id\":\"1\",\"type\":\"media\",\"editable\":1,"
                + "\"path\":\"1\",\"constraints\":[0,0,0,0]}]}");
        IStaticEditComponent component = ComponentFactory.getInstance().getStaticEditComponent();
        component.setConfig(new StaticEditConfig(app, root.getPath(), false, "tpl3", null, true, 100, 100, true,
                ProcessMode.LOOSE, null, false, 0, 1, true, 0, 0, 10000, true));

        TextElement text = new TextElement();
        text.setText("Hello");
        AtomicReference<String> added = new AtomicReference<>();
        component.addDyTextLayer(false, text, id -> {
            added.set(id);
            return Unit.INSTANCE;
        });
        waitFor(() -> added.get() != null);
        String id = added.get();
        DynamicText view = (DynamicText) component.getDyTextViewsViaLayerId(id);
        assertNotNull(view);
        String json = new String(Files.readAllBytes(layoutFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(json.contains("\"id\":\"" + id + "\"") && json.contains("Hello"));

        IDynamicTextConfig edited = view.getStaticElement().clone();
        edited.setText("World");
        component.updateDyTextLayer(id, edited);
        assertEquals("World", view.getStaticElement().getText());

        component.deleteDyText(id);
        waitFor(() -> {
            try {
                return !new String(Files.readAllBytes(layoutFile.toPath()), StandardCharsets.UTF_8).contains("Hello");
            } catch (IOException e) {
                return false;
            }
        });
        assertNull(component.getDyTextViewsViaLayerId(id));
    }

    /**
     * A photo given with the template (with its processed picture) also fills the layer that takes
     * its image from the media layer, in place of that layer's template picture.
     */
    @Test
    public void linkedLayerShowsThePhotoGivenWithTheTemplate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "template_link");
        new File(root, "2").mkdirs();
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        save(frame, new File(root, "2/frame.png"));
        write(new File(root, "layout.json"), "{\"aspect_ratio\":\"1:1\",\"canvas_size\":\"{100, 100}\","
                + "\"version\":2.0,\"bg_color\":\"#FFFFFF\",\"layers\":["
                + "{\"id\":\"1\",\"type\":\"media\",\"editable\":1,\"path\":\"1\",\"constraints\":[0,0,0,0]},"
                + "{\"id\":\"2\",\"type\":\"image\",\"editable\":0,\"path\":\"2\",\"res_path\":\"2/frame.png\","
                + "\"constraints\":[0,0,0,0],\"refs\":[{\"id\":\"1\",\"type\":\"image\"}]}]}");
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File photoFile = new File(app.getFilesDir(), "template_link.png");
        save(photo, photoFile);
        File processed = new File(app.getFilesDir(), "template_link_p2_1.png");
        save(photo, processed);
        IStaticEditComponent component = ComponentFactory.getInstance().getStaticEditComponent();
        component.setConfig(new StaticEditConfig(app, root.getPath(), false, "tplLink",
                new java.util.ArrayList<>(Collections.singletonList(new Pair<>(photoFile.getPath(), processed.getPath()))),
                true, 100, 100, true, ProcessMode.LOOSE, null, false, 0, 1, true, 0, 0, 10000, true));
        IStaticCellView linked = component.getCellViewViaLayerId("2");
        // The linked cell is pointed at a file that holds the photo.
        waitFor(() -> linked.getStaticElement().getLocalImageTargetPath() != null
                && new File(linked.getStaticElement().getLocalImageTargetPath()).exists());
        Bitmap shown = BitmapFactory.decodeFile(linked.getStaticElement().getLocalImageTargetPath());
        assertEquals(Color.BLUE, shown.getPixel(50, 50));
    }

    /**
     * A filter result made by the effect editor is kept as the layer's filter result: saved under
     * the editor's folder and read back with the layer's filter parameters.
     */
    @Test
    public void keepsFilterResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IStaticEditComponent component = loadOneCellTemplate(app, "template4");
        Bitmap filtered = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        filtered.eraseColor(Color.RED);
        AtomicInteger saved = new AtomicInteger();
        component.saveNewFilterBmp("1", filtered, () -> {
            saved.incrementAndGet();
            return Unit.INSTANCE;
        });
        waitFor(() -> saved.get() == 1);

        ImageLayerProperties param = component.getFilterEditParam("1", true);
        int pixel = param.getImageBitmap().getPixel(25, 25);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 50);
        assertTrue(new File(app.getFilesDir(), "edit").list().length > 0);
    }

    /**
     * A template layer that asks for a blur gets it when its photo is put in: the blur module blurs
     * the photo (here all of it: the mask is the photo, dark everywhere), the layer keeps the result
     * (saved under the editor's folder) and the saved template shows the red and blue halves run into
     * each other at their border.
     */
    @Test
    public void blursLayerAsTemplateAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        for (int y = 0; y < 100; y++) for (int x = 0; x < 50; x++) photo.setPixel(x, y, Color.RED);
        IStaticEditComponent component = processActions(app, "template5",
                "{\"type\":\"blur\",\"bokehType\":1,\"intensity\":6}", photo);
        layout((View) component.getStaticEditView().getParent());

        Bitmap result = component.getEditBitmap(100, 100);
        int border = result.getPixel(49, 50);
        assertTrue(Color.red(border) > 40 && Color.blue(border) > 40);
        assertEquals(Color.RED, result.getPixel(10, 50));
        File[] saved = new File(app.getFilesDir(), "edit").listFiles((dir, name) -> name.startsWith("thumb_blur_p2_1_"));
        assertEquals(1, saved.length);
        assertTrue(Color.blue(BitmapFactory.decodeFile(saved[0].getPath()).getPixel(49, 50)) > 40);
    }

    /**
     * A template layer that asks for a segment then a bokeh gets them when its photo is put in: the
     * cloud (its stand-in on this machine) cuts the red band out, and the bokeh blurs the blue around
     * it into the band's edge while the band stays.
     */
    @Test
    public void segmentsThenBokehsLayerAsTemplateAsks() throws Exception {
        CloudAlgoServer server = new CloudAlgoServer();
        try {
            FaceSegmentEngineTest.useCloud(server);
            Application app = RuntimeEnvironment.getApplication();
            Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.BLUE);
            for (int y = 0; y < 100; y++) for (int x = 30; x < 70; x++) photo.setPixel(x, y, Color.RED);
            IStaticEditComponent component = processActions(app, "template_sb",
                    "{\"type\":\"segment\"},{\"type\":\"bokeh\",\"bokehType\":1,\"intensity\":6}", photo);
            Bitmap result = component.getCellViewViaLayerId("1").getP2Bitmap();
            assertEquals(Color.RED, result.getPixel(30, 50));
            assertEquals(Color.BLUE, result.getPixel(5, 50));
            boolean mixed = false;
            for (int x = 20; x < 30; x++) mixed |= Color.red(result.getPixel(x, 50)) > 30 && Color.blue(result.getPixel(x, 50)) > 150;
            assertTrue(mixed);
        } finally {
            server.stop();
        }
    }

    /**
     * A template's multiexp action blends its exposure over the photo through the double exposure
     * component (the filter component the Application registered); the result is kept and saved as
     * the layer's double exposure, which the effect editor's page reads back.
     */
    @Test
    public void blendsExposureAsTemplateAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File exposure = new File(app.getFilesDir(), "exposure7");
        exposure.mkdirs();
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        IStaticEditComponent component = processActions(app, "template7",
                "{\"type\":\"multiexp\",\"path\":\"" + exposure.getPath() + "\"}", photo);

        File[] saved = new File(app.getFilesDir(), "edit").listFiles((dir, name) -> name.startsWith("thumb_multi_exp_p2_1_"));
        assertEquals(1, saved.length);
        assertNotNull(component.getDoubleExposureEditParam("1").getImageBitmap());
    }

    /**
     * A double exposure made by the effect editor is kept for the layer (its strength, matrix and
     * result, saved under the editor's folder); the editor reads it back with the result loaded,
     * and gets nothing for a layer without one.
     */
    @Test
    public void keepsDoubleExposure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IStaticEditComponent component = loadOneCellTemplate(app, "template6");
        assertNull(component.getDoubleExposureEditParam("1"));
        Bitmap exposed = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        exposed.eraseColor(Color.GREEN);
        float[] mat = {0.5f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
        AtomicInteger saved = new AtomicInteger();
        component.saveMultiExpResult("1", "exposure.png", 0.8f, mat, exposed, true, () -> {
            saved.incrementAndGet();
            return Unit.INSTANCE;
        });
        waitFor(() -> saved.get() == 1);

        MaskLayerProperties param = component.getDoubleExposureEditParam("1");
        int pixel = param.getImageBitmap().getPixel(25, 25);
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 50);
        assertEquals(0.5f, param.getColorMatrix()[0], 0f);
    }

    /**
     * A stroke made by the effect editor is kept for the layer: its picture saved under the editor's
     * folder and its settings; the editor reads them back with the layer's cut-out mask, and gives
     * nothing while the layer has no mask.
     */
    @Test
    public void keepsStroke() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IStaticEditComponent component = loadOneCellTemplate(app, "template7");
        assertNull(component.getStrokeEditParam("1"));
        Bitmap mask = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        AtomicInteger saved = new AtomicInteger();
        keepCutout(component, mask, saved);
        Bitmap stroke = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        stroke.eraseColor(Color.RED);
        StrokeResultInfo info = new StrokeResultInfo();
        info.setStrokeType(StrokeType.S02.getValue());
        info.setStrokeWidth(6f);
        component.saveStrokeResult("1", info, stroke, true, () -> {
            saved.incrementAndGet();
            return Unit.INSTANCE;
        });
        waitFor(() -> saved.get() == 2);

        BitmapLayerProperties param = component.getStrokeEditParam("1");
        assertEquals(StrokeType.S02, param.getStrokeType());
        assertEquals(6f, param.getStrokeWidth(), 0f);
        assertEquals(Color.WHITE, param.getForegroundBitmap().getPixel(25, 25));
        File[] files = new File(app.getFilesDir(), "edit").listFiles((dir, name) -> name.startsWith("thumb_stroke_"));
        assertEquals(1, files.length);
        assertEquals(Color.RED, BitmapFactory.decodeFile(files[0].getPath()).getPixel(25, 25));
    }

    /**
     * A stroke edit on a layer with a cut-out draws the stroke module's outline just outside the
     * mask, and the layer keeps it with its settings and its picture saved under the editor's folder.
     */
    @Test
    public void strokesLayerCutout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IStaticEditComponent component = loadOneCellTemplate(app, "template_stroke");
        Bitmap mask = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        for (int y = 15; y < 35; y++) for (int x = 15; x < 35; x++) mask.setPixel(x, y, Color.WHITE);
        AtomicInteger done = new AtomicInteger();
        keepCutout(component, mask, done);
        component.setEditParamCallback(new IParamEditCallback() {
            @Override
            public void finishEdit() {
                done.incrementAndGet();
            }
        });
        component.strokeEdit("1", StrokeType.DEFAULT, "#FF0000", 4f, null, null, null, "", true);
        waitFor(() -> done.get() == 2);

        BitmapLayerProperties param = component.getStrokeEditParam("1");
        Bitmap stroke = param.getStrokeBitmap();
        assertEquals(Color.RED, stroke.getPixel(13, 25));
        assertEquals(Color.RED, stroke.getPixel(25, 37));
        assertEquals(0, stroke.getPixel(25, 25));
        assertEquals(0, stroke.getPixel(5, 25));
        assertEquals(StrokeType.DEFAULT, param.getStrokeType());
        assertEquals(4f, param.getStrokeWidth(), 0f);
        File[] files = new File(app.getFilesDir(), "edit").listFiles((dir, name) -> name.startsWith("thumb_stroke_"));
        assertEquals(1, files.length);
        assertEquals(Color.RED, BitmapFactory.decodeFile(files[0].getPath()).getPixel(13, 25));
    }

    /**
     * A new background put behind the layer's cut-out is kept: the subject stays over the new
     * background in the layer's picture and in the result saved under the editor's folder, and the
     * editor's background parameters give that result with its preview through the cut-out mask.
     */
    @Test
    public void putsNewBackgroundBehindCutout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IStaticEditComponent component = loadOneCellTemplate(app, "template8");
        Bitmap mask = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 50; y++) for (int x = 0; x < 25; x++) mask.setPixel(x, y, Color.WHITE);
        AtomicInteger saved = new AtomicInteger();
        keepCutout(component, mask, saved);
        Bitmap subject = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 50; y++) for (int x = 0; x < 25; x++) subject.setPixel(x, y, Color.RED);
        Bitmap background = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.GREEN);
        component.saveBackgroundResult("1", subject, background, () -> {
            saved.incrementAndGet();
            return Unit.INSTANCE;
        });
        waitFor(() -> saved.get() == 2);

        FaceLayerProperties param = component.getBgEditParam("1");
        Bitmap result = param.getImageBitmap();
        assertTrue(Color.red(result.getPixel(10, 25)) > 200 && Color.green(result.getPixel(10, 25)) < 50);
        assertTrue(Color.green(result.getPixel(40, 25)) > 200 && Color.red(result.getPixel(40, 25)) < 50);
        assertEquals(0, Color.alpha(param.getPreviewBitmap().getPixel(40, 25)));
        File[] files = new File(app.getFilesDir(), "edit").listFiles((dir, name) -> name.startsWith("thumb_bg_p2_1_"));
        assertEquals(1, files.length);
        assertTrue(Color.green(BitmapFactory.decodeFile(files[0].getPath()).getPixel(40, 25)) > 200);
    }

    /**
     * An edit kept by the effect editor (here a double exposure kept without saving) is applied to
     * the layer when the editor saves its parameters, as the effect editor's confirm does: the
     * template shows it and the layer's output is written under the editor's folder.
     */
    @Test
    public void savesKeptEditIntoTheLayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IStaticEditComponent component = loadOneCellTemplate(app, "template9");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        host.addView(component.getStaticEditView(), new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(host);
        layout(host);
        component.showAllLayerBitmap();
        assertEquals(Color.BLUE, component.getEditBitmap(100, 100).getPixel(50, 50));
        Bitmap exposed = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        exposed.eraseColor(Color.GREEN);
        component.saveMultiExpResult("1", "exposure.png", 0.8f, new float[9], exposed, false, null);

        component.saveParamEdit("1", true);
        layout(host);
        assertEquals(Color.GREEN, component.getEditBitmap(100, 100).getPixel(50, 50));
        File edit = new File(app.getFilesDir(), "edit");
        AtomicReference<Bitmap> saved = new AtomicReference<>();
        waitFor(() -> {
            String[] files = edit.list((dir, name) -> name.startsWith("thumb_valid_p2_1_"));
            if (files != null && files.length == 1) saved.set(BitmapFactory.decodeFile(new File(edit, files[0]).getPath()));
            return saved.get() != null;
        });
        assertEquals(Color.GREEN, saved.get().getPixel(25, 25));
    }

    /**
     * Bokeh of a layer (as the editor's param chain runs it) around the cut-out the mask editor kept:
     * through the effect holder and the blur module, the background half runs into the subject at
     * their border while the subject stays; the result is saved and read back with the layer's bokeh.
     */
    @Test
    public void bokehsLayerAroundItsCutout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "template_bokeh");
        root.mkdirs();
        write(new File(root, "layout.json"), "{\"aspect_ratio\":\"1:1\",\"canvas_size\":\"{100, 100}\","
                + "\"version\":2.0,\"bg_color\":\"#FFFFFF\",\"layers\":[{\"id\":\"1\",\"type\":\"media\","
                + "\"editable\":1,\"path\":\"1\",\"constraints\":[0,0,0,0]}]}");
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Bitmap mask = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 100; y++) for (int x = 0; x < 50; x++) {
            photo.setPixel(x, y, Color.RED);
            mask.setPixel(x, y, Color.MAGENTA);
        }
        File photoFile = new File(app.getFilesDir(), "photo_bokeh.png");
        save(photo, photoFile);
        IStaticEditComponent component = ComponentFactory.getInstance().getStaticEditComponent();
        component.setConfig(new StaticEditConfig(app, root.getPath(), false, "tpl_bokeh", null, true, 100, 100, true,
                ProcessMode.LOOSE, null, false, 0, 1, true, 0, 0, 10000, true));
        component.setResToLayer(new Pair<>(photoFile.getPath(), ""), "1", () -> Unit.INSTANCE);
        component.getCellViewViaLayerId("1").setP2Bitmap(photo);
        component.saveSegmentResult("1", mask, mask, photo, photo, KSizeLevel.NONE, false, null);
        AtomicInteger done = new AtomicInteger();
        component.setEditParamCallback(new IParamEditCallback() {
            @Override
            public void finishEdit() {
                done.incrementAndGet();
            }
        });
        component.bokenEdit("1", FaceSegmentView.BokehType.DISK, 6f, true);
        waitFor(() -> done.get() == 1);

        HairLayerProperties param = component.getBokehEditParam("1");
        Bitmap result = param.getImageBitmap();
        int subject = result.getPixel(10, 50);
        assertTrue(Color.red(subject) > 240 && Color.blue(subject) < 20);
        int border = result.getPixel(51, 50);
        assertTrue(Color.red(border) > 40 && Color.blue(border) > 40);
        assertTrue(Color.red(result.getPixel(90, 50)) < 20);
        assertEquals(FaceSegmentView.BokehType.DISK, param.getBokehType());
        File[] saved = new File(app.getFilesDir(), "edit").listFiles((dir, name) -> name.startsWith("thumb_bokeh_p2_1_"));
        assertEquals(1, saved.length);
    }

    /**
     * A split colours result is kept for the layer (its filter and values, and the result saved
     * under the editor's folder); the editor reads it back with the result loaded, and gets nothing
     * for a layer without one.
     */
    @Test
    public void keepsSplitColours() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IStaticEditComponent component = loadOneCellTemplate(app, "template_sc");
        assertNull(component.getSplitColorParam("1"));
        Bitmap split = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        split.eraseColor(Color.YELLOW);
        AtomicInteger saved = new AtomicInteger();
        component.saveSplitColorsResult("1", new SplitColorEditParam("sc/filter.png", 0.7f, 30f, 0.5f, 20f), split, true, () -> {
            saved.incrementAndGet();
            return Unit.INSTANCE;
        });
        waitFor(() -> saved.get() == 1);

        int pixel = component.getSplitColorParam("1").getImageBitmap().getPixel(25, 25);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) < 50);
        File[] files = new File(app.getFilesDir(), "edit").listFiles((dir, name) -> name.startsWith("thumb_sc_p2_1_"));
        assertEquals(1, files.length);
        assertTrue(Color.blue(BitmapFactory.decodeFile(files[0].getPath()).getPixel(25, 25)) < 50);
    }

    /**
     * A template layer that asks for split colours gets them when its photo is put in: the split
     * colours module moves the red and blue channels apart along the action's angle, so red and blue
     * meet where the photo's red and blue halves border; the layer keeps the result (saved under
     * the editor's folder) and its cell shows it.
     */
    @Test
    public void splitsLayerColoursAsTemplateAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        for (int y = 0; y < 100; y++) for (int x = 0; x < 50; x++) photo.setPixel(x, y, Color.RED);
        IStaticEditComponent component = processActions(app, "template_split",
                "{\"type\":\"splitcolors\",\"angle\":0,\"spread\":10,\"color\":120}", photo);

        Bitmap split = component.getSplitColorParam("1").getImageBitmap();
        int border = split.getPixel(45, 50);
        assertTrue(Color.red(border) > 150 && Color.blue(border) > 150);
        assertTrue(Color.blue(split.getPixel(10, 50)) < 20);
        assertEquals(border, component.getCellViewViaLayerId("1").getP2Bitmap().getPixel(45, 50));
        assertEquals(1, new File(app.getFilesDir(), "edit").list((dir, name) -> name.startsWith("thumb_sc_p2_1_")).length);
    }

    /**
     * A template layer that asks for a cloud style gets it when its photo is put in: the photo goes
     * through the cloud algorithm (the stand-in server on this machine), the layer keeps the styled
     * picture (cached under the editor's folder) and its cell shows it.
     */
    @Test
    public void stylesLayerAsTemplateAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudAlgoServer server = new CloudAlgoServer();
        CloudConfig.getInstance().setHost(server.getHost());
        CloudAlgoConfig.getInstance().setHost(server.getHost());
        CloudAlgoConfig.getInstance().setUseHttps(false);
        try {
            Bitmap photo = Bitmap.createBitmap(80, 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(photo);
            canvas.drawColor(Color.rgb(30, 60, 190));
            Paint skin = new Paint();
            skin.setColor(Color.rgb(224, 172, 140));
            canvas.drawOval(20, 20, 60, 75, skin);
            IStaticEditComponent component = processActions(app, "template10",
                    "{\"type\":\"cloudalgo\",\"params\":{\"style\":\"cartoon\"},\"cloudalgoPath\":\"algo/v1/pic/style\"}", photo);

            Bitmap styled = component.getStEditParam("1").getImageBitmap();
            assertTrue(styled.getPixel(40, 45) != photo.getPixel(40, 45));
            assertEquals(styled.getPixel(40, 45), component.getCellViewViaLayerId("1").getP2Bitmap().getPixel(40, 45));
            assertEquals(1, new File(app.getFilesDir(), "edit").list((dir, name) -> name.startsWith("thumb_st_p2_1_")).length);
        } finally {
            server.stop();
        }
    }

    /**
     * A template layer that asks for a video segmentation gets it when its media is put in: the
     * segmentation reads the media's first frame, and the layer keeps its picture and the
     * segmentation's key that the player reads for its frames.
     */
    @Test
    public void segmentsLayerVideoAsTemplateAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File photoFile = new File(app.getFilesDir(), "template_vs.png");
        ShadowMediaMetadataRetriever.addFrame(photoFile.getPath(), 0, photo);
        IStaticEditComponent component = processActions(app, "template_vs", "{\"type\":\"video_segment\"}", photo);

        ShapeLayerProperties param = component.getVideoSegmentParam("1");
        assertEquals(photoFile.getPath(), param.getShapePath());
        assertEquals(Color.BLUE, param.getImageBitmap().getPixel(50, 50));
    }

    /** A layer's media segmented through the editor's effect holder keeps the segmentation's key. */
    @Test
    public void segmentsLayerVideoThroughEffectHolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        File photoFile = new File(app.getFilesDir(), "template_vs2.png");
        ShadowMediaMetadataRetriever.addFrame(photoFile.getPath(), 0, photo);
        IStaticEditComponent component = processActions(app, "template_vs2", "", photo);
        AtomicInteger finished = new AtomicInteger();
        ((VideoSegmentInterface) component).handleLayerVideoSegment(component.getTaskUid("1"), app,
                component.getCellViewViaLayerId("1"), "1", photo, uid -> { finished.incrementAndGet(); return Unit.INSTANCE; });
        waitFor(() -> finished.get() > 0);
        assertEquals(photoFile.getPath(), component.getVideoSegmentParam("1").getShapePath());
    }

    /**
     * Puts the photo into a one-layer template of its size whose layer asks for the action, shown in
     * a 100x100 host with a 1px group for the off-screen blends, and runs the template's actions.
     */
    private static IStaticEditComponent processActions(Application app, String name, String action, Bitmap photo) throws Exception {
        int w = photo.getWidth(), h = photo.getHeight();
        File root = new File(app.getFilesDir(), name);
        root.mkdirs();
        write(new File(root, "layout.json"), "{\"aspect_ratio\":\"" + w + ":" + h + "\",\"canvas_size\":\"{" + w + ", " + h + "}\","
                + "\"version\":2.0,\"bg_color\":\"#FFFFFF\",\"layers\":[{\"id\":\"1\",\"type\":\"media\","
                + "\"editable\":1,\"path\":\"1\",\"constraints\":[0,0,0,0],\"actions\":[" + action + "]}]}");
        File photoFile = new File(app.getFilesDir(), name + ".png");
        save(photo, photoFile);
        IStaticEditComponent component = ComponentFactory.getInstance().getStaticEditComponent();
        component.setConfig(new StaticEditConfig(app, root.getPath(), false, name, null, true, w, h, true,
                ProcessMode.LOOSE, null, false, 0, 1, true, 0, 0, 10000, true));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        host.addView(component.getStaticEditView(), new FrameLayout.LayoutParams(100, 100));
        FrameLayout onePixel = new FrameLayout(activity);
        host.addView(onePixel, new FrameLayout.LayoutParams(1, 1));
        activity.setContentView(host);
        component.setOnePixelGroup(onePixel);
        layout(host);
        component.setResToLayer(new Pair<>(photoFile.getPath(), ""), "1", () -> Unit.INSTANCE);
        AtomicReference<Boolean> processed = new AtomicReference<>();
        component.autoProcessEffect(ok -> {
            processed.set(ok);
            return Unit.INSTANCE;
        });
        waitFor(() -> processed.get() != null);
        assertTrue(processed.get());
        return component;
    }

    private static IStaticEditComponent loadOneCellTemplate(Application app, String name) throws IOException {
        File root = new File(app.getFilesDir(), name);
        root.mkdirs();
        write(new File(root, "layout.json"), "{\"aspect_ratio\":\"1:1\",\"canvas_size\":\"{100, 100}\","
                + "\"version\":2.0,\"bg_color\":\"#FFFFFF\",\"layers\":["
                + "{\"id\":\"1\",\"type\":\"media\",\"editable\":1,\"path\":\"1\",\"constraints\":[0,0,0,0]}]}");
        Bitmap photo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File photoFile = new File(app.getFilesDir(), name + ".png");
        save(photo, photoFile);
        IStaticEditComponent component = ComponentFactory.getInstance().getStaticEditComponent();
        component.setConfig(new StaticEditConfig(app, root.getPath(), false, name, null, true, 100, 100, true,
                ProcessMode.LOOSE, null, false, 0, 1, true, 0, 0, 10000, true));
        component.setResToLayer(new Pair<>(photoFile.getPath(), ""), "1", () -> Unit.INSTANCE);
        component.getStaticEditView();
        return component;
    }

    /**
     * A float layer given a source with a front and a back part (as the template effect editor's
     * float mode gives it) keeps the front part above the photo and gets a new layer with the back
     * part below the photo; the layout is saved in that order and the template drawn so.
     */
    @Test
    public void replacesFloatSourceAboveAndBelowThePhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "template5");
        File src = new File(app.getFilesDir(), "float_src");
        Bitmap band = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 20; y++) for (int x = 0; x < 100; x++) band.setPixel(x, y, Color.RED);
        Bitmap back = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        back.eraseColor(Color.BLUE);
        for (File dir : new File[] {new File(root, "2/staticImage"), new File(src, "fg/staticImage"),
                new File(src, "bg/staticImage")}) {
            dir.mkdirs();
        }
        save(back, new File(root, "2/staticImage/material.png"));
        save(band, new File(src, "fg/staticImage/material.png"));
        save(back, new File(src, "bg/staticImage/material.png"));
        File layoutFile = new File(root, "layout.json");
        write(layoutFile, "{\"aspect_ratio\":\"1:1\",\"canvas_size\":\"{100, 100}\",\"version\":2.0,"
                + "\"bg_color\":\"#FFFFFF\",\"layers\":[{\"id\":\"1\",\"type\":\"media\",\"editable\":1,"
                + "\"path\":\"1\",\"constraints\":[0.5,0,0,0]},{\"id\":\"2\",\"type\":\"image\",\"editable\":0,"
                + "\"path\":\"2\",\"res_path\":\"2/staticImage/material.png\",\"constraints\":[0,0,0,0],"
                + "\"refs\":[{\"id\":\"1\",\"type\":\"floating_scale_x\"}]}]}");
        Bitmap photo = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        File photoFile = new File(app.getFilesDir(), "photo5.png");
        save(photo, photoFile);

        IStaticEditComponent component = ComponentFactory.getInstance().getStaticEditComponent();
        AtomicInteger replaceEvents = new AtomicInteger();
        component.setCallback(new IStaticEditCallback() {
            @Override
            public void onReplaceStart() {
                replaceEvents.incrementAndGet();
            }

            @Override
            public void onReplaceEnd() {
                replaceEvents.addAndGet(10);
            }
        });
        component.setConfig(new StaticEditConfig(app, root.getPath(), false, "tpl5", null, true, 100, 100, true,
                ProcessMode.LOOSE, null, false, 0, 1, true, 0, 0, 10000, true));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        host.addView(component.getStaticEditView(), new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(host);
        component.setResToLayer(new Pair<>(photoFile.getPath(), ""), "1", () -> Unit.INSTANCE);
        layout(host);

        component.replaceFloatSource(new FloatSource(src.getPath(), "", "", "", FloatSourceType.LOCAL,
                "/fg/staticImage", "/bg/staticImage"), "2", true);
        waitFor(() -> replaceEvents.get() == 11);
        assertEquals(11, replaceEvents.get());
        String json = new String(Files.readAllBytes(layoutFile.toPath()), StandardCharsets.UTF_8);
        int below = json.indexOf("\"id\":\"1000\"");
        assertTrue(below >= 0 && below < json.indexOf("\"id\":\"1\",\"type\":\"media\""));
        layout(host);
        component.showAllLayerBitmap();
        Bitmap saved = component.getEditBitmap(100, 100);
        assertEquals(Color.RED, saved.getPixel(50, 10));
        assertEquals(Color.BLUE, saved.getPixel(50, 35));
        assertEquals(Color.GREEN, saved.getPixel(50, 75));
    }

    /**
     * A float layer moved below the photo, in a template whose text lies under the photo, goes
     * just under the photo: above the text, as it is in the list of cells.
     */
    @Test
    public void floatMovedBelowThePhotoGoesJustUnderIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "template_move");
        new File(root, "2").mkdirs();
        Bitmap band = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        band.eraseColor(Color.RED);
        save(band, new File(root, "2/band.png"));
        write(new File(root, "layout.json"), "{\"aspect_ratio\":\"1:1\",\"canvas_size\":\"{100, 100}\",\"version\":2.0,"
                + "\"bg_color\":\"#FFFFFF\",\"layers\":[{\"id\":\"3\",\"type\":\"dyText\",\"editable\":1,"
                + "\"path\":\"3\",\"constraints\":[0,0,0,0]},{\"id\":\"1\",\"type\":\"media\",\"editable\":1,"
                + "\"path\":\"1\",\"constraints\":[0,0,0,0]},{\"id\":\"2\",\"type\":\"image\",\"editable\":0,"
                + "\"path\":\"2\",\"res_path\":\"2/band.png\",\"constraints\":[0,0,0,0]}]}");
        IStaticEditComponent component = ComponentFactory.getInstance().getStaticEditComponent();
        component.setConfig(new StaticEditConfig(app, root.getPath(), false, "tpl_move", null, true, 100, 100, true,
                ProcessMode.LOOSE, null, false, 0, 1, true, 0, 0, 10000, true));
        StaticModelRootView rootView = (StaticModelRootView) component.getStaticEditView();
        View photo = (View) component.getCellViewViaLayerId("1");
        View floating = (View) component.getCellViewViaLayerId("2");
        View text = (View) component.getDyTextViewsViaLayerId("3");
        assertEquals(0, rootView.indexOfChild(text));

        rootView.moveFloatLayer("1", "2", FloatSourceType.BELOW);
        assertEquals(rootView.indexOfChild(photo) - 1, rootView.indexOfChild(floating));
        assertEquals(0, rootView.indexOfChild(text));
    }

    /** Keeps the mask as layer 1's cut-out, as the cut-out editor does, and waits for it; counts it in done. */
    private static void keepCutout(IStaticEditComponent component, Bitmap mask, AtomicInteger done) throws InterruptedException {
        component.saveSegmentResult("1", mask, mask, mask, mask, KSizeLevel.NONE, true, () -> {
            done.incrementAndGet();
            return Unit.INSTANCE;
        });
        waitFor(() -> done.get() == 1);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets the cells' decoding finish on their worker threads, then lays the canvas out. */
    private static void layout(View host) throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper();
        }
        host.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 100, 100);
        ShadowLooper.idleMainLooper();
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
