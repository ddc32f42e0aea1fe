/*
 * Drives BrowseImgActivity over a simulated media store that holds two photos of bucket 7. open
 * seeds the store and has the GalleryDataServer singleton reload in photo-only mode. It waits for
 * the server's listener, then starts the browser on that bucket at index 0. The tests press the
 * delete, editor and share buttons through tap, then inspect the started intents, the store rows
 * and the PhotoEvents caught on the default EventBus.
 */
package com.melnetor.gallery.imgbrowse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import com.melnetor.gallery.GalleryDataServer;
import com.melnetor.gallery.MediaStoreRule;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseImgActivityTest {

    /**
     * Collects the _data path of each PhotoEvent posted while it is registered, in posting order,
     * so a joined string shows both the count and the paths.
     */
    public static class Picked {
        final List<String> paths = new ArrayList<>();

        @Subscribe
        public void onPhotoEvent(PhotoEvent event) {
            paths.add(event.getPhotoInfo()._data);
        }
    }

    private static void tap(BrowseImgActivity activity, int id) throws Exception {
        Thread.sleep(1001); // the screen drops taps less than a second apart
        activity.findViewById(id).performClick();
        // Runs the work the click posted, such as dialogs and started intents, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean inStore(Application app, String path) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            // True when at least one store row has this DATA path; try-with-resources closes the
            // cursor.
            return c.getCount() > 0;
        }
    }

    /**
     * The two paths added in open, older first, then newer.
     */
    private String older, newer;

    /** The browser on the store's two photos of bucket 7, the newer shown, as the picker opens it. */
    private BrowseImgActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreRule.install();
        older = MediaStoreRule.addPhoto(app, "Camera", 7, 100);
        newer = MediaStoreRule.addPhoto(app, "Camera", 7, 200);
        GalleryDataServer server = GalleryDataServer.getInstance(app);
        server.setMediaMode(Property.ONLY_PHOTO);
        // A one-element array so the lambda can set it; the listener flips it once the server
        // reports back.
        boolean[] refreshed = {false};
        server.addClientListener(s -> refreshed[0] = true);
        server.refreshData();
        // Polls up to 1250 times at 20 ms each, about 25 seconds, idling the main looper every
        // round so results posted from a worker thread are delivered.
        for (int i = 0; i < 1250 && !refreshed[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The list key carries bucket id 7, matching the photos added above; index 0 opens the
        // first page, which the share test expects to be the newer photo.
        Intent intent = new Intent(app, BrowseImgActivity.class).putExtra(BrowseImgActivity.KEY_IMG_LIST, 7)
                .putExtra("index", 0).putExtra("isPhotoEvent", true);
        BrowseImgActivity activity = Robolectric.buildActivity(BrowseImgActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void deletesThePageShownAndHandsTheNextOneOnAsTheChoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BrowseImgActivity activity = open();
        TouchViewPager pager = activity.findViewById(R.id.pager_img);
        // Both seeded photos are pages.
        assertEquals(2, pager.getAdapter().getCount());

        tap(activity, R.id.ibtn_delete);
        // Confirming the dialog drops the page from the adapter at once, while the store row goes
        // away asynchronously, hence the polling loop that follows.
        ShadowDialog.getLatestDialog().findViewById(com.cydelor.advanceditor.editbase.R.id.alter_dialog_confirm).performClick();
        assertEquals(1, pager.getAdapter().getCount());
        // Same 25-second bound as in open, waiting for the deleted row to leave the store.
        for (int i = 0; i < 1250 && inStore(app, newer); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(inStore(app, newer));

        Picked picked = new Picked();
        // Registered only around the editor tap so that events from other steps are not collected;
        // finally unregisters even if the tap throws.
        EventBus.getDefault().register(picked);
        try {
            tap(activity, R.id.ibtn_editor);
        } finally {
            EventBus.getDefault().unregister(picked);
        }
        // With newer deleted, the page left is older, so exactly one event carrying its path is
        // expected, and the screen then finishes.
        assertEquals(older, String.join(",", picked.paths));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharesThePageShownThroughTheShareScreen() throws Exception {
        BrowseImgActivity activity = open();
        tap(activity, R.id.ibtn_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.melnetor.share.ShareActivity.class.getName(), share.getComponent().getClassName());
        // Index 0 shows newer, so that is the path shared.
        assertEquals(newer, share.getStringExtra("shareImagePath"));
    }
}
