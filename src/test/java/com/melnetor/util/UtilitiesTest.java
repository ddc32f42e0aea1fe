/*
 * Exercises three static helpers in the app's Application built from its manifest. ZipUtils.unzip
 * runs on a zip written into the cache folder, SharedPrefsUtil on typed and serialized values, and
 * NetworkUtils.isNetworkAvailable on network capabilities set through the ConnectivityManager
 * shadow. Each test uses its own files or keys.
 */
package com.melnetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The utilities the other parts call, in the app started from its manifest. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unzipWritesTheEntriesAndSkipsThoseOutsideTheFolder() throws Exception {
        File zip = new File(app.getCacheDir(), "res.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entries are a folder, a file inside it, and a name that climbs out of the target
            // folder with "..". Each file entry's content is its own name, so the read-back can be
            // compared with it.
            for (String name : new String[]{"pack/", "pack/a.txt", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) out.write(name.getBytes());
                out.closeEntry();
            }
        }
        String dir = app.getFilesDir() + "/res/";
        // unzip still returns true although one entry escapes the folder: that entry is skipped,
        // not treated as a failure.
        assertTrue(ZipUtils.unzip(app, zip.getPath(), dir, null));
        assertEquals("pack/a.txt", new String(Files.readAllBytes(new File(dir, "pack/a.txt").toPath())));
        // "../evil.txt" resolved against files/res/ would land at files/evil.txt, so its absence
        // shows the entry was not written.
        assertFalse(new File(app.getFilesDir(), "evil.txt").exists());
        // A zip file that does not exist makes unzip return false.
        assertFalse(ZipUtils.unzip(app, new File(app.getCacheDir(), "none.zip").getPath(), dir, null));
    }

    @Test
    public void prefsKeepValuesByTheirDefaultsTypeAndObjectsSerialized() {
        SharedPrefsUtil.putValue(app, "count", 3);
        // Putting null does not overwrite the stored 3, as the next read shows.
        SharedPrefsUtil.putValue(app, "count", null);
        assertEquals(3, SharedPrefsUtil.getValue(app, "count", 0));
        // The default's type picks the read: with a plain Object default, getValue returns null
        // even though the key holds 3.
        assertNull(SharedPrefsUtil.getValue(app, "count", new Object()));
        ArrayList<String> list = new ArrayList<>();
        list.add("x");
        SharedPrefsUtil.putObject(app, "list", list);
        // The list is stored serialized, so the check is equality, not identity.
        assertEquals(list, SharedPrefsUtil.getObject(app, "list", ArrayList.class));
        SharedPrefsUtil.removeValue(app, "list");
        assertNull(SharedPrefsUtil.getObject(app, "list", ArrayList.class));
    }

    @Test
    public void theNetworkCountsOnlyWhenValidatedOrOnWifiOrCellular() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A fresh capabilities object has no transport and is not validated, so the network is
        // reported unavailable until a Wi-Fi transport is added.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        assertFalse(NetworkUtils.isNetworkAvailable(app));
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        assertTrue(NetworkUtils.isNetworkAvailable(app));
        // A null context gives false.
        assertFalse(NetworkUtils.isNetworkAvailable(null));
    }
}
