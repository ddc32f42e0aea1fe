/*
 * Checks the native ad patch around SDK start. A patch loaded before the SDK starts stays hidden.
 * After the start, each of two new patches in turn becomes visible with one ad child and reports a
 * single loaded event before it is released. The initializer's two static start flags are reset by
 * reflection so the SDK starts again within this process.
 */
package com.melnetor.ads;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.AdInitializer;
import com.melnetor.common.R;
import com.minovik.sdk.MinovikSdkTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdPatchTest {
    private final MockWebServer server = new MockWebServer();

    @Rule
    public final TestRule closesTheServer = MinovikSdkTest.closes(server);

    @Test
    public void thePatchRevealsTheSharedBannerOnceItLoads() throws Exception {
        Activity activity = MinovikSdkTest.freshSdk();
        for (String flag : new String[]{"initialized", "initStarted"}) {
            java.lang.reflect.Field field = AdInitializer.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        MinovikSdkTest.startServer(server);
        // asked for before the SDK starts, a patch waits on its placeholder
        NativeAdPatch early = new NativeAdPatch(activity);
        // The SDK has not started at this point, so the ad root is expected to stay GONE.
        early.load();
        assertEquals(View.GONE, early.findViewById(R.id.ll_adrootview).getVisibility());
        // The SDK is started explicitly here and then awaited through isInitialized, instead of
        // through an activity launch.
        AdInitializer.INSTANCE.initMinovik(activity);
        await(() -> AdInitializer.INSTANCE.isInitialized());

        // once started: shown, released, and a second patch (the next screen's) shown again
        for (int round = 0; round < 2; round++) {
            NativeAdPatch patch = new NativeAdPatch(activity);
            activity.setContentView(patch);
            List<String> events = new ArrayList<>();
            patch.setUp(new NativeAdPatch.EmptyNativeAdListener() {
                @Override
                public void onAdLoaded() {
                    events.add("loaded");
                }
            });
            patch.load();
            ViewGroup adRoot = patch.findViewById(R.id.ll_adrootview);
            // Waits until the ad root is visible and holds exactly one child, the loaded ad view.
            await(() -> adRoot.getVisibility() == View.VISIBLE && adRoot.getChildCount() == 1);
            // A list printing as "[loaded]" means onAdLoaded fired exactly once for this patch.
            assertEquals("[loaded]", events.toString());
            // The second round uses a new patch after this one is released, which checks that the
            // ad can be shown again.
            patch.release();
        }
    }
}
