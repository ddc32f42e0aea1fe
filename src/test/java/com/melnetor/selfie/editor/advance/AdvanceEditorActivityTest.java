/*
 * Drives the editor activity end to end under Robolectric. photo writes a solid-colour PNG into
 * the app cache, and open launches the activity on it through the router and waits for the decode.
 * The tests then click save and read the share intent, or watch the activity finish. Loading and
 * saving run off the main thread, so each wait pairs a real sleep, which lets the worker progress,
 * with idling the paused main looper, which runs what the worker posts back. Every wait is capped,
 * so a stuck load ends in a failed assertion rather than a hang.
 */
package com.melnetor.selfie.editor.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.cydelor.advanceeditor.R;
import com.cydelor.advanceeditor.view.EditorViewMain;
import com.melnetor.selfie.route.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdvanceEditorActivityTest {

    /**
     * Returns a 64×48 PNG filled with one colour, overwriting any cache file of the same name; PNG
     * is lossless, so the quality argument of 100 has no effect.
     */
    public static File photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static AdvanceEditorActivity open(File file) throws Exception {
        // As the gallery opens it: the route "editor" with the photo's file URI.
        Intent intent = Router.getInstance().build("editor").setData(Uri.fromFile(file))
                .getIntent(RuntimeEnvironment.getApplication());
        AdvanceEditorActivity activity = Robolectric.buildActivity(AdvanceEditorActivity.class, intent).setup().get();
        // The photo loads on a worker thread; the display refresh is posted back.
        for (int i = 0; i < 1250 && activity.editorView.getEngine().getEditBitmap() == null; i++) {
            Thread.sleep(20);
        }
        // Advances the main looper by one virtual second so the posted refresh runs before the
        // views are inspected.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void theEditorOpensThePhotoAndSavesIt() throws Exception {
        File file = photo("editor.png", Color.RED);
        AdvanceEditorActivity activity = open(file);
        assertTrue(activity.editorView instanceof EditorViewMain);
        assertEquals(64, activity.editorView.getEngine().getEditBitmap().getWidth());

        // Deleting the source first means the later exists check passes only if saving writes the
        // file again at the same path.
        file.delete();
        activity.findViewById(R.id.editor_button_save).performClick();
        // Each pass advances the main looper 100 ms and sleeps 10 ms for the saving thread, which
        // caps the wait at 25 real seconds; peek leaves the intent queued for the get below.
        for (int i = 0; i < 2500 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The edited photo is written back and the share screen gets its path.
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.melnetor.share.ShareActivity", share.getComponent().getClassName());
        assertEquals(file.getPath(), share.getStringExtra("shareImagePath"));
        assertTrue(file.exists());
    }

    @Test
    public void aPhotoThatDoesNotLoadClosesTheEditor() throws Exception {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
        // Built straight on the activity class rather than through the router, and aimed at a
        // cache file that is never created, so decoding has nothing to read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvanceEditorActivity.class)
                .setData(Uri.fromFile(missing));
        AdvanceEditorActivity activity = Robolectric.buildActivity(AdvanceEditorActivity.class, intent).setup().get();
        // idle() runs whatever the failed load posts to the main thread; the loop stops once the
        // activity is finishing, or after about 25 seconds.
        for (int i = 0; i < 1250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPhotoWhoseAddressGivesNoPathIsSavedAsANewFile() throws Exception {
        // A picture another app's provider serves, with no file path behind it.
        File file = photo("provided.png", Color.BLUE);
        Uri uri = Uri.parse("content://com.example.photos/photo/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> { try { return new FileInputStream(file); } catch (Exception e) { throw new RuntimeException(e); } });
        Intent intent = Router.getInstance().build("editor").setData(uri).getIntent(RuntimeEnvironment.getApplication());
        AdvanceEditorActivity activity = Robolectric.buildActivity(AdvanceEditorActivity.class, intent).setup().get();
        for (int i = 0; i < 1250 && activity.editorView.getEngine().getEditBitmap() == null; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        activity.findViewById(R.id.editor_button_save).performClick();
        // Only 500 passes here: about 5 real seconds of sleeping and 50 virtual seconds of looper
        // time.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The share screen opens on the saved picture.
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(share);
        // The URI gives no input path to reuse, so the test checks only that the named file
        // exists, not where it lies.
        assertTrue(new File(share.intent.getStringExtra("shareImagePath")).isFile());
    }
}
