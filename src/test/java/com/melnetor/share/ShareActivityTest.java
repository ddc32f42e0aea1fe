/*
 * Runs ShareActivity on a real JPEG written to the app's files directory. Choosing the grid's last
 * target must start an ACTION_CHOOSER whose wrapped Intent carries the photo as a content URI, not
 * the file URI the screen was opened with. Tapping the camera image must then finish the screen
 * with RESULT_OK and a "toback" extra naming the main activity.
 */
package com.melnetor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.melnetor.gallery.MediaStoreRule;
import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void sharesTheSavedPhotoThenGoesHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreRule.forgetFileProviderRoots();
        File picture = new File(app.getFilesDir(), "selfie.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x8 bitmap compressed at quality 90 is enough to give a decodable JPEG file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The photo is given both as the data URI and as a plain path extra.
        Intent intent = new Intent(app, ShareActivity.class).setData(Uri.fromFile(picture))
                .putExtra("shareImagePath", picture.getPath());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        // the last target, "More", hands the photo to the system chooser through the app's provider
        GridView grid = activity.findViewById(R.id.share_overlay_grid);
        // Item clicks go by position, so count minus one picks the last target however many
        // targets there are.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send Intent in EXTRA_INTENT, so the stream Uri is read from that
        // inner Intent.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());

        // home: the back-home ad is skipped and the caller is told to return to the home screen
        activity.findViewById(R.id.share_camera_image).performClick();
        // Runs the work the click posted so the result is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("com.melnetor.main.MainActivity", shadowOf(activity).getResultIntent().getStringExtra("toback"));
        assertTrue(activity.isFinishing());
    }
}
