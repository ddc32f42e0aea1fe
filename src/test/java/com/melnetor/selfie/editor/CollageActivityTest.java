/*
 * Drives the collage editor under Robolectric with solid-colour PNGs written to the app's files
 * folder, and checks the layout by sampling pixels of the collage view drawn into a bitmap. The
 * two-photo test also presses save and polls until the share screen is started. It then decodes
 * the image path that start carries, checks the left and right halves, and presses back. Before
 * each test, setUp points the emulated external storage at the grandparent of the camera folder,
 * so saved files land under that root.
 */
package com.melnetor.selfie.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.melnetor.gallery.MediaStoreRule;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.R;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.CameraStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CollageActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // as on a device, the camera folder lies in the external storage the app's provider shares
        ShadowEnvironment.setExternalStorageDirectory(new File(CameraStorage.cameraDir).getParentFile().getParentFile().toPath());
        MediaStoreRule.forgetFileProviderRoots();
    }

    /** Opens the editor on photos of the given colours, as the collage gallery hands them. */
    private CollageActivity open(int... colors) throws Exception {
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        for (int color : colors) {
            Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            // The file is named by the colour in hex, so red gives ffff0000.png. Each colour gets
            // its own file, and a repeated colour overwrites the same one.
            File file = new File(app.getFilesDir(), Integer.toHexString(color) + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            PhotoInfo info = new PhotoInfo();
            info._data = file.getAbsolutePath();
            photos.add(info);
        }
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class,
                new Intent(app, CollageActivity.class).putParcelableArrayListExtra("key_photos", photos)).setup().get();
        // Runs the tasks left on the main looper during setup, so work posted while the activity
        // was created has finished before the caller reads the view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Bitmap shown(CollageActivity activity) {
        // The bitmap takes the view's current size, so the view must already be laid out with a
        // nonzero width and height.
        Bitmap shown = Bitmap.createBitmap(activity.collageView.getWidth(), activity.collageView.getHeight(), Bitmap.Config.ARGB_8888);
        activity.collageView.draw(new Canvas(shown));
        return shown;
    }

    @Test
    public void twoPhotosShowSideBySideSaveWritesTheCollageAndOpensShareBackLeaves() throws Exception {
        // nothing downloaded: an empty template list and collage folder leave the bundled templates
        new File(app.getFilesDir(), "collage").mkdirs();
        new File(app.getFilesDir(), "collage_list").createNewFile();
        CollageActivity activity = open(Color.RED, Color.BLUE);
        Bitmap shown = shown(activity);
        // d is a quarter of the shorter side, so centre ± d lands inside each half. For example, a
        // 400×300 view gives d = 75 and samples x = 125 and x = 275 at y = 150.
        int w = shown.getWidth(), h = shown.getHeight(), d = Math.min(w, h) / 4;
        assertEquals(Color.RED, shown.getPixel(w / 2 - d, h / 2));
        assertEquals(Color.BLUE, shown.getPixel(w / 2 + d, h / 2));

        activity.findViewById(R.id.iv_sure).performClick();
        ShadowActivity.IntentForResult share = null;
        // Each pass sleeps and then idles the looper, so work finishing on another thread can post
        // its start. After 400 × 50 ms, about 20 seconds, share stays null and the assert below
        // fails.
        for (int i = 0; i < 400 && share == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.intent.getStringExtra("shareImagePath"));
        // The saved collage must be square, whatever the shape of the view on screen.
        assertEquals(saved.getWidth(), saved.getHeight());
        int left = saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2);
        int right = saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2);
        // Thresholds rather than exact colours tolerate pixel values shifted by scaling or
        // encoding of the saved image.
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);

        activity.findViewById(R.id.pre_collage_editor_back_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void threePhotosFillTheThreeCellTemplate() throws Exception {
        CollageActivity activity = open(Color.RED, Color.GREEN, Color.BLUE);
        // Three inputs give a three-cell collage. As the samples show, two cells sit side by side
        // in the upper half and one lies below them.
        assertEquals(3, activity.collageView.getCollage().getCellCount());
        Bitmap shown = shown(activity);
        int w = shown.getWidth(), h = shown.getHeight(), d = Math.min(w, h) / 4;
        assertEquals(Color.RED, shown.getPixel(w / 2 - d, h / 2 - d));
        assertEquals(Color.GREEN, shown.getPixel(w / 2 + d, h / 2 - d));
        assertEquals(Color.BLUE, shown.getPixel(w / 2, h / 2 + d));
    }
}
