/*
 * Checks the bridge a web page calls. A toast requested from a background thread shows once the
 * main looper runs, and the country comes from CameraConfig. Face detection on a skin-coloured
 * 64x64 bitmap returns one face and leaves the caller's bitmap unrecycled.
 */
package com.melnetor.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.melnetor.util.CameraConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseWebAppInterfaceTest {

    @Test
    public void answersThePagesCallsOnTheMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseWebAppInterface bridge = new BaseWebAppInterface(activity, new Handler(Looper.getMainLooper()));
        CameraConfig.getInstance(activity).setCountryCode("BR");

        // the page calls from the WebView's own thread
        Thread page = new Thread(() -> bridge.showToast("Saved"));
        page.start();
        // Joining first ensures the toast has been posted to the main handler, so the single idle
        // below runs it.
        page.join();
        // The bridge was given a main-looper handler, so the toast appears only after
        // Robolectric's paused main looper is run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("BR", bridge.getCountry());

        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(224, 172, 140));
        assertEquals(1, bridge.getFaces(photo).length);
        // The bitmap belongs to the test, so getFaces must leave it usable afterwards.
        assertEquals(false, photo.isRecycled());
    }
}
