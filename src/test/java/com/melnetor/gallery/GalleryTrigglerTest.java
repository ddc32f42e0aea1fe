/*
 * Checks the two ways GalleryTriggler opens a gallery from the home screen. With triggerFrom
 * "collage", the multi-pick gallery opens; two picked photos and the right-hand button start the
 * collage editor with both photos under "key_photos". The home gallery shows a camera item at
 * position 0 and an ads item at position 3, and a tap on the photo at position 1 opens the advance
 * editor on the newest file. Before each test, storage permissions are granted and two Camera
 * photos are added; after each test, the tap throttles are reset by reflection.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.version2.GalleryActivityTest;
import com.melnetor.gallery.version2.GalleryLayoutEx;
import com.melnetor.gallery.viewholder.AdsViewHolder;
import com.melnetor.gallery.viewholder.CameraViewHolder;
import com.melnetor.gallery.viewholder.PhotoViewHolder;
import com.melnetor.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GalleryTrigglerTest {
    private Application app;
    /**
     * Paths of the two Camera photos added before each test, dated 100 and 200.
     */
    private String older, newer;

    @Before
    public void store() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted up front, so the galleries' permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreRule.install();
        older = MediaStoreRule.addPhoto(app, "Camera", 7, 100);
        newer = MediaStoreRule.addPhoto(app, "Camera", 7, 200);
    }

    /** The tap throttles keep this test's clock, which the next test's clock starts behind. */
    @After
    public void forgetLastTap() throws Exception {
        // Both fields are static, so they are set with a null target; resetting them to 0 clears
        // this test's last tap time.
        for (Field last : new Field[]{com.melnetor.util.ClickThrottle.class.getDeclaredField("sLastPass"),
                com.cydelor.common.utils.ClickUtils.class.getDeclaredField("lastClick")}) {
            last.setAccessible(true);
            last.setLong(null, 0);
        }
    }

    /**
     * The gallery layout is the first child of the fm_gallerylayout container; both tests reach
     * the grid through it.
     */
    private static GalleryLayoutEx layout(Activity activity) {
        return (GalleryLayoutEx) ((ViewGroup) activity.findViewById(com.cydelor.gallery.R.id.fm_gallerylayout)).getChildAt(0);
    }

    @Test
    public void theCollageGalleryHandsItsPicksToTheCollageEditor() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // triggerFrom is a static field and stays set for later calls in the process; "collage"
        // leads here to the collage editor.
        GalleryTriggler.triggerFrom = "collage";
        GalleryTriggler.launcherMultiGallery(home, 5);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryMultiActivityExtend.class.getName(), intent.getComponent().getClassName());

        ActivityController<GalleryMultiActivityExtend> controller = Robolectric.buildActivity(GalleryMultiActivityExtend.class, intent).setup();
        GalleryMultiActivityExtend activity = controller.get();
        // laidOut is given the expected paths newest first.
        RecyclerView grid = GalleryActivityTest.laidOut(layout(activity), newer, older);
        ((PhotoViewHolder) grid.findViewHolderForAdapterPosition(0)).photoView.performClick();
        // The grid is laid out again after the first pick so that position 1 has a bound holder to
        // click.
        grid = GalleryActivityTest.laidOut(layout(activity), newer, older);
        ((PhotoViewHolder) grid.findViewHolderForAdapterPosition(1)).photoView.performClick();
        activity.findViewById(com.cydelor.gallery.R.id.two_btn_right).performClick();

        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.editor.CollageActivity", collage.getComponent().getClassName());
        ArrayList<PhotoInfo> photos = collage.getParcelableArrayListExtra("key_photos");
        // Both picks arrive as PhotoInfo parcelables.
        assertEquals(2, photos.size());
        // Destroying the controller ends the activity before the next test.
        controller.destroy();
    }

    @Test
    public void theHomeGalleryShowsTheCameraItemTheAdsItemAfterARowAndOpensTheEditor() throws Exception {
        // Adds photos dated 300, 400 and 500, giving five Camera photos in all.
        for (int i = 3; i <= 5; i++) {
            MediaStoreRule.addPhoto(app, "Camera", 7, 100 * i);
        }
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GalleryTriggler.launcherGallery(home, false, 6);
        ActivityController<GalleryActivityExtend> controller = Robolectric.buildActivity(GalleryActivityExtend.class,
                shadowOf(home).getNextStartedActivity()).setup();
        GalleryActivityExtend activity = controller.get();
        // The camera and ads items take adapter positions 0 and 3, so the five paths, newest
        // first, fill positions 1, 2, 4, 5 and 6.
        RecyclerView grid = GalleryActivityTest.laidOut(layout(activity),
                app.getFilesDir() + "/Camera/IMG_500.jpg", app.getFilesDir() + "/Camera/IMG_400.jpg",
                app.getFilesDir() + "/Camera/IMG_300.jpg", newer, older);

        assertTrue(grid.findViewHolderForAdapterPosition(0) instanceof CameraViewHolder);
        assertTrue(grid.findViewHolderForAdapterPosition(3) instanceof AdsViewHolder);
        ((PhotoViewHolder) grid.findViewHolderForAdapterPosition(1)).photoView.performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melnetor.selfie.editor.advance.AdvanceEditorActivity", editor.getComponent().getClassName());
        assertTrue(editor.getData().getPath().endsWith("IMG_500.jpg"));
        controller.destroy();
    }
}
