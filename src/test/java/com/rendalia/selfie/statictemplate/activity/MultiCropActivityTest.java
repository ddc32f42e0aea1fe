/*
 * Checks a layer crop in 1:1 mode. A 900×600 solid JPEG is written to app storage and passed as
 * "element" with crop_mode 1. The test then waits for the 1:1 ratio button to become selected,
 * taps select, and waits for the activity to finish. The result must echo the mode, carry a crop
 * area whose sides differ by at most 2, and name an image at least 200 pixels wide that is square
 * within the same tolerance.
 */
package com.rendalia.selfie.statictemplate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;

import com.rendalia.selfie.statictemplate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** A layer's crop: the 1:1 ratio asked for is restored, confirm returns the square crop and its area. */
@RunWith(RobolectricTestRunner.class)
public class MultiCropActivityTest {
    @Test
    public void squareCropComesBackWithModeAndArea() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 3:2 photo, so a square crop must actually cut it; the single colour keeps JPEG
        // artefacts out of the way.
        Bitmap photo = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(app.getFilesDir(), "layer.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Intent intent = new Intent(app, MultiCropActivity.class)
                .putExtra("element", file.getAbsolutePath())
                .putExtra("crop_mode", 1);
        MultiCropActivity activity = Robolectric.buildActivity(MultiCropActivity.class, intent).setup().visible().get();
        // Up to 2500 rounds of 10 ms sleeps let loading off the main thread finish; idle runs only
        // the looper tasks that are already due.
        for (int i = 0; i < 2500 && !activity.findViewById(R.id.btn_crop_1_1).isSelected(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.findViewById(R.id.btn_crop_1_1).isSelected());

        activity.findViewById(R.id.iv_select).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // This loop also advances the looper clock by 20 ms per round, so delayed posts from the
        // crop save can come due.
        for (int i = 0; i < 2500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(1, result.getIntExtra("crop_mode", -1));
        RectF area = result.getParcelableExtra("crop_area");
        // A tolerance of 2 allows for rounding when a square crop is mapped onto the 900×600
        // photo.
        assertTrue(Math.abs(area.width() - area.height()) <= 2);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds the decode fills only outWidth and outHeight, and no pixels are
        // loaded.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getStringExtra("element"), bounds);
        // On a 900×600 source the square can be at most 600 wide; the lower bound of 200 rules out
        // a tiny output.
        assertTrue(bounds.outWidth >= 200 && Math.abs(bounds.outWidth - bounds.outHeight) <= 2);
    }
}
