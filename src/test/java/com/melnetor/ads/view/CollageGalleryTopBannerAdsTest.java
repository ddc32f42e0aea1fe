package com.melnetor.ads.view;

import static com.minovik.sdk.MinovikSdkTest.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.minovik.sdk.MinovikSdkTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class CollageGalleryTopBannerAdsTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        System.setProperty("minovik.server", "http://localhost:9/");
        server.shutdown();
    }

    @Test
    public void theGalleryBannerSlidesInAndLeavesWithTheScreen() throws Exception {
        MinovikSdkTest.startFromServer(MinovikSdkTest.freshSdk(), server, "rewarded-1");
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity gallery = controller.get();
        RelativeLayout root = new RelativeLayout(gallery);
        RelativeLayout container = new RelativeLayout(gallery);
        container.setVisibility(View.GONE);
        root.addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 150));
        gallery.setContentView(root);

        new CollageGalleryTopBannerAds(gallery, container).loadAd();
        await(() -> container.getChildCount() == 1);
        assertEquals(View.VISIBLE, container.getVisibility());
        controller.destroy();
        assertEquals(0, container.getChildCount());
    }
}
