/*
 * Checks that the collage gallery's top banner fills a hidden container once an ad arrives and
 * makes that container visible. It also checks that the banner's view is removed when the hosting
 * activity is destroyed. The SDK is started from a mock server, and the container sits in a real
 * content view with a fixed height of 150 pixels.
 */
package com.melnetor.ads.view;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.minovik.sdk.MinovikSdkTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class CollageGalleryTopBannerAdsTest {
    private final MockWebServer server = new MockWebServer();

    @Rule
    public final TestRule closesTheServer = MinovikSdkTest.closes(server);

    @Test
    public void theGalleryBannerSlidesInAndLeavesWithTheScreen() throws Exception {
        MinovikSdkTest.startFromServer(MinovikSdkTest.freshSdk(), server, "rewarded-1");
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity gallery = controller.get();
        RelativeLayout root = new RelativeLayout(gallery);
        RelativeLayout container = new RelativeLayout(gallery);
        // The container starts GONE, so the VISIBLE check below proves that the banner code shows
        // it.
        container.setVisibility(View.GONE);
        root.addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 150));
        gallery.setContentView(root);

        new CollageGalleryTopBannerAds(gallery, container).loadAd();
        await(() -> container.getChildCount() == 1);
        assertEquals(View.VISIBLE, container.getVisibility());
        // Destroying through the controller runs the activity's lifecycle. The child count falling
        // to zero shows that the banner reacts to it by removing its view.
        controller.destroy();
        assertEquals(0, container.getChildCount());
    }
}
