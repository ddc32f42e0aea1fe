/*
 * Checks the simple gallery's cut mode. With a sticky "cut" GalleryMessage posted, browsing a
 * photo opens the preview pager, and the editor button shows the cut label. Pressing that button
 * starts the intent built by the listener given to Gallery.build, carrying the photo's path. The
 * store holds one Camera photo, so it is at position 0.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.version2.GalleryLayoutEx;
import com.melnetor.gallery.viewholder.PhotoViewHolder;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SimpleGalleryActivityTest {
    /**
     * The cutout screen is named only as a string, so the test needs no reference to its class.
     */
    private static final String CUTOUT = "com.rendalia.selfie.statictemplate.activity.CutoutActivity";

    @Test
    public void aBrowsedPhotoIsChosenWithTheCutButtonInCutMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreRule.install();
        String photo = MediaStoreRule.addPhoto(app, "Camera", 7, 100);
        // Posted sticky before the activity exists, so the gallery still receives it when it
        // registers.
        EventBus.getDefault().postSticky(new GalleryMessage("cut"));

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener turns the chosen photo's info into the intent the gallery starts, here
        // putting its path under "path".
        Gallery.build(Property.ONLY_PHOTO).listen(info -> new Intent().setClassName(app, CUTOUT).putExtra("path", info._data))
                .exec(home, 3, SimpleGalleryActivity.class);
        // Built from the intent that exec started on the home activity.
        SimpleGalleryActivity activity = Robolectric.buildActivity(SimpleGalleryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView grid = com.melnetor.gallery.version2.GalleryActivityTest.laidOut(
                (GalleryLayoutEx) ((ViewGroup) activity.findViewById(R.id.fm_gallerylayout)).getChildAt(0), photo);

        ((PhotoViewHolder) grid.findViewHolderForAdapterPosition(0)).ivBrowse.performClick();
        // Advances the main looper's clock by one second, so work posted with a delay runs as well
        // as pending work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewpage_li).getVisibility());
        TextView label = activity.findViewById(com.melnetor.common.R.id.tv_editor);
        // The expected text comes from the same string resource, so the check follows whatever
        // locale the test runs in.
        assertEquals(app.getString(com.melnetor.common.R.string.string_editor_cut), label.getText().toString());

        activity.findViewById(R.id.ibtn_editor).performClick();
        Intent cutout = shadowOf(activity).getNextStartedActivity();
        assertEquals(CUTOUT, cutout.getComponent().getClassName());
        assertTrue(photo.equals(cutout.getStringExtra("path")));
    }
}
