/*
 * Runs the photo-cut flow end to end under Robolectric. A drawn photo is added to the emulated
 * media store, and the single-pick gallery is started from a plain editor activity. Tapping the
 * first grid cell finishes the gallery and starts CutActivity for a result. The cut screen is then
 * run until it can confirm, and its result file is checked pixel by pixel. The static
 * EditorViewCut.editorActivity links the gallery to the editor for the whole test and is cleared
 * in the finally block.
 */
package com.melnetor.selfie.editor.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.gallery.R;
import com.cydelor.facesegment.FaceSegmentEngineTest;
import com.lanrovo.cloudalgo.server.CloudAlgoServer;
import com.melnetor.gallery.Gallery;
import com.melnetor.gallery.MediaStoreRule;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.version2.GalleryActivityTest;
import com.melnetor.gallery.version2.GalleryLayoutEx;
import com.melnetor.gallery.viewholder.PhotoViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GallerySingleActivityTest {

    @Test
    public void aPickedPhotoIsCutAndTheCutOutGoesBackToTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The media store is read through external storage, so both permissions are granted before
        // any query.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The rule must be installed before addPhoto, which returns the file path the photo is
        // then written to.
        MediaStoreRule.install();
        String photo = MediaStoreRule.addPhoto(app, "Camera", 7, 100);
        // The image is a flat green background with a skin-toned oval spanning x 20..52 and y
        // 20..76. Its centre (36, 48) lies inside the oval, and (2, 2) lies in the background,
        // which is what the last two asserts rely on.
        Bitmap person = Bitmap.createBitmap(72, 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(person);
        canvas.drawColor(Color.rgb(40, 120, 60));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(224, 172, 140));
        canvas.drawOval(20, 20, 52, 76, paint);
        // PNG at quality 100 is lossless, so the exact oval colour can be compared after the cut.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            person.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CloudAlgoServer server = new CloudAlgoServer();
        try {
            // Segmentation requests go to the local server for this test; it is stopped in the
            // finally block even when an assert fails.
            FaceSegmentEngineTest.useCloud(server);

            Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
            // The gallery and cut code reach the editor through this static field, so it must be
            // set before the gallery starts.
            EditorViewCut.editorActivity = editor;
            // The gallery is launched with request code 35; the cut screen later asserted comes
            // with request code 36.
            Gallery.build(Property.ONLY_PHOTO).exec(editor, 35, GallerySingleActivity.class);
            // The gallery is built from the intent the editor just started, so it receives the
            // same extras Gallery.exec put there.
            GallerySingleActivity gallery = Robolectric.buildActivity(GallerySingleActivity.class,
                    shadowOf(editor).getNextStartedActivity()).setup().get();
            RecyclerView grid = GalleryActivityTest.laidOut(
                    (GalleryLayoutEx) ((ViewGroup) gallery.findViewById(R.id.fm_gallerylayout)).getChildAt(0), photo);
            ((PhotoViewHolder) grid.findViewHolderForAdapterPosition(0)).photoView.performClick();
            // Picking a photo finishes the gallery instead of returning to it.
            assertTrue(gallery.isFinishing());

            // The cut screen is started from the editor activity, not the gallery, so the editor's
            // shadow holds it.
            ShadowActivity.IntentForResult cut = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(36, cut.requestCode);
            assertEquals(CutActivity.class.getName(), cut.intent.getComponent().getClassName());
            assertEquals(photo, cut.intent.getStringExtra("file_path"));

            CutActivity cutter = Robolectric.buildActivity(CutActivity.class, cut.intent).setup().get();
            // Polls for up to 2500 rounds of 10 ms, about 25 s, idling the main looper each round
            // so results posted from the segmentation work are delivered.
            for (int i = 0; i < 2500 && !cutter.findViewById(com.melnetor.selfie.R.id.btn_cut_confirm).isEnabled(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            cutter.findViewById(com.melnetor.selfie.R.id.btn_cut_confirm).performClick();
            assertTrue(cutter.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
            // The result extra carries a path to the cut-out file, not the bitmap itself.
            Bitmap cutOut = BitmapFactory.decodeFile(shadowOf(cutter).getResultIntent().getStringExtra("file_path"));
            assertNotNull(cutOut);
            // The width is expected to match the 72-pixel source.
            assertEquals(72, cutOut.getWidth());
            assertEquals(Color.rgb(224, 172, 140), cutOut.getPixel(36, 48));   // the subject
            assertEquals(0, Color.alpha(cutOut.getPixel(2, 2)));              // the background is cut away
        } finally {
            server.stop();
            // Clearing the static keeps this editor from leaking into later tests.
            EditorViewCut.editorActivity = null;
        }
    }
}
