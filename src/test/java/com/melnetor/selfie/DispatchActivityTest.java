/*
 * Follows the home screen's gallery through to the camera. GalleryTriggler.launcherGallery opens
 * GalleryActivityExtend from MainActivity. Tapping the grid's first cell starts DispatchActivity
 * for a result, and that screen starts CameraActivity and finishes. Each hop is built under
 * Robolectric from the intent recorded on the previous screen's shadow, and the grid is waited on
 * and laid out through GalleryActivityTest.laidOut.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.GalleryActivityExtend;
import com.melnetor.gallery.GalleryTriggler;
import com.melnetor.gallery.MediaStoreRule;
import com.melnetor.gallery.version2.GalleryActivityTest;
import com.melnetor.gallery.version2.GalleryLayoutEx;
import com.melnetor.main.MainActivity;
import com.melnetor.selfie.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DispatchActivityTest {

    @Test
    public void theHomeGallerysCameraItemOpensTheCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted so the gallery can load the store without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreRule.install();
        String photo = MediaStoreRule.addPhoto(app, "Camera", 7, 100);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GalleryTriggler.launcherGallery(home, true, 6);
        GalleryActivityExtend gallery = Robolectric.buildActivity(GalleryActivityExtend.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The gallery layout is the first child of fm_gallerylayout.
        GalleryLayoutEx layout = (GalleryLayoutEx) ((ViewGroup) gallery.findViewById(com.cydelor.gallery.R.id.fm_gallerylayout)).getChildAt(0);
        RecyclerView grid = GalleryActivityTest.laidOut(layout, photo);

        // Position 0 holds the camera item, ahead of the one photo.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The gallery starts DispatchActivity for a result, so it is read from the result queue,
        // not from getNextStartedActivity.
        Intent dispatch = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(DispatchActivity.class.getName(), dispatch.getComponent().getClassName());
        DispatchActivity activity = Robolectric.buildActivity(DispatchActivity.class, dispatch).setup().get();
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // DispatchActivity starts the camera and closes itself right away.
        assertTrue(activity.isFinishing());
    }
}
