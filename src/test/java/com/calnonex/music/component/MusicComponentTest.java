/*
 * Checks that the music component from the ComponentFactory queries the media store and filters
 * what it finds. A fake ContentProvider, registered under MediaStore.AUTHORITY, returns four fixed
 * audio rows that point at one empty file written to the cache directory. The test then polls the
 * main looper until onLoadFinish runs and expects exactly one song to remain.
 */
package com.calnonex.music.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import androidx.fragment.app.FragmentActivity;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.music.IMusicComponent;
import com.calnonex.component.base.component.music.IMusicLoadCallback;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The music slot filled at start lists the device's songs, leaving out short, missing and non-mp3 files. */
@RunWith(RobolectricTestRunner.class)
public class MusicComponentTest {

    /**
     * Static because Robolectric creates the provider itself. The test assigns it before the
     * provider is registered and queried.
     */
    static File song;

    /** The media store: a few audio rows. */
    public static class AudioProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever projection the component asks for, so each row must supply
            // exactly six values in that column order. Otherwise addRow throws.
            MatrixCursor c = new MatrixCursor(projection);
            // Only this row passes: it names an existing file, has the long 60000 value, and is
            // audio/mpeg.
            c.addRow(new Object[] {"song.mp3", song.getPath(), 1000L, 60000L, "audio/mpeg", 3L});
            // This row matches the kept row except for 2000 in place of 60000, which makes it the
            // short file.
            c.addRow(new Object[] {"short.mp3", song.getPath(), 1000L, 2000L, "audio/mpeg", 2L});
            c.addRow(new Object[] {"gone.mp3", "/nowhere/gone.mp3", 1000L, 60000L, "audio/mpeg", 1L});
            c.addRow(new Object[] {"voice.wav", song.getPath(), 1000L, 60000L, "audio/wav", 0L});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void queryListsTheLongMp3FilesThatExist() throws Exception {
        song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        // Writes an empty file so that the kept row's path exists on disk.
        new FileOutputStream(song).close();
        Robolectric.setupContentProvider(AudioProvider.class, MediaStore.AUTHORITY);
        IMusicComponent music = ComponentFactory.getInstance().getMusicComponent();
        assertTrue(music instanceof MusicComponent);

        List<Object> found = new ArrayList<>();
        music.setMusicLoadCallback(new IMusicLoadCallback() {
            @Override public void onLoadProgressChange(float progress) { }
            @Override public void onLoadFinish(List<?> list) { found.addAll(list); found.add("done"); }
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        music.queryMusicList(activity);
        // Polls for up to 100 rounds of 20 ms, idling the main looper so that callbacks posted to
        // it run.
        for (int i = 0; i < 100 && !found.contains("done"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The count is two: the single AudioInfo plus the "done" marker.
        assertEquals(2, found.size());
        assertEquals(song.getPath(), ((AudioInfo) found.get(0)).getPath());
    }
}
