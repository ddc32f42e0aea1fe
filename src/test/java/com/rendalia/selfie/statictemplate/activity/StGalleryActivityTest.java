/*
 * Checks that the template gallery fills a template's photo slot, counts it, compresses it and
 * routes on to the matching editor. pickSlotPhoto prepares what the screen reads: storage
 * permissions, the media store rule, template folder "7" with one media layer taking the given
 * actions, that template as the current MvResManager item and in TemplatePrefs, and a 600 by 600
 * noise JPEG as the device photo. It then opens the gallery, waits until the slot counter reads
 * (0/1) and the static-edit component is laid out in this activity, and posts a PhotoEvent to pick
 * the photo. confirm taps the confirm button and returns the intent it started.
 */
package com.rendalia.selfie.statictemplate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.static_edit.IStaticElement;
import com.calnonex.component.base.component.static_edit.icellview.IAction;
import com.calnonex.component.staticedit.StaticEditComponentImpl;
import com.cydelor.common.utils.ClickUtils;
import com.melnetor.bean.TemplateItem;
import com.melnetor.gallery.MediaStoreRule;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.util.TemplatePrefs;
import com.rendalia.selfie.mv.utils.MvResManager;
import com.rendalia.selfie.statictemplate.R;
import com.rendalia.selfie.statictemplate.cloud.muscle.MuscleEditActivity;
import com.rendalia.selfie.statictemplate.utils.PathUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** The template gallery: a photo picked for the template's slot, compressed, then routed on to the editor. */
@RunWith(RobolectricTestRunner.class)
public class StGalleryActivityTest {

    /**
     * Kept so tearDown can take the screen through pause, stop and destroy; it stays null if a
     * test fails before the screen is built.
     */
    private ActivityController<StGalleryActivity> gallery;

    /** The screen leaves the event bus, and the tap throttle forgets this test's clock (the next test's starts behind it). */
    @After
    public void tearDown() throws Exception {
        if (gallery != null) gallery.pause().stop().destroy();
        MvResManager.INSTANCE.getTemplateDataList().clear();
        // The throttle's last-click time is a private static field, so it is reset by reflection.
        java.lang.reflect.Field last = ClickUtils.class.getDeclaredField("lastClick");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 2500 rounds, each sleeping 10 ms and then moving the main looper's clock on
        // by 50 ms. That lets posted delays of up to 125 s of looper time run out. The assert
        // fails with no message if the condition never held.
        for (int i = 0; i < 2500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the gallery on a downloaded template whose one photo slot has these actions, and picks a device photo for it. */
    private StGalleryActivity pickSlotPhoto(String actions) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreRule.install();
        // a downloaded template: its folder with one editable photo cell, its package recorded
        File root = new File(PathUtils.getTemplateDir(app), "7");
        root.mkdirs();
        // actions is spliced into the JSON as it stands, so callers pass a JSON array literal such
        // as [] or [{"type":"muscle"}].
        Files.write(new File(root, "layout.json").toPath(), ("{\"aspect_ratio\":\"1:1\",\"canvas_size\":\"{100, 100}\","
                + "\"version\":2.0,\"bg_color\":\"#FFFFFF\",\"layers\":[{\"id\":\"1\",\"type\":\"media\",\"editable\":1,"
                + "\"path\":\"1\",\"constraints\":[0,0,0,0],\"actions\":" + actions + "}]}").getBytes(StandardCharsets.UTF_8));
        // The item for id 7 and the TemplatePrefs record share one package URL; together they mark
        // the template as already downloaded.
        MvResManager.INSTANCE.getTemplateDataList().add(new TemplateItem(1, 7, 0, null, 0, 0, null, null, null,
                null, null, 0, 0, "", 999999, 0, "http://templates/7.7z", 0L, 0, 1, null, null, "", null, false, false));
        MvResManager.INSTANCE.setCurrentIndex(0);
        TemplatePrefs.saveTemplate("7", "http://templates/7.7z");
        // a photo of the device, large enough to be compressed
        String photo = MediaStoreRule.addPhoto(app, "Camera", 7, 100);
        // The file behind the new media store entry is overwritten with a 600 by 600 noise
        // picture.
        Bitmap noise = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // Seeded, so every run writes the same pixels. Random pixels compress badly, so the
        // quality-95 JPEG is large and the test can expect a smaller compressed copy.
        Random random = new Random(1);
        // Or-ing in 0xFF000000 makes each pixel fully opaque, whatever nextInt returns.
        for (int y = 0; y < 600; y++) for (int x = 0; x < 600; x++) noise.setPixel(x, y, 0xFF000000 | random.nextInt());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        Intent intent = new Intent(app, StGalleryActivity.class).putExtra("key_path", root.getPath())
                .putExtra("key_id", 7).putExtra("key_aspect_ratio", "1:1");
        gallery = Robolectric.buildActivity(StGalleryActivity.class, intent).setup().visible();
        StGalleryActivity activity = gallery.get();
        TextView count = activity.findViewById(R.id.select_phot_tip_2);
        // (0/1) means none picked of the one slot in layout.json.
        waitFor(() -> "(0/1)".equals(count.getText().toString()));
        // the template's download done: its editor is laid out on this screen
        StaticEditComponentImpl editor = (StaticEditComponentImpl) ComponentFactory.getInstance().getStaticEditComponent();
        // A root view alone is not enough: it must have been created with this activity as its
        // context.
        waitFor(() -> editor.getModelRootView() != null && editor.getModelRootView().getContext() == activity);

        PhotoInfo info = new PhotoInfo();
        info._data = photo;
        EventBus.getDefault().post(new PhotoEvent(Style.SINGLE, info));
        // Checked straight after posting, with no wait, so the gallery must take the event and
        // update the count before post returns.
        assertEquals("(1/1)", count.getText().toString());
        return activity;
    }

    private static Intent confirm(StGalleryActivity activity) throws Exception {
        activity.findViewById(R.id.select_photo_sure).performClick();
        // peekNextStartedActivity waits without taking the intent off the queue, and
        // getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void picksSlotPhotoCompressesAndRoutesToEditor() throws Exception {
        StGalleryActivity activity = pickSlotPhoto("[]");
        // The slot's own photo path, read before confirming, to compare with the element handed to
        // the editor.
        String photo = ComponentFactory.getInstance().getStaticEditComponent().getCellViewViaLayerId("1")
                .getStaticElement().getLocalImageSrcPath();

        Intent editor = confirm(activity);
        assertEquals(StGalleryActivity.class.getPackage().getName() + ".StEditorActivity", editor.getComponent().getClassName());
        assertEquals(activity.getIntent().getStringExtra("key_path"), editor.getStringExtra("key_path"));
        ArrayList<String> elements = editor.getStringArrayListExtra("key_element");
        assertEquals(1, elements.size());
        // The editor gets a new file rather than the slot's path. That file decodes, keeps the
        // 600-pixel width, and is smaller than the original photo.
        assertNotEquals(photo, elements.get(0));
        Bitmap compressed = BitmapFactory.decodeFile(elements.get(0));
        assertNotNull(compressed);
        assertEquals(600, compressed.getWidth());
        assertTrue(new File(elements.get(0)).length() < new File(photo).length());
    }

    /** A template whose layer asks for the muscle action goes to the muscle editor with that action. */
    @Test
    public void routesMuscleTemplateToMuscleEditor() throws Exception {
        Intent muscle = confirm(pickSlotPhoto("[{\"type\":\"muscle\"}]"));
        assertEquals(MuscleEditActivity.class.getName(), muscle.getComponent().getClassName());
        // The parcelable extra comes back as an IAction whose type is the layout's "muscle".
        assertEquals("muscle", ((IAction) muscle.getParcelableExtra("action")).getType());
    }

    /** A template whose layout.json is empty opens with the slot count it was given. */
    @Test
    public void emptyLayoutKeepsGivenSlotCount() throws Exception {
        // No template item or TemplatePrefs record is set up here; templates_img_num 2 is expected
        // to show as (0/2).
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreRule.install();
        File root = new File(PathUtils.getTemplateDir(app), "8");
        root.mkdirs();
        Files.write(new File(root, "layout.json").toPath(), new byte[0]);
        Intent intent = new Intent(app, StGalleryActivity.class).putExtra("key_path", root.getPath())
                .putExtra("key_id", 8).putExtra("key_aspect_ratio", "1:1").putExtra("templates_img_num", 2);
        gallery = Robolectric.buildActivity(StGalleryActivity.class, intent).setup().visible();
        TextView count = gallery.get().findViewById(R.id.select_phot_tip_2);
        waitFor(() -> "(0/2)".equals(count.getText().toString()));
    }

    /** Taking the picked photo out of its slot empties the template's layer again. */
    @Test
    public void deletingPickedPhotoResetsItsSlot() throws Exception {
        StGalleryActivity activity = pickSlotPhoto("[]");
        // The slot element is fetched once and read again after the delete, so the test expects
        // that same element to be emptied in place.
        IStaticElement slot = ComponentFactory.getInstance().getStaticEditComponent().getCellViewViaLayerId("1").getStaticElement();
        assertNotNull(slot.getLocalImageSrcPath());

        RecyclerView list = activity.findViewById(R.id.select_photo_rv_list);
        // Tapping the cancel button on the list's first picked photo removes it from the slot.
        list.getChildAt(0).findViewById(R.id.photo_select_cancel).performClick();
        assertEquals("(0/1)", ((TextView) activity.findViewById(R.id.select_phot_tip_2)).getText().toString());
        assertNull(slot.getLocalImageSrcPath());
    }
}
