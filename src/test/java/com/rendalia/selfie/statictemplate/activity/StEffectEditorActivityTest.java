package com.rendalia.selfie.statictemplate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.static_edit.IStaticEditComponent;
import com.melnetor.bean.TemplateItem;
import com.melnetor.util.FileUtils;
import com.rendalia.selfie.mv.utils.MvResManager;
import com.rendalia.selfie.statictemplate.R;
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
import java.util.function.BooleanSupplier;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.After;
import com.calnonex.res.component.ResourceServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The effect template editor as the router opens it, on a template made here and float sources
 * from a resource server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class StEffectEditorActivityTest {
    private static ResourceServer server;
    private static volatile byte[] floatPackage;

    /** The resource module takes the server's address when the Application starts. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new ResourceServer("[{\"id\":1,\"groupName\":\"sky\",\"resourceList\":[{\"resName\":\"float1\","
                + "\"resShowName\":\"Float\",\"chargeLevel\":\"1\",\"packageUrl\":\"/float1.7z\"}]}]",
                Map.of("/float1.7z", () -> floatPackage));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() throws Exception {
        MvResManager.INSTANCE.getTemplateDataList().clear();
        java.lang.reflect.Field last = com.melnetor.util.ClickThrottle.class.getDeclaredField("sLastPass");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** Init type 2: a tapped float source goes into the template's float layer around the photo, save writes the picture of the three. */
    @Test
    public void floatSourceIsAppliedAndSaved() throws Exception {
        // the native runtime's first buffer call on the main thread (see StaticEditComponentTest)
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(PathUtils.getTemplateDir(app), "801");
        new File(root, "2/staticImage").mkdirs();
        png(Color.BLUE, new File(root, "2/staticImage/material.png"));
        Files.write(new File(root, "layout.json").toPath(), ("{\"aspect_ratio\":\"9:16\",\"canvas_size\":\"{90, 160}\","
                + "\"version\":2.0,\"bg_color\":\"#FFFFFF\",\"layers\":[{\"id\":\"1\",\"type\":\"media\",\"editable\":1,"
                + "\"path\":\"1\",\"constraints\":[0.5,0,0,0]},{\"id\":\"2\",\"type\":\"image\",\"editable\":0,"
                + "\"path\":\"2\",\"res_path\":\"2/staticImage/material.png\",\"constraints\":[0,0,0,0],"
                + "\"refs\":[{\"id\":\"1\",\"type\":\"floating_scale_x\"}]}]}").getBytes(StandardCharsets.UTF_8));
        File photo = new File(app.getFilesDir(), "effect_photo.png");
        png(Color.GREEN, photo);
        floatPackage = floatPackage(app);
        MvResManager.INSTANCE.getTemplateDataList().add(new TemplateItem(1, 801, 0, null, 0, 0, null, null, null,
                null, null, 0, 0, "", 999999, 0, null, 0L, 0, 1, null, null, "", null, false, false));
        MvResManager.INSTANCE.setCurrentIndex(0);

        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        StEffectIntentRouter.routeIntent(gallery, new Intent().putExtra("KEY_INIT_TYPE", 2)
                .putStringArrayListExtra("key_element", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(StEffectEditorActivity.class.getName(), intent.getComponent().getClassName());
        StEffectEditorActivity editor = Robolectric.buildActivity(StEffectEditorActivity.class, intent).setup().get();

        RecyclerView sources = editor.findViewById(R.id.rv);
        waitFor(() -> sources.getAdapter().getItemCount() == 1 && sources.getChildCount() == 1);
        // the photos are in: the loading spinner is gone
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        sources.getChildAt(0).performClick();
        waitFor(() -> new String(read(new File(root, "layout.json")), StandardCharsets.UTF_8).contains("\"id\":\"1000\""));
        assertTrue(new File(root, "1000/staticImage/material.png").isFile());
        // the template shows the source's part above the photo once it is decoded
        IStaticEditComponent component = ComponentFactory.getInstance().getStaticEditComponent();
        waitFor(() -> {
            Bitmap shown = component.getEditBitmap(90, 160);
            return shown != null && shown.getPixel(45, 4) == Color.RED;
        });

        editor.findViewById(R.id.fl_title_save).performClick();
        File camera = new File(FileUtils.getExternalDirPath(app), "DCIM/Camera");
        waitFor(editor::isFinishing);
        File[] saved = camera.listFiles((dir, name) -> name.startsWith("SweetSelfie_ST_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        // the source's part above the photo (red top), the photo in the lower half, its part below (yellow) elsewhere
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertNear(Color.RED, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 20));
        assertNear(Color.GREEN, picture.getPixel(picture.getWidth() / 5, picture.getHeight() * 3 / 4));
        assertNear(Color.YELLOW, picture.getPixel(picture.getWidth() / 2, picture.getHeight() * 2 / 5));
    }

    /** The picture is a JPEG: a colour within a few steps. */
    private static void assertNear(int expected, int color) {
        assertTrue(Integer.toHexString(color), Math.abs(Color.red(color) - Color.red(expected)) + Math.abs(Color.green(color) - Color.green(expected))
                + Math.abs(Color.blue(color) - Color.blue(expected)) < 24);
    }

    private static void png(int color, File file) throws Exception {
        png(color, 160, file);
    }

    /** A 90x160 picture of the colour down to the row given, transparent below it. */
    private static void png(int color, int rows, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(color);
        new android.graphics.Canvas(bitmap).drawRect(0, 0, 90, rows, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** A float source package: the part above the photo (a red band at the top) and the part below it (yellow). */
    private static byte[] floatPackage(Application app) throws Exception {
        File above = new File(app.getCacheDir(), "above.png");
        png(Color.RED, 24, above);
        File below = new File(app.getCacheDir(), "below.png");
        png(Color.YELLOW, below);
        File pkg = new File(app.getCacheDir(), "float.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(pkg)) {
            for (String name : new String[] {"foreground/staticImage/thumb.png", "foreground/staticImage/material.png",
                    "background/staticImage/material.png"}) {
                File part = name.startsWith("foreground") ? above : below;
                out.putArchiveEntry(out.createArchiveEntry(part, name));
                out.write(Files.readAllBytes(part.toPath()));
                out.closeArchiveEntry();
            }
        }
        return Files.readAllBytes(pkg.toPath());
    }

    /** Up to some twenty-five seconds, the clock moving on (the static editor polls for the decoded photos). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }
}
