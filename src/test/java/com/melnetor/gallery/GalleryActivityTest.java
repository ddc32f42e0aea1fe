/*
 * Drives the photo gallery against the test media store. The first test taps a photo and follows
 * the flow to PreEditorActivity, then ShareActivity, then, on share return type 2, the camera. It
 * then switches albums through the folder list. The second test checks that leaving the folder
 * list with back keeps the chosen album's title. Photos are added with MediaStoreRule, and their
 * date_added values set their order.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.share.ui.activity.ShareActivity;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.editor.PreEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import sweet.selfie.lite.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Polls up to 1250 times at 20 ms each, about 25 seconds, idling the main looper between
     * checks so background loading can deliver its results. It then asserts, so a timeout fails at
     * this point.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void picksAPhotoOfTheStoreAndOpensTheEditorOnIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installed before the activity is built, so the gallery's queries reach the in-memory
        // table.
        MediaStoreRule.install();
        String older = MediaStoreRule.addPhoto(app, "Camera", 7, 100);
        String newest = MediaStoreRule.addPhoto(app, "Camera", 7, 200);
        MediaStoreRule.addPhoto(app, "Screenshots", 9, 150);

        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity activity = controller.get();
        final RecyclerView grid = (RecyclerView) activity.photoFragment.getView();
        // Loading is asynchronous; the wait ends once the grid's adapter holds one item.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        // Laying out the grid at 1080x1920 binds its first child, so its image view can be
        // clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);

        grid.getChildAt(0).findViewById(R.id.iv_image_1).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PreEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the older Camera photo, the one dated 100, as a file Uri.
        assertEquals(Uri.fromFile(new File(older)), editor.getData());
        // The extra is read with a default of 0, so reading 2 proves the gallery set it.
        assertEquals(2, editor.getIntExtra("shareActivityCallFromGallery", 0));

        // the saved picture goes on to the share screen, whose "take another" opens the camera
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("shareImagePath", older));
        // The editor's result carries the saved path, which the gallery passes unchanged to
        // ShareActivity, started for a result.
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(older, share.getStringExtra("shareImagePath"));
        // Share return type 2 makes the gallery start CameraActivity with a plain start rather
        // than for a result.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 2));
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the album switch lists both albums; picking one shows its photos under its name
        activity.findViewById(R.id.top_other_bucket).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView folders = (ListView) activity.folderFragment.getView();
        // One folder entry for each of the two bucket ids added.
        assertEquals(2, folders.getAdapter().getCount());
        // Picking position 1 gives the Screenshots album, as the title check below confirms.
        folders.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Screenshots", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
        // The same RecyclerView now holds the single item for the one Screenshots photo.
        assertEquals(1, grid.getAdapter().getItemCount());
        // The second Camera photo, dated 200, is only checked for a path; its insert makes the
        // Camera album hold two photos.
        assertNotNull(newest);
    }

    @Test
    public void backFromTheAlbumListKeepsTheChosenAlbumsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreRule.install();
        MediaStoreRule.addPhoto(app, "Camera", 7, 100);
        MediaStoreRule.addPhoto(app, "Screenshots", 9, 150);

        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        activity.findViewById(R.id.top_other_bucket).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView folders = (ListView) activity.folderFragment.getView();
        // The folder list fills asynchronously, so the test waits for both buckets before
        // clicking.
        waitFor(() -> folders.getAdapter().getCount() == 2);
        folders.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) activity.findViewById(R.id.top_title);
        String album = title.getText().toString();
        assertTrue(album.length() > 0);

        // open the album list again and leave it with back, choosing nothing
        activity.findViewById(R.id.top_other_bucket).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back closes the reopened folder list without making a choice.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The title set by the earlier pick must survive the list being closed.
        assertEquals(album, title.getText().toString());
    }
}
