/*
 * Checks that opening an editor screen starts the ad SDK and that the home screen's banner scene
 * 33 and rewarded scene 9 then become ready. A fresh SDK and a mock server are set up first. The
 * initializer's static flags are reset by reflection so the outcome does not depend on earlier
 * tests in the same process.
 */
package com.melnetor;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melnetor.ads.scene.BannerAds;
import com.melnetor.ads.scene.RewardedAds;
import com.melnetor.faceeditor.MainApplication;
import com.minovik.sdk.MinovikSdkTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AdInitializerTest {
    public static class FakeEditorActivity extends Activity {
    }

    public static class FakeHomeActivity extends Activity {
    }

    private final MockWebServer server = new MockWebServer();

    @Rule
    public final TestRule closesTheServer = MinovikSdkTest.closes(server);

    @Test
    public void anEditorStartsTheSdkAndTheHomeScreenPreloadsItsAds() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        Activity before = MinovikSdkTest.freshSdk();
        // this process's earlier starts are forgotten
        for (String flag : new String[]{"initialized", "initStarted", "pendingLoad", "innerAdsLoaded"}) {
            // setBoolean is given a null target, which reflection accepts only for static fields,
            // so each of these flags must be static.
            java.lang.reflect.Field field = AdInitializer.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        MinovikSdkTest.startServer(server);

        // The home screen is built before the editor, so its ad loads are requested while the SDK
        // has not yet started.
        Robolectric.buildActivity(FakeHomeActivity.class).setup();
        Robolectric.buildActivity(FakeEditorActivity.class).setup();
        await(() -> AdInitializer.INSTANCE.isInitialized());
        // the native scene loads at once, the home screen's waited for the start
        await(() -> BannerAds.getInstance().isAdReady("33") && RewardedAds.getInstance().isAdReady("9"));
        // The activity returned by freshSdk must still be alive after both screens have started.
        assertFalse(before.isFinishing());
    }
}
