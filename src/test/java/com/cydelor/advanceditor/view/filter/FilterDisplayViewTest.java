/*
 * Runs the filter strip against a local resource server that serves one group holding one filter,
 * plus a 7z package for that filter. The package is built once for the whole class and holds only
 * a params.json, and the server stops after all tests. The test waits for the list to load and
 * lays out the group tabs to read the group name. It then clicks the first item, waits for the
 * pick callback, and checks that the downloaded folder holds params.json.
 */
package com.cydelor.advanceditor.view.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.cydelor.advanceditor.adapter.EffectItemAdapter;
import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.mediabridgelib.bean.Filter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import com.calnonex.res.component.ResourceServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The filter strip other screens embed: the list from the resource server, a filter downloaded and picked. */
@RunWith(RobolectricTestRunner.class)
public class FilterDisplayViewTest {
    private static ResourceServer server;

    /** The resource host is read when the Application starts, before each test. */
    @BeforeClass
    public static void startServer() throws Exception {
        // A temporary 7z file with one entry, params.json, containing an empty JSON array. That
        // gives the extracted download a known file to look for.
        File pkg = File.createTempFile("pkg", ".7z");
        try (SevenZOutputFile out = new SevenZOutputFile(pkg)) {
            out.putArchiveEntry(out.createArchiveEntry(new File("params.json"), "params.json"));
            out.write("[]".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        // Read once; the same bytes are served for every request to /f1.7z.
        byte[] pkgBytes = Files.readAllBytes(pkg.toPath());
        // One group named warm (id 1, charge level 1) with one resource, f1, shown as Sun. Its
        // packageUrl is a path relative to the server.
        server = new ResourceServer("[{\"id\":1,\"groupName\":\"warm\",\"chargeLevel\":\"1\",\"resourceList\":[{\"resName\":\"f1\","
                + "\"resShowName\":\"Sun\",\"chargeLevel\":\"1\",\"packageUrl\":\"/f1.7z\"}]}]",
                Map.of("/f1.7z", () -> pkgBytes));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Alternates idling the main looper with 10 ms sleeps, so both posted main-thread work and
     * background work can progress. After 2500 rounds, about 25 s, the final assertion fails with
     * "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void listsFiltersThenDownloadsAndPicksOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialised before the view is created.
        EditConfig.getInstance().init(activity.getApplicationContext());
        FilterDisplayView view = new FilterDisplayView(activity);
        activity.setContentView(view);
        AtomicReference<Filter> picked = new AtomicReference<>();
        AtomicReference<String> pickedName = new AtomicReference<>();
        view.setMViewCallback((filter, name, needCharge) -> {
            // Every pick in this test must arrive with needCharge false. A failing assert here
            // throws inside the callback.
            assertFalse(needCharge);
            pickedName.set(name);
            picked.set(filter);
        });

        RecyclerView items = view.findViewById(R.id.rv_item);
        // The item list fills from the server; a count of one means the single resource has
        // arrived.
        await(() -> items.getAdapter().getItemCount() == 1);
        RecyclerView tabs = view.findViewById(R.id.rv_group);
        // The tabs are not part of a laid-out window, so measuring and laying them out by hand
        // creates the first child view.
        tabs.measure(0, 0);
        tabs.layout(0, 0, 400, 100);
        assertEquals("warm", ((TextView) tabs.getChildAt(0).findViewById(R.id.tv)).getText().toString());

        ((EffectItemAdapter) items.getAdapter()).getClickListener().invoke(0);
        // Invoking the adapter's click listener at position 0 starts the download. The test then
        // waits until the callback delivers the filter.
        await(() -> picked.get() != null);
        assertEquals("Sun", pickedName.get());
        // The filter's path is the folder the package was unpacked into.
        assertTrue(new File(picked.get().getPath(), "params.json").exists());
        // After a successful pick, the current group still reports itself as selectable.
        assertTrue(view.isCurrentGroupSelectable());
    }
}
