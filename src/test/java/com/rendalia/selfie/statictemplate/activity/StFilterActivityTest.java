/*
 * Checks that the filter screen writes a picked filter into a static-edit layer on confirm and
 * leaves the layer untouched on close. openAndPickFilter first builds the editor side: a one-layer
 * 100 by 100 template, the static-edit component configured on it, its view hosted in a plain
 * activity, and a blue photo loaded into layer "1". It then opens StFilterActivity on that photo,
 * gives its render view a surface, waits for the strip to list the server's one filter, and picks
 * it. Each test then confirms or closes and reads the result through the component field.
 */
package com.rendalia.selfie.statictemplate.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.static_edit.IStaticEditComponent;
import com.calnonex.component.base.component.static_edit.ProcessMode;
import com.calnonex.component.staticedit.bean.StaticEditConfig;
import com.cydelor.advanceditor.adapter.EffectItemAdapter;
import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.view.filter.FilterDisplayView;
import com.cydelor.storagesdk.StorageSdk;
import com.rendalia.selfie.statictemplate.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import kotlin.Pair;
import kotlin.Unit;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.After;
import org.junit.Before;
import com.calnonex.res.component.ResourceServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The filter screen on a one-photo template: a filter from the strip, confirm keeps the filtered photo in the layer. */
@RunWith(RobolectricTestRunner.class)
public class StFilterActivityTest {
    /**
     * Started once for the class and stopped after its last test; it serves both the filter list
     * and the package download.
     */
    private static ResourceServer server;

    /** The filter list and package on the resource server, whose host the Application reads at start. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The package holds a single params.json whose content is an empty JSON array. Its bytes
        // are read once here, and the server returns them for every request to /f1.7z.
        File pkg = File.createTempFile("pkg", ".7z");
        try (SevenZOutputFile out = new SevenZOutputFile(pkg)) {
            out.putArchiveEntry(out.createArchiveEntry(new File("params.json"), "params.json"));
            out.write("[]".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        byte[] pkgBytes = Files.readAllBytes(pkg.toPath());
        // One group with one resource shown as "Sun". The strip waits for exactly one item, and
        // the confirm test expects the stored filter path to contain that name.
        server = new ResourceServer("[{\"id\":1,\"groupName\":\"warm\",\"chargeLevel\":\"1\",\"resourceList\":[{\"resName\":\"f1\","
                + "\"resShowName\":\"Sun\",\"chargeLevel\":\"1\",\"packageUrl\":\"/f1.7z\"}]}]",
                Map.of("/f1.7z", () -> pkgBytes));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The strip's list is kept for a day in the app's storage, which outlives a test's Application: the next strip fetches its own. */
    @After
    public void forgetFilterList() {
        StorageSdk.Companion.getInstance().putLong("SP_KEY_RES_FILTER_LIST", 0L);
    }

    /** The strip's tap throttle keeps the clock of an earlier test, which this test's clock starts behind. */
    @Before
    public void resetTapThrottle() throws Exception {
        // The field is private and static, so it is set by reflection; if the field is renamed,
        // getDeclaredField throws and every test here fails before it starts.
        java.lang.reflect.Field last = com.cydelor.advanceditor.photoedit.util.ClickThrottle.class.getDeclaredField("lastTriggerMillis");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /**
     * Set in openAndPickFilter and read after the filter screen has finished, to inspect layer
     * "1"'s filter parameters and bitmaps.
     */
    private IStaticEditComponent component;

    /** The template editor that opens the screen (its one-photo layer, the strip's config), then the screen with a filter picked. */
    private StFilterActivity openAndPickFilter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "filter_template");
        root.mkdirs();
        // The canvas, the photo and the host view are all 100 by 100, so the pixel at (50, 50)
        // that the tests read lies at the centre of the layer's picture.
        Files.write(new File(root, "layout.json").toPath(), ("{\"aspect_ratio\":\"1:1\",\"canvas_size\":\"{100, 100}\","
                + "\"version\":2.0,\"bg_color\":\"#FFFFFF\",\"layers\":["
                + "{\"id\":\"1\",\"type\":\"media\",\"editable\":1,\"path\":\"1\",\"constraints\":[0,0,0,0]}]}")
                .getBytes(StandardCharsets.UTF_8));
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Solid blue, so a filtered photo shows as a centre pixel that is no longer Color.BLUE.
        photo.eraseColor(Color.BLUE);
        File photoFile = new File(app.getFilesDir(), "filter_photo.png");
        try (FileOutputStream out = new FileOutputStream(photoFile)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditConfig.getInstance().init(app);
        component = ComponentFactory.getInstance().getStaticEditComponent();
        component.setConfig(new StaticEditConfig(app, root.getPath(), false, "1", null, true, 100, 100, true,
                ProcessMode.LOOSE, null, false, 0, 1, true, 0, 0, 10000, true));
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(editor);
        // The component's edit view is attached to a set-up activity, at a fixed 100 by 100 size,
        // before any photo is set.
        host.addView(component.getStaticEditView(), new FrameLayout.LayoutParams(100, 100));
        editor.setContentView(host);
        // The photo is loaded asynchronously, hence the wait for P2Bitmap before the filter screen
        // opens. The callback returns Unit.INSTANCE because it is a Kotlin function called from
        // Java.
        component.setResToLayer(new Pair<>(photoFile.getPath(), ""), "1", () -> Unit.INSTANCE);
        waitFor(() -> component.getCellViewViaLayerId("1").getP2Bitmap() != null);

        ArrayList<String> elements = new ArrayList<>(List.of(photoFile.getPath()));
        // The filter screen gets the same photo path under KEY_ELEMENT as the one loaded into the
        // layer.
        Intent intent = new Intent(app, StFilterActivity.class).putStringArrayListExtra(StFilterActivity.KEY_ELEMENT, elements);
        StFilterActivity activity = Robolectric.buildActivity(StFilterActivity.class, intent).setup().get();
        // the filter's render view gets its surface
        View render = ((ViewGroup) activity.findViewById(R.id.pixelGroup)).getChildAt(0);
        // The render view is either the TextureView itself or a group whose first child is one.
        // Robolectric makes no real surface, so the listener is called by hand with a
        // SurfaceTexture at 1 by 1.
        TextureView surface = (TextureView) (render instanceof TextureView ? render : ((ViewGroup) render).getChildAt(0));
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);

        FilterDisplayView strip = activity.findViewById(R.id.fdv);
        RecyclerView items = strip.findViewById(com.cydelor.advanceditor.photoedit.R.id.rv_item);
        // The adapter is set and filled only once the list arrives from the server, so the wait
        // checks both.
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 1);
        ((EffectItemAdapter) items.getAdapter()).getClickListener().invoke(0);
        // picked: the strength bar shows, and the strip is selectable again once the photo is rendered
        waitFor(() -> activity.findViewById(R.id.filterStrengthBar).getVisibility() == View.VISIBLE && strip.getSelectable());
        return activity;
    }

    @Test
    public void confirmKeepsTheFilteredPhotoInTheLayer() throws Exception {
        StFilterActivity activity = openAndPickFilter();
        // Confirm finishes with RESULT_OK and one charge flag per element, which here is a single
        // false for the one photo.
        activity.findViewById(R.id.filterConfirmBtn).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertArrayEquals(new boolean[]{false}, result.getBooleanArrayExtra(StFilterActivity.KEY_CHARGES));
        assertTrue(component.getFilterEditParam("1", false).getFilterPath().contains("Sun"));
        // 0.7 is the strength stored when a filter is picked and the bar is not moved.
        assertEquals(0.7f, component.getFilterEditParam("1", false).getFilterStrength(), 0.001f);
        // the layer now shows the filter's output, no longer the blue photo
        waitFor(() -> component.getCellViewViaLayerId("1").getP2Bitmap().getPixel(50, 50) != Color.BLUE);
        // The filtered picture keeps the layer's 100-pixel width, and getLayerBitmap at 100 by 100
        // also shows a centre that is not blue.
        assertEquals(100, component.getCellViewViaLayerId("1").getP2Bitmap().getWidth());
        assertNotEquals(Color.BLUE, component.getLayerBitmap("1", 100, 100).getPixel(50, 50));
    }

    @Test
    public void cancelAfterAPickLeavesTheLayerAsItWas() throws Exception {
        StFilterActivity activity = openAndPickFilter();
        // Closing reports RESULT_CANCELED, sets the filter path back to an empty string, and
        // leaves the blue photo in the layer.
        activity.findViewById(R.id.filterCloseBtn).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("", component.getFilterEditParam("1", false).getFilterPath());
        assertEquals(Color.BLUE, component.getCellViewViaLayerId("1").getP2Bitmap().getPixel(50, 50));
    }

    /**
     * Runs up to 1250 rounds of a 20 ms sleep, which lets background threads progress, each
     * followed by running the main looper's due tasks: about 25 s in all. The final assert fails
     * with no message if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
