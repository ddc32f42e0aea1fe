/*
 * Opens the manual face point screen on a generated photo and checks what it returns when done is
 * tapped. Expected are RESULT_OK, the target_mode extra echoed back, and a FaceInfo whose points
 * lie inside the photo's bounds. A second test starts it with the mirror extra and a file that
 * does not exist, and expects it to finish during create.
 */
package com.cydelor.advanceeditor.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;

import com.cydelor.advanceeditor.R;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.melnetor.selfie.editor.advance.AdvanceEditorActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MKFacePointActivityTest {

    @Test
    public void placedPointsComeBackAsAFaceInsideThePhoto() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MKFacePointActivity.class)
                .setData(Uri.fromFile(AdvanceEditorActivityTest.photo("face.png", Color.LTGRAY)))
                .putExtra("target_mode", 11);
        // windowFocusChanged(true) is delivered after setup, so any work done on window focus has
        // run before done is tapped.
        ActivityController<MKFacePointActivity> controller =
                Robolectric.buildActivity(MKFacePointActivity.class, intent).setup().windowFocusChanged(true);
        MKFacePointActivity activity = controller.get();
        // Runs anything that setup and the focus change posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.face_button_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // 11 goes in as target_mode and must come back unchanged; 0 is only the fallback when the
        // extra is missing.
        assertEquals(11, result.getIntExtra("target_mode", 0));
        FaceInfo face = result.getParcelableExtra("face_info");
        // The first eye's centre must fall inside a 64 by 48 rectangle at the origin. The mouth
        // must sit lower, with a larger y.
        assertTrue(new Rect(0, 0, 64, 48).contains(face.eye1.centerX(), face.eye1.centerY()));
        assertTrue(face.mouth.centerY() > face.eye1.centerY());
    }

    @Test
    public void aMirroredPhotoThatIsGoneClosesTheScreen() {
        // gone.jpg is never written, so the URI points at a missing file.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MKFacePointActivity.class)
                .setData(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg")))
                .putExtra("mirror", true);
        // Only create() runs, and finishing has already been requested by the time it returns.
        assertTrue(Robolectric.buildActivity(MKFacePointActivity.class, intent).create().get().isFinishing());
    }
}
