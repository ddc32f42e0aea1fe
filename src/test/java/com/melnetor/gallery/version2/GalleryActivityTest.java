/*
 * Tests the gallery screens that Gallery.build produces, under Robolectric on a simulated media
 * store. start runs a builder's exec on a bare host activity and returns the intent it fired, and
 * that intent then builds GalleryActivity or GalleryMultiActivity. laidOut, which other gallery
 * tests also use, polls until the layout's bucket lists exactly the given photos in order, then
 * lays the grid out so its cells can be clicked. The tests cover a single pick with a camera item,
 * the denial of the storage permission, the multi-pick maximum and the camera intent's output Uri.
 */
package com.melnetor.gallery.version2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.Gallery;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.MediaStoreRule;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.util.Utils;
import com.melnetor.gallery.viewholder.CameraViewHolder;
import com.melnetor.gallery.viewholder.PhotoViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /** The grid once it shows the store's photos (newest first), laid out on a phone screen. */
    public static RecyclerView laidOut(GalleryLayoutEx layout, String... photos) throws Exception {
        // Up to 1250 rounds of 20 ms, about 25 seconds; each round idles the main looper so
        // loading results posted from background threads are applied.
        for (int i = 0; i < 1250 && !shows(layout, photos); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here with a plain assertion if the photos never appeared, instead of later on a
        // null holder.
        assertTrue(shows(layout, photos));
        RecyclerView grid = layout.getPhotoLayout();
        // An explicit measure and layout at 1080x1920 makes the RecyclerView bind its visible
        // cells, so findViewHolderForAdapterPosition can return holders.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private static boolean shows(GalleryLayoutEx layout, String... photos) {
        GalleryUtil.BucketInfo bucket = layout.getBucketInfo();
        // False while loading (null bucket or item list) or on a count mismatch, for example
        // photos {a, b} against a bucket of one item.
        if (bucket == null || bucket.innerItem == null || bucket.innerItem.size() != photos.length) {
            return false;
        }
        // Order matters: item i of the bucket must have photos[i] as its _data path, which is why
        // callers pass the photos newest first.
        for (int i = 0; i < photos.length; i++) {
            if (!photos[i].equals(bucket.innerItem.get(i)._data)) return false;
        }
        return true;
    }

    /** The intent the caller's screen starts the gallery with. */
    static Intent start(java.util.function.Consumer<Activity> exec) {
        // A plain Activity plays the caller; exec launches from it, and its shadow records the
        // intent.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        exec.accept(home);
        // Null if exec started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void aPhotoOfTheStoreGoesToTheCallersScreenAndTheCameraItemToItsAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreRule.install();
        String photo = MediaStoreRule.addPhoto(app, "Camera", 7, 100);

        // The camera action answers with a "camera" intent, and the listener turns the picked info
        // into an "edit" intent carrying a file Uri of its path.
        Intent intent = start(home -> Gallery.build(Property.ONLY_PHOTO)
                .enableCamera(new Property.Action(info -> new Intent("camera")))
                .listen(info -> new Intent("edit").setData(Uri.fromFile(new File(info._data))))
                .exec(home, 3, GalleryActivity.class));
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        RecyclerView grid = laidOut(activity.mGalleryLayout, photo);
        // One photo plus the camera cell.
        assertEquals(2, grid.getAdapter().getItemCount());

        ((PhotoViewHolder) grid.findViewHolderForAdapterPosition(1)).photoView.performClick();
        // The photo sits at position 1, after the camera cell, and its click runs the listener.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("edit", edit.getAction());
        // handed on through the app's FileProvider
        assertEquals("content", edit.getData().getScheme());
        // The content Uri still ends with the photo's file name.
        assertTrue(edit.getData().getPath().endsWith(new File(photo).getName()));

        // Position 0 is the camera cell, and clicking its item view runs the camera action.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(grid.findViewHolderForAdapterPosition(0) instanceof CameraViewHolder);
        assertEquals("camera", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutStorageTheGalleryAsksForItAndADenialLeadsToTheAppSettings() {
        // No permission is granted in this test, so setup triggers the request.
        Intent intent = start(home -> Gallery.build(Property.ONLY_PHOTO)
                .listen(info -> new Intent("edit")).exec(home, 3, GalleryActivity.class));
        ActivityController<GalleryActivity> screen = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        GalleryActivity activity = screen.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The screen must ask with request code 10 for two permissions.
        assertEquals(10, asked.requestCode);
        assertEquals(2, asked.requestedPermissions.length);

        // Simulates the user denying both permissions; the dialog this raises has a confirm button
        // that opens the app's details settings.
        activity.onRequestPermissionsResult(10, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(com.cydelor.common.ui.R.id.alter_dialog_confirm).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        screen.pause().stop().destroy(); // leaves the event bus
    }

    @Test
    public void multiPickStopsAtItsMaximumAndHandsTheChoiceOnAtConfirm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreRule.install();
        String older = MediaStoreRule.addPhoto(app, "Camera", 7, 100);
        String newer = MediaStoreRule.addPhoto(app, "Camera", 7, 200);

        // multiMaxNumber(1) caps the choice at one, and the listener receives the chosen list and
        // reports its size.
        Intent intent = start(home -> Gallery.build(Property.ONLY_PHOTO).multiChoice().multiMaxNumber(1)
                .listen(list -> new Intent("collage").putExtra("count", list.size()))
                .exec(home, 3, GalleryMultiActivity.class));
        GalleryMultiActivity activity = Robolectric.buildActivity(GalleryMultiActivity.class, intent).setup().get();
        // Newest first: newer at position 0, older at 1.
        RecyclerView grid = laidOut(activity.mGalleryLayout, newer, older);

        ((PhotoViewHolder) grid.findViewHolderForAdapterPosition(0)).photoView.performClick();
        ((PhotoViewHolder) laidOut(activity.mGalleryLayout, newer, older).findViewHolderForAdapterPosition(1)).photoView.performClick();
        // Two taps on different photos with a maximum of 1 leave one selected, shown as (1/1); the
        // grid is laid out again before the second tap because the first may rebind it.
        assertEquals("(1/1)", ((TextView) activity.findViewById(com.cydelor.gallery.R.id.tv_select_num)).getText().toString());

        // Confirm hands the choice to the listener, and count 1 shows the list held a single
        // photo.
        activity.findViewById(com.cydelor.gallery.R.id.two_btn_right).performClick();
        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals("collage", collage.getAction());
        assertEquals(1, collage.getIntExtra("count", 0));
    }

    @Test
    public void theCameraIntentHandsItsPhotoFileOnThroughTheMediaStore() throws Exception {
        // The camera intent's output Uri is resolved against the store that MediaStoreRule
        // installs.
        MediaStoreRule.install();
        // A file Uri in an intent that leaves the app throws from Android 7 on.
        Uri out = Utils.getIntent(Utils.TYPE.CAMERA).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        // The Uri must resolve to a store row whose DATA path lies under DCIM/Camera with an IMG_
        // file prefix.
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(out, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)).contains("DCIM/Camera/IMG_"));
        }
    }
}
