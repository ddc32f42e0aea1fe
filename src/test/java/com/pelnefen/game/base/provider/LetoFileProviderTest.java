/*
 * Runs with a plain Application and asks FileProvider for a content URI for a file under the cache
 * directory's game folder. It checks the authority and the "leto_cache" path name that the
 * provider maps the cache folder to.
 */
package com.pelnefen.game.base.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The mini-game file provider hands out content URIs for the game files it covers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LetoFileProviderTest {

    @Test
    public void gameFileGetsAContentUri() {
        Context app = RuntimeEnvironment.getApplication();
        // The authority must match a provider declared in the manifest; getUriForFile throws
        // IllegalArgumentException for an unknown authority or a file outside its configured
        // paths.
        Uri uri = FileProvider.getUriForFile(app, "sweet.selfie.lite.leto.fileprovider",
                new File(app.getCacheDir(), "game/index.html"));
        assertEquals("content://sweet.selfie.lite.leto.fileprovider/leto_cache/game/index.html", uri.toString());
    }
}
