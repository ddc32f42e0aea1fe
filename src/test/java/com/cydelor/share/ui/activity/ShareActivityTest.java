/*
 * Drives the share screen under Robolectric with a small JPEG written to app storage and opened as
 * if from the gallery. The test expects three things. The take-another button shows the
 * go-to-gallery text. The sixth and last grid entry starts a system chooser whose wrapped intent
 * carries a content URI instead of the file URI it was given. Clicking take-another finishes the
 * activity with return type 2.
 */
package com.cydelor.share.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.cydelor.share.R;
import com.melnetor.gallery.MediaStoreRule;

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
    public void sharesThePictureThroughTheChooserAndTakeAnotherGoesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreRule.forgetFileProviderRoots();
        File picture = new File(app.getFilesDir(), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picture arrives twice, as a file URI in the data and as a path extra. The extra
        // value 2 is what the button label and the later result are checked against.
        Intent intent = new Intent(app, ShareActivity.class).setData(Uri.fromFile(picture))
                .putExtra("shareImagePath", picture.getPath()).putExtra("shareActivityCallFromGallery", 2);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        TextView takeAnother = activity.findViewById(R.id.share_overlay_go_to_camera);
        assertEquals(app.getString(R.string.share_overlay_go_to_gallery), takeAnother.getText().toString());

        // the last share target, "More", hands the picture to the system chooser through the app's provider
        GridView grid = activity.findViewById(R.id.share_overlay_grid);
        assertEquals(6, grid.getAdapter().getCount());
        // Position 5 is the last of the six entries counted above.
        grid.performItemClick(null, 5, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());

        takeAnother.performClick();
        // The main looper runs so the click's work lands before the result intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("shareActivityReturnType", 0));
        assertTrue(activity.isFinishing());
    }
}
