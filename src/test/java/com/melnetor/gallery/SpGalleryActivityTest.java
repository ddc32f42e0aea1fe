/*
 * Checks, under Robolectric, that SpGalleryActivity hands a tapped photo to CloudCropActivity
 * along with the template extras it was opened with. The test seeds the simulated media store with
 * one photo through MediaStoreRule. It waits for the grid with GalleryActivityTest.laidOut, then
 * finds the first photo cell and clicks it. Finally it reads the crop intent back from the
 * activity's shadow.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.gallery.R;
import com.melnetor.gallery.version2.GalleryActivityTest;
import com.melnetor.gallery.version2.GalleryLayoutEx;
import com.melnetor.gallery.viewholder.PhotoViewHolder;
import com.rendalia.selfie.statictemplate.cloud.CloudCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpGalleryActivityTest {

    @Test
    public void aPickedPhotoIsRoutedToTheTemplatesScreenWithItsExtras() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before the screen is built, so the permission check
        // at setup already passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreRule.install();
        // The returned path is what the grid is waited on for and what the crop intent must carry
        // as its element extra.
        String photo = MediaStoreRule.addPhoto(app, "Camera", 7, 100);

        Intent intent = new Intent(app, SpGalleryActivity.class).putExtra("KEY_INIT_TYPE", 5)
                .putExtra("key_id", 42).putExtra("key_path", "/templates/42").putExtra("free_template", true);
        SpGalleryActivity activity = Robolectric.buildActivity(SpGalleryActivity.class, intent).setup().get();
        // laidOut polls until the layout's bucket lists exactly this one photo, then measures and
        // lays out the grid so holders exist to click.
        RecyclerView grid = GalleryActivityTest.laidOut(
                (GalleryLayoutEx) ((ViewGroup) activity.findViewById(R.id.fm_gallerylayout)).getChildAt(0), photo);
        PhotoViewHolder holder = null;
        // Scans adapter positions for the first PhotoViewHolder, because other cell types can come
        // first; the loop stops as soon as one is found, and if none is found the click below
        // throws.
        for (int i = 0; holder == null && i < grid.getAdapter().getItemCount(); i++) {
            // This returns null for a position that has not been laid out, and instanceof is false
            // for null, so such positions are skipped.
            RecyclerView.ViewHolder at = grid.findViewHolderForAdapterPosition(i);
            if (at instanceof PhotoViewHolder) {
                holder = (PhotoViewHolder) at;
            }
        }
        holder.photoView.performClick();

        // type 5 is a cloud style: its crop screen gets the photo and the template's extras
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getStringExtra("element"));
        assertEquals(42, crop.getIntExtra("key_id", -1));
        assertEquals("/templates/42", crop.getStringExtra("key_path"));
        assertEquals(true, crop.getBooleanExtra("free_template", false));
        // The source tag is compared verbatim.
        assertEquals("galley", crop.getStringExtra("key_from_shere"));
    }
}
