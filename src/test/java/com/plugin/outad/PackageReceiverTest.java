/*
 * Sends package-added and package-removed broadcasts through the application and checks that
 * OutSp's installed and removed flags switch from false to true. The OutAdManager singleton is
 * first cleared by reflection, so this test's application registers its own receiver. Each
 * broadcast is followed by idling the main looper, because the receiver runs there.
 */
package com.plugin.outad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {

    @Test
    public void theApplicationHearsOfInstalledAndRemovedApps() throws Exception {
        // the plug-in's state of an earlier test's application is forgotten
        java.lang.reflect.Field instance = OutAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        OutSp sp = new OutSp(app);
        // The argument is the default returned when nothing is stored, so a false here shows no
        // earlier install was recorded.
        assertFalse(sp.isAppInstalled(false));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // Broadcast receivers run on the main looper, so it must be idled before the flag can
        // change.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sp.isAppInstalled(false));
        // An install alone must not set the removed flag.
        assertFalse(sp.isAppRemoved(false));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sp.isAppRemoved(false));
    }
}
