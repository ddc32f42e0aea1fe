/*
 * Robolectric tests of MvGalleryActivity. In the first, a two-slot template is filled from a photo
 * in the shadowed media store, and the activity must return compressed copies. In the second, an
 * empty list passed to the slot strip keeps the requested number of slots. Photo picks arrive as
 * PhotoEvents on the default EventBus. The confirm button hands back nothing until every slot is
 * full, and the final result is awaited because compression finishes after the tap.
 */
package com.rendalia.selfie.mv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.TextView;

import com.melnetor.bean.TemplateItem;
import com.melnetor.gallery.MediaStoreRule;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.util.TemplatePrefs;
import com.rendalia.selfie.mv.R;
import com.rendalia.selfie.mv.utils.MvResManager;
import com.rendalia.selfie.statictemplate.utils.PathUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** The MV gallery: the slots of an MV template filled with picked photos, compressed and handed back. */
@RunWith(RobolectricTestRunner.class)
public class MvGalleryActivityTest {

    /** The tap throttles keep this test's clock, which the next test's clock starts behind. */
    @After
    public void tearDown() throws Exception {
        MvResManager.INSTANCE.getTemplateDataList().clear();
        // Both fields are static longs, so they are set with a null target; if either field is
        // renamed, getDeclaredField throws and the teardown fails.
        for (java.lang.reflect.Field last : new java.lang.reflect.Field[]{com.melnetor.util.ClickThrottle.class.getDeclaredField("sLastPass"),
                com.cydelor.common.utils.ClickUtils.class.getDeclaredField("lastClick")}) {
            last.setAccessible(true);
            last.setLong(null, 0);
        }
    }

    /**
     * Up to 2500 rounds, each sleeping 10 ms and advancing the main looper 50 ms: about 25 s of
     * real time and 125 s of looper time before the final assertion.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The check is repeated after the loop so that a timeout fails the test instead of passing
        // silently.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void picksPhotosCompressesAndReturnsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted so the gallery can list and read the media store
        // photo.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreRule.install();
        // the MV template, downloaded before: its package recorded and its folder there
        new File(PathUtils.getTemplateDir(app), "9").mkdirs();
        MvResManager.INSTANCE.getTemplateDataList().add(new TemplateItem(1, 9, 0, null, 0, 0, null, null, null,
                null, null, 0, 0, "", 999999, 0, "http://templates/9.7z", 0L, 0, 1, null, null, "", null, false, false));
        // Index 0 points at the entry just added, the template with id 9.
        MvResManager.INSTANCE.setCurrentIndex(0);
        TemplatePrefs.saveTemplate("9", "http://templates/9.7z");
        String photo = MediaStoreRule.addPhoto(app, "Camera", 9, 100);
        Bitmap noise = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        // Seeded random pixels make the JPEG large and the run repeatable; OR-ing 0xFF000000 keeps
        // every pixel opaque.
        for (int y = 0; y < 600; y++) for (int x = 0; x < 600; x++) noise.setPixel(x, y, 0xFF000000 | random.nextInt());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        // templates_img_num sets the slot count to 2; key_id matches the template recorded above.
        Intent intent = new Intent(app, MvGalleryActivity.class).putExtra("templates_img_num", 2)
                .putExtra("gallery_from", 0).putExtra("key_id", "9");
        MvGalleryActivity activity = Robolectric.buildActivity(MvGalleryActivity.class, intent).setup().visible().get();
        TextView count = activity.findViewById(R.id.select_phot_tip_2);
        PhotoInfo info = new PhotoInfo();
        info._data = photo;
        // Each post picks the same photo once, filling one slot.
        EventBus.getDefault().post(new PhotoEvent(Style.SINGLE, info));
        // With one of the two slots filled, this tap must not finish the activity.
        activity.findViewById(R.id.select_photo_sure).performClick();
        // one of two slots filled: nothing handed back yet
        assertTrue(!activity.isFinishing());
        EventBus.getDefault().post(new PhotoEvent(Style.SINGLE, info));
        assertTrue(count.getText().toString().contains("2/2"));

        activity.findViewById(R.id.select_photo_sure).performClick();
        waitFor(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<String> photos = shadow.getResultIntent().getStringArrayListExtra("key_mv_user_photos");
        assertEquals(2, photos.size());
        // A returned path different from the source shows the activity hands back a copy rather
        // than the original file.
        assertNotEquals(photo, photos.get(0));
        Bitmap compressed = BitmapFactory.decodeFile(photos.get(1));
        assertNotNull(compressed);
        // The 600-pixel width survives compression, so the copy is re-encoded without being scaled
        // down.
        assertEquals(600, compressed.getWidth());
    }

    /** An empty list handed to the slot strip keeps its empty slots. */
    @Test
    public void emptyPhotoListKeepsTheSlots() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MvGalleryActivity.class)
                .putExtra("templates_img_num", 3).putExtra("key_id", "9");
        MvGalleryActivity activity = Robolectric.buildActivity(MvGalleryActivity.class, intent).setup().get();
        activity.photoAdjustView.addPhotos(new ArrayList<>());
        androidx.recyclerview.widget.RecyclerView slots = activity.findViewById(R.id.select_photo_rv_list);
        // The adapter still holds the three slots requested through templates_img_num.
        assertEquals(3, slots.getAdapter().getItemCount());
    }
}
