package com.rendalia.selfie.statictemplate.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.staticedit.param.LayerEditParam;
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
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import com.calnonex.res.component.ResourceServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The effect editor's multi-exposure mode as the router opens it (init type 3): the template's
 * segment and multiexp actions make the layer's double exposure, the exposure list comes from a
 * resource server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectEditorMultiExpFragmentTest {
    private static ResourceServer server;
    private static volatile byte[] exposurePackage;

    /** The resource module takes the server's address when the Application starts. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new ResourceServer("[{\"id\":1,\"groupName\":\"blend\",\"resourceList\":[{\"resName\":\"exp1\","
                + "\"resShowName\":\"Smoke\",\"chargeLevel\":\"1\",\"packageUrl\":\"/exp1.7z\"}]}]",
                Map.of("/exp1.7z", () -> exposurePackage));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The panel's live view and list come up; Save keeps the blend, exports it and the screen goes on. */
    @Test
    public void blendIsSaved() throws Exception {
        inEditor(EffectEditorMultiExpFragmentTest::saveExports);
    }

    /** Save finishes the screen with one exported picture in DCIM/Camera. */
    private static void saveExports(StEffectEditorActivity editor) throws Exception {
        // the tap throttle keeps the clock of the tests before this one
        java.lang.reflect.Field last = com.melnetor.util.ClickThrottle.class.getDeclaredField("sLastPass");
        last.setAccessible(true);
        last.setLong(null, 0);
        editor.findViewById(R.id.fl_title_save).performClick();
        waitFor(editor::isFinishing);
        File[] saved = new File(FileUtils.getExternalDirPath(editor), "DCIM/Camera")
                .listFiles((dir, name) -> name.startsWith("SweetSelfie_ST_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    /** A server exposure picked is downloaded, blended by the double exposure component and kept for the layer; Save exports it. */
    @Test
    public void pickedExposureIsKept() throws Exception {
        inEditor(editor -> {
            RecyclerView exposures = editor.findViewById(R.id.rv);
            exposures.getChildAt(1).performClick();
            LayerEditParam layer = (LayerEditParam) ComponentFactory.getInstance().getStaticEditComponent()
                    .getDoubleExposureEditParam("1");
            waitFor(() -> layer.getLutPath().contains("Smoke") && new File(layer.getLutPath()).isDirectory());
            // the blend kept, the panel is free again and takes Save
            EffectEditorMultiExpFragment panel = (EffectEditorMultiExpFragment) editor.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof EffectEditorMultiExpFragment).findFirst().get();
            waitFor(() -> !panel.isBusy());
            saveExports(editor);
        });
    }

    interface EditorStep {
        void run(StEffectEditorActivity editor) throws Exception;
    }

    /** Opens the editor from the router on a template with segment and multiexp actions, until its panel is up. */
    private static void inEditor(EditorStep step) throws Exception {
        // the native runtime's first buffer call on the main thread (see StaticEditComponentTest)
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        CloudAlgoServer algo = new CloudAlgoServer();
        try {
            FaceSegmentEngineTest.useCloud(algo);
            Application app = RuntimeEnvironment.getApplication();
            File root = new File(PathUtils.getTemplateDir(app), "803");
            File exposure = new File(root, "exposure");
            exposure.mkdirs();
            Files.write(new File(root, "layout.json").toPath(), ("{\"aspect_ratio\":\"9:16\",\"canvas_size\":\"{90, 160}\","
                    + "\"version\":2.0,\"bg_color\":\"#FFFFFF\",\"layers\":[{\"id\":\"1\",\"type\":\"media\",\"editable\":1,"
                    + "\"path\":\"1\",\"constraints\":[0,0,0,0],\"actions\":[{\"type\":\"segment\"},"
                    + "{\"type\":\"multiexp\",\"path\":\"" + exposure.getPath() + "\"}]}]}").getBytes(StandardCharsets.UTF_8));
            File photo = new File(app.getFilesDir(), "multiexp_photo.png");
            png(photo);
            exposurePackage = exposurePackage(app);
            MvResManager.INSTANCE.getTemplateDataList().add(new TemplateItem(1, 803, 0, null, 0, 0, null, null, null,
                    null, null, 0, 0, "", 999999, 0, null, 0L, 0, 1, null, null, "", null, false, false));
            MvResManager.INSTANCE.setCurrentIndex(0);

            Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
            StEffectIntentRouter.routeIntent(gallery, new Intent().putExtra("KEY_INIT_TYPE", 3).putExtra("KEY_EXTRA", "Blend")
                    .putStringArrayListExtra("key_element", new ArrayList<>(Collections.singletonList(photo.getPath()))));
            Intent intent = shadowOf(gallery).getNextStartedActivity();
            assertEquals(2, intent.getIntExtra("KEY_INIT_TYPE", 0));
            StEffectEditorActivity editor = Robolectric.buildActivity(StEffectEditorActivity.class, intent).setup().get();

            // the template's double exposure is made, and the panel puts its live view up
            FrameLayout container = editor.findViewById(R.id.fl_container);
            waitFor(() -> container.getChildCount() > 0);
            // the device's compositor hands the render view its surface
            ((TextureView) container.getChildAt(0)).getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new SurfaceTexture(0), 90, 160);
            waitFor(() -> container.getVisibility() == View.VISIBLE);
            // the server's exposures follow the template's own
            RecyclerView exposures = editor.findViewById(R.id.rv);
            waitFor(() -> exposures.getChildCount() == 2);
            step.run(editor);
        } finally {
            algo.stop();
            MvResManager.INSTANCE.getTemplateDataList().clear();
        }
    }

    /** A face-coloured oval on a blue ground, for the segment stand-in to cut out. */
    private static void png(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(30, 60, 140));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(224, 172, 140));
        canvas.drawOval(25, 40, 65, 120, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** An exposure package: its thumbnail. */
    private static byte[] exposurePackage(Application app) throws Exception {
        File thumb = new File(app.getCacheDir(), "exp_thumb.png");
        png(thumb);
        File pkg = new File(app.getCacheDir(), "exp1.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(pkg)) {
            out.putArchiveEntry(out.createArchiveEntry(thumb, "thumb.png"));
            out.write(Files.readAllBytes(thumb.toPath()));
            out.closeArchiveEntry();
        }
        return Files.readAllBytes(pkg.toPath());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }
}
