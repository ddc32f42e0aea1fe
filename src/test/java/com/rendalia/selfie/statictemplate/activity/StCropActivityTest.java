/*
 * Checks the slot-photo crop. An 800×400 solid JPEG is passed as "element" with a 1:1 slot ratio
 * given as crop_width 1 and crop_height 1. Confirm is tapped, and the test polls until the
 * activity finishes. The result must be OK and name a different file holding a square image within
 * 2 pixels.
 */
package com.rendalia.selfie.statictemplate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.cydelor.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** A slot photo cropped to the template's slot ratio: the cropped copy comes back as "element". */
@RunWith(RobolectricTestRunner.class)
public class StCropActivityTest {
    @Test
    @Config(qualifiers = "xxhdpi") // a phone's screen: the photo is decoded whole
    public void cropsPhotoToSlotRatio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        // A single colour keeps JPEG artefacts out of the way, since the test checks only the
        // output's size.
        photo.eraseColor(Color.rgb(200, 80, 40));
        File file = new File(app.getFilesDir(), "slot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent intent = new Intent(app, StCropActivity.class)
                .putExtra("element", file.getAbsolutePath())
                .putExtra("crop_width", 1)
                .putExtra("crop_height", 1);
        StCropActivity activity = Robolectric.buildActivity(StCropActivity.class, intent).setup().visible().get();
        // Runs the posted start-up work, such as the photo load, before confirm is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.editor_button_confirm).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Up to 2500 rounds of a 10 ms real sleep plus 20 ms of looper time, so work off the main
        // thread and delayed posts both finish.
        for (int i = 0; i < 2500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String cropped = shadow.getResultIntent().getStringExtra("element");
        // The result must name a new file rather than the input path.
        assertNotEquals(file.getAbsolutePath(), cropped);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Only the bounds are decoded; no pixels are loaded.
        BitmapFactory.decodeFile(cropped, bounds);
        assertTrue(bounds.outWidth > 0);
        // From a 2:1 source, a 1:1 crop can be at most 400×400; this assertion checks only the
        // ratio.
        assertTrue(Math.abs(bounds.outWidth - bounds.outHeight) <= 2);
    }
}
