/*
 * Tests the song picker against a fake media store. AudioProvider is registered under MediaStore's
 * authority and answers every query with two rows that point at the same empty file, a 60-second
 * song and a 2-second clip; the list must show one of them. The static song and noSongs fields are
 * shared between each test and the provider. The first test taps a row and its "use" button and
 * expects the path back in the result. The second test switches the provider to empty, rescans,
 * and expects the none tip. Both tests lay out and idle the RecyclerView by hand while polling.
 */
package com.rendalia.selfie.statictemplate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rendalia.selfie.statictemplate.R;
import com.rendalia.selfie.statictemplate.music.local.AudioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** The device's songs listed (short clips left out); a tapped song's "use" hands it back. */
@RunWith(RobolectricTestRunner.class)
public class StAudioListActivityTest {
    /**
     * Set by each test before the provider is queried; both rows name this file.
     */
    static File song;
    /**
     * Volatile so that a write on the test thread is visible to a query run on any other thread;
     * the finally in the rescan test sets it back to false for later tests.
     */
    static volatile boolean noSongs;

    /**
     * Public and static with the implicit no-argument constructor, so Robolectric can create it
     * from the class alone.
     */
    public static class AudioProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow whatever projection the caller asks for; values are matched by
            // position only, and addRow throws if the caller's projection does not have exactly
            // six columns.
            MatrixCursor c = new MatrixCursor(projection);
            // An empty cursor still has the requested columns, so the activity sees zero songs
            // rather than a failure.
            if (noSongs) return c;
            // The two rows differ in the fourth value, 60000 against 2000, and the first test
            // expects only one row to be listed.
            c.addRow(new Object[] {"song.mp3", song.getPath(), 1000L, 60000L, "audio/mpeg", 2L});
            c.addRow(new Object[] {"short.mp3", song.getPath(), 1000L, 2000L, "audio/mpeg", 1L});
            return c;
        }
        /**
         * The remaining operations are never exercised and return empty results.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedSongIsHandedBack() throws Exception {
        song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        // Creates an empty file at the path the rows name.
        new FileOutputStream(song).close();
        // Registers a 60000 ms duration with no preparation delay for this path, so the shadow
        // media player can prepare it when a row is tapped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Queries to MediaStore URIs now reach AudioProvider.
        Robolectric.setupContentProvider(AudioProvider.class, MediaStore.AUTHORITY);
        StAudioListActivity activity = Robolectric.buildActivity(StAudioListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.musicRc);
        // Without a real layout pass the RecyclerView creates no rows, so it is measured and laid
        // out at 480×800 by hand until both items and child views exist.
        for (int i = 0; i < 1250 && (list.getAdapter().getItemCount() == 0 || list.getChildCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.noneTip).getVisibility());

        View row = list.getChildAt(0);
        // The first tap selects the row; the relayout rebinds it, and the row is fetched again
        // because rebinding can replace the view.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 480, 800);
        row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.useTxt).getVisibility());
        row.findViewById(R.id.useTxt).performClick();
        // No idle follows the use tap, so the result must be set and finish called within the
        // click itself.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        AudioInfo picked = (AudioInfo) shadowOf(activity).getResultIntent().getSerializableExtra("audioInfo");
        assertEquals(song.getPath(), picked.path);
    }

    /** A rescan that finds none of the songs listed before shows the none tip, not a blank screen. */
    @Test
    public void rescanFindingNoSongShowsTheNoneTip() throws Exception {
        song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        new FileOutputStream(song).close();
        Robolectric.setupContentProvider(AudioProvider.class, MediaStore.AUTHORITY);
        StAudioListActivity activity = Robolectric.buildActivity(StAudioListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.musicRc);
        // This test waits only for the item count, because it reads no row views.
        for (int i = 0; i < 1250 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // Set only after the first load, so the first scan still lists the song and only the
        // rescan finds none.
        noSongs = true;
        try {
            activity.findViewById(R.id.bottomScanLayout).performClick();
            // the scan's progress fill ends after two seconds, then the list takes the new result
            for (int i = 0; i < 1250 && list.getAdapter().getItemCount() != 0; i++) {
                Thread.sleep(20);
                // Each round advances 100 ms of looper time, so the two-second fill ends after
                // about 20 rounds.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
            assertEquals(0, list.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.noneTip).getVisibility());
        } finally {
            noSongs = false;
        }
    }
}
