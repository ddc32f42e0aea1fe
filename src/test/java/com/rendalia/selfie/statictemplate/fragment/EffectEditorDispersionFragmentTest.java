package com.rendalia.selfie.statictemplate.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.effect.layer.BodyLayerProperties;
import com.calnonex.component.base.component.static_edit.IStaticEditComponent;
import com.cydelor.facesegment.FaceSegmentEngineTest;
import com.lanrovo.cloudalgo.server.CloudAlgoServer;
import com.melnetor.bean.TemplateItem;
import com.melnetor.util.FileUtils;
import com.rendalia.selfie.mv.utils.MvResManager;
import com.rendalia.selfie.statictemplate.R;
import com.rendalia.selfie.statictemplate.activity.StEffectEditorActivity;
import com.rendalia.selfie.statictemplate.activity.StEffectIntentRouter;
import com.rendalia.selfie.statictemplate.utils.PathUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The effect editor's dispersion mode as the router opens it for a template with dispersionCfg: the
 * template's segment action cuts the photo out (cloud algorithm stand-in on this machine). The photo
 * is 330x450, of another size and shape than the template's cell.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectEditorDispersionFragmentTest {

    @Test
    public void cutoutReadiesThePanelAndAShapeIsAppliedAndSaved() throws Exception {
        CloudAlgoServer server = new CloudAlgoServer();
        try {
            StEffectEditorActivity editor = open(server);
            // the cloud got the user's photo (its first upload), and the mask, at the photo's size, covers the disc only (its alpha)
            byte[] upload = new URL(server.getHost() + "/files/1.img").openStream().readAllBytes();
            Bitmap sent = BitmapFactory.decodeByteArray(upload, 0, upload.length);
            assertNear(DISC, sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
            assertNear(Color.WHITE, sent.getPixel(3, 3));
            BodyLayerProperties cutout = ComponentFactory.getInstance().getStaticEditComponent().getCutoutEditParam("1");
            Bitmap mask = BitmapFactory.decodeFile(cutout.getMaskPath());
            assertEquals(330, mask.getWidth());
            assertEquals(450, mask.getHeight());
            assertEquals(255, Color.alpha(mask.getPixel(165, 225)));
            assertEquals(0, Color.alpha(mask.getPixel(3, 3)));
            assertEquals(0, Color.alpha(mask.getPixel(165, 440)));
            // the layer's cut-out leaves the background transparent
            assertEquals(0, Color.alpha(cutout.getImageBitmap().getPixel(3, 3)));
            View container = editor.findViewById(R.id.fl_container);
            waitFor(() -> container.getVisibility() == View.VISIBLE);
            // the panel cuts the same disc out of the layer's picture with that mask
            Field cut = EffectEditorDispersionFragment.class.getDeclaredField("bmpCutOut");
            cut.setAccessible(true);
            Bitmap panelCut = (Bitmap) cut.get(editor.getSupportFragmentManager().findFragmentById(R.id.fl_frag));
            assertEquals(330, panelCut.getWidth());
            assertEquals(450, panelCut.getHeight());
            assertNear(DISC, panelCut.getPixel(165, 225));
            assertEquals(0, Color.alpha(panelCut.getPixel(3, 3)));
            assertEquals(0, Color.alpha(panelCut.getPixel(165, 440)));
            // the compositor hands the render view its surface: the panel renders the photo
            TextureView render = (TextureView) ((ViewGroup) container).getChildAt(0);
            render.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 92);
            // a shape picked in the shard list and applied
            editor.findViewById(R.id.tv_fragment).performClick();
            waitFor(() -> {
                RecyclerView shapes = editor.findViewById(R.id.rv);
                return shapes != null && shapes.getChildCount() > 1;
            });
            RecyclerView shapes = editor.findViewById(R.id.rv);
            shapes.getChildAt(1).performClick();
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            editor.findViewById(R.id.iv_select).performClick();
            waitFor(() -> editor.findViewById(R.id.iv_select) == null);
            // Save (tapped after the taps' throttle) writes the rendered frame to DCIM/Camera and the screen closes
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            editor.findViewById(R.id.fl_title_save).performClick();
            waitFor(editor::isFinishing);
            File[] saved = new File(FileUtils.getExternalDirPath(RuntimeEnvironment.getApplication()), "DCIM/Camera").listFiles((dir, name) -> name.startsWith("SweetSelfie_ST_"));
            assertEquals(1, saved.length);
            assertTrue(saved[0].length() > 0);
        } finally {
            close(server);
        }
    }

    /** The photo's disc, on white. */
    public static final int DISC = Color.rgb(224, 172, 140);

    /**
     * A dispersion template (one cell whose action is segment) opened by the router for a photo of
     * a skin-coloured disc on white, with the cloud answering from server; back once the template's
     * segment action has kept the layer's mask.
     */
    public static StEffectEditorActivity open(CloudAlgoServer server) throws Exception {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        FaceSegmentEngineTest.useCloud(server);
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(PathUtils.getTemplateDir(app), "802");
        root.mkdirs();
        Files.write(new File(root, "layout.json").toPath(), ("{\"aspect_ratio\":\"9:16\",\"canvas_size\":\"{90, 160}\","
                + "\"version\":2.0,\"bg_color\":\"#FFFFFF\",\"layers\":[{\"id\":\"1\",\"type\":\"media\",\"editable\":1,"
                + "\"path\":\"1\",\"constraints\":[0,0,0,0],\"actions\":[{\"type\":\"segment\"}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        Bitmap photo = Bitmap.createBitmap(330, 450, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(DISC);
        canvas.drawCircle(165, 225, 120, paint);
        // a corner pixel apart at each opening: the cloud's upload cache (by the photo's MD5) outlives a test's server
        photo.setPixel(329, 449, 0xff000000 | new Random().nextInt(0x1000000));
        File photoFile = new File(app.getFilesDir(), "dispersion_photo.png");
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MvResManager.INSTANCE.getTemplateDataList().add(new TemplateItem(1, 802, 0, null, 0, 0, null, null, null,
                null, null, 0, 0, "", 999999, 0, null, 0L, 0, 1,
                "{\"dispersionCfg\":{\"strength\":0.3,\"pointSize\":12}}", null, "", null, false, false));
        MvResManager.INSTANCE.setCurrentIndex(0);

        IStaticEditComponent component = ComponentFactory.getInstance().getStaticEditComponent();
        String earlier = component.getCutoutEditParam("1").getMaskPath();
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        StEffectIntentRouter.routeIntent(gallery, new Intent().putExtra("KEY_INIT_TYPE", 1)
                .putStringArrayListExtra("key_element", new ArrayList<>(Collections.singletonList(photoFile.getPath()))));
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(3, intent.getIntExtra("KEY_INIT_TYPE", 0));
        StEffectEditorActivity editor = Robolectric.buildActivity(StEffectEditorActivity.class, intent).setup().get();
        // a mask of its own (an earlier test's stays on the component)
        waitFor(() -> !component.getCutoutEditParam("1").getMaskPath().isEmpty() && !component.getCutoutEditParam("1").getMaskPath().equals(earlier));
        return editor;
    }

    /** Stops server and puts back what open changed (the template list, the taps' throttle). */
    public static void close(CloudAlgoServer server) throws Exception {
        server.stop();
        MvResManager.INSTANCE.getTemplateDataList().clear();
        Field last = com.melnetor.util.ClickThrottle.class.getDeclaredField("sLastPass");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** A colour within a few steps (the upload is a JPEG). */
    private static void assertNear(int expected, int color) {
        assertTrue(Integer.toHexString(color), Math.abs(Color.red(color) - Color.red(expected)) + Math.abs(Color.green(color) - Color.green(expected))
                + Math.abs(Color.blue(color) - Color.blue(expected)) < 24);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }
}
