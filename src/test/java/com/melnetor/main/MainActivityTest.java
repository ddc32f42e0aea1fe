/*
 * Exercises MainActivity, the home screen, under Robolectric. The tests cover its gallery and
 * camera buttons, the gift box that shows a loading dialog and then an ad screen, and the
 * permission result that closes the screen. Started activities are read back from the activity's
 * shadow in launch order, so each read takes the next one.
 */
package com.melnetor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.ads.AdActivity;
import com.melnetor.ads.HomeAdsTest;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.selfie.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import sweet.selfie.lite.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeOpensTheGalleryAndTheCamera() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The cover image is visible once setup completes.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_cover).getVisibility());

        activity.findViewById(R.id.rl_gallery).performClick();
        // The gallery is started for a result, and its intent is kept so that receiveResult can
        // route a reply back to it.
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());

        activity.findViewById(R.id.iv_camera).performClick();
        assertEquals(CameraActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // the gallery's camera item comes back as a camera tap
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("camera", true));
        assertEquals(CameraActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void giftBoxTapShowsTheLoadingDialogThenTheInterstitial() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.iv_giftbox).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        boolean[] interstitial = {false};
        // The condition handed to HomeAdsTest.await drains every started intent each round and
        // remembers whether any of them targeted the ads library's AdActivity, since other
        // launches may come first.
        HomeAdsTest.await(() -> {
            // A null intent ends the drain; intents without a component are skipped by the null
            // check.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                interstitial[0] |= i.getComponent() != null && AdActivity.class.getName().equals(i.getComponent().getClassName());
            }
            return interstitial[0];
        });
    }

    @Test
    public void refusedStoragePermissionClosesHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Request code 10 with WRITE_EXTERNAL_STORAGE denied must finish the home screen.
        activity.onRequestPermissionsResult(10, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
