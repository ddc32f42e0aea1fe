/*
 * Builds a stamp pack on disk (six stamps, a pack thumbnail and a config naming them), hosts
 * StickerFragment in an activity and drives it by taps: the first category opens the grid, a
 * tapped stamp goes through the listener's check and apply calls and closes the grid, and an event
 * posted on the default EventBus opens the grid again. The listener only records what it receives,
 * so the asserts read the picker's calls from its two lists.
 */
package com.rendalia.selfie.statictemplate.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ShopResourcePaths;
import com.rendalia.selfie.statictemplate.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** The sticker picker: a downloaded pack's category opens its grid, a tapped stamp is applied by name and position. */
@RunWith(RobolectricTestRunner.class)
public class StickerFragmentTest {
    /**
     * Writes a 64-pixel square PNG of one colour, making parent directories first since each stamp
     * sits in its own subdirectory.
     */
    private static void png(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * One wait step: the sleep gives background work time to post, then the main looper runs
     * whatever has been posted.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stampOfAPackIsApplied() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        // what the template editor that hosts the picker sets up first
        com.cydelor.advanceditor.editbase.EditConfig.getInstance().init(activity.getApplicationContext());
        ShopResourcePaths.initDirs(activity.getApplicationContext());
        File pack = new File(activity.getFilesDir(), ".CandySelfie/stamp_cats");
        StringBuilder list = new StringBuilder();
        // Each round writes stamp i's thumbnail and image and appends its quoted name, with a
        // comma before all but the first, so the config's list reads "s0","s1" and so on up to
        // "s5".
        for (int i = 0; i < 6; i++) {
            png(new File(pack, "s" + i + "/thumb.png"), Color.rgb(40 * i, 100, 200));
            png(new File(pack, "s" + i + "/stamp.png"), Color.rgb(40 * i, 100, 200));
            list.append(i == 0 ? "" : ",").append("\"s").append(i).append('"');
        }
        png(new File(pack, "thumb.png"), Color.RED);
        try (FileWriter w = new FileWriter(new File(pack, "config.json"))) {
            w.write("{\"name\":\"Cats\",\"list\":[" + list + "]}");
        }

        List<String> asked = new ArrayList<>();
        List<String> applied = new ArrayList<>();
        StickerFragment fragment = new StickerFragment();
        fragment.setCallback(new StickerFragment.StickerActionListener() {
            @Override public void onFinish() { }
            // Returning true lets every stamp through the check; the path handed in is recorded
            // for the assert.
            @Override public boolean canApplyStamp(String path) { asked.add(path); return true; }
            @Override public void applyStamp(String name) { applied.add(name); }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView categories = fragment.getView().findViewById(R.id.recyclerview_stamp_cate);
        // Polls up to 2500 idle steps for the categories to load from disk, since the tap below
        // needs child 0.
        for (int i = 0; i < 2500 && categories.getChildCount() == 0; i++) {
            idle();
        }
        categories.getChildAt(0).performClick();
        idle();
        View stampList = fragment.getView().findViewById(R.id.stamp_list_layout);
        assertEquals(View.VISIBLE, stampList.getVisibility());
        RecyclerView grid = fragment.getView().findViewById(R.id.stamp_list);
        // Waits for at least three grid children, because the stamp tapped next is child 2.
        for (int i = 0; i < 2500 && grid.getChildCount() < 3; i++) {
            idle();
        }
        assertEquals(6, grid.getAdapter().getItemCount());

        View stamp = grid.getChildAt(2);
        stamp.findViewById(com.cydelor.advanceditor.photoedit.R.id.filter_frame_fl).performClick();
        idle();
        // Stamp 2 is checked by its thumbnail path and applied as the pack's config name joined to
        // the position, giving "Cats/2".
        assertTrue(asked.get(0).endsWith("stamp_cats/s2/thumb.png"));
        assertEquals("Cats/2", applied.get(0));
        assertEquals(View.GONE, stampList.getVisibility());

        // The shop's "use" of the pack, handed back on the event bus, opens the pack's grid again.
        EventBus.getDefault().post(new ResourceInfo(7, "cats").setAction(2));
        idle();
        assertEquals(View.VISIBLE, stampList.getVisibility());
    }
}
