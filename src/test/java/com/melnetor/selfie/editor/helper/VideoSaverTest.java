/*
 * Checks that VideoSaver copies an edited video into the camera folder, registers it with the
 * media store and broadcasts a scan, and that deleteFile removes only the source. The save runs
 * asynchronously and reports its path through a callback, so the test polls the main looper until
 * that callback fires.
 */
package com.melnetor.selfie.editor.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.melnetor.util.CameraStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoSaverTest {

    @Test
    public void savesTheEditedVideoIntoTheCameraFolderAndTheGallery() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File source = new File(activity.getCacheDir(), "edited.mp4");
        // Known bytes let the saved copy be compared byte for byte.
        byte[] video = "edited video frames".getBytes("UTF-8");
        Files.write(source.toPath(), video);
        // The camera folder must exist before saving, since the saved path is expected inside it.
        CameraStorage.ensureCameraDir();

        // A one-element array lets the lambda store the path from inside the callback.
        final String[] saved = {null};
        VideoSaver saver = new VideoSaver();
        saver.save(source.getPath(), activity, path -> saved[0] = path);
        // Waits at most 200 rounds of 20 ms, about 4 s, idling the main looper so a callback
        // posted there can run.
        for (int i = 0; i < 200 && saved[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(saved[0]);
        // The saved name is expected to start with the VID_ prefix inside the camera folder.
        assertTrue(saved[0].startsWith(CameraStorage.cameraDir + "/VID_"));
        assertArrayEquals(video, Files.readAllBytes(new File(saved[0]).toPath()));
        ShadowContentResolver.InsertStatement insert =
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        ContentValues values = insert.getContentValues();
        assertEquals(saved[0], values.getAsString(MediaStore.Video.Media.DATA));
        // The first broadcast is the media scan for the saved file.
        Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
        assertEquals(Uri.fromFile(new File(saved[0])), scan.getData());

        // Deleting drops the edit's source file, the saved video stays.
        saver.deleteFile();
        assertTrue(!source.exists() && new File(saved[0]).exists());
    }
}
