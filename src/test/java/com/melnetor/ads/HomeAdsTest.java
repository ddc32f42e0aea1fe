/*
 * Robolectric tests for the ad managers, keyed by numeric slot: native, interstitial and banner
 * loads, the gift box dialog, the VIP switch and a slot with no configuration. Loads finish
 * asynchronously, so tests poll with await, which drains the main looper between checks. tearDown
 * destroys every manager's ads so each test starts with empty slots. The static await is also
 * imported by other tests.
 */
package com.melnetor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.cydelor.ad.AdManager;
import com.melnetor.base.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeAdsTest {
    private Activity activity;

    /**
     * Polls up to 2500 times with a 10 ms sleep, about 25 seconds, idling the main looper before
     * each sleep so posted callbacks run. The final assertTrue calls done once more, so a
     * condition that is still false at the limit fails the test instead of returning quietly.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The managers are used through static calls, so destroying all three keeps loaded or
        // failed slots from carrying into the next test.
        NativeAdManager.destroyAll();
        InterstitialAdManager.destroyAll();
        BannerAdManager.destroyAll();
    }

    @Test
    public void nativeAdBindsIntoTheTopViewOnceLoaded() throws Exception {
        NativieAdsTopView view = new NativieAdsTopView(activity, null);
        boolean[] bound = {false};
        // load is called before bind, so bind has to handle an ad that is still loading; the test
        // waits for onBound.
        NativeAdManager.load(activity, 250);
        NativeAdManager.bind(250, view.getViewBinder(), new NativeAdManager.NativeAdCallback() {
            @Override
            public void onBound() {
                bound[0] = true;
            }

            @Override
            public void onClicked() {
            }
        });
        await(() -> bound[0]);
        assertTrue(NativeAdManager.isLoaded(250));
        // After binding, the title view is expected to show "Ad" and the image container to hold
        // exactly one child.
        assertEquals("Ad", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.image)).getChildCount());
    }

    @Test
    public void interstitialLoadsAndShowsFullScreen() throws Exception {
        boolean[] loaded = {false};
        InterstitialAdManager.load(activity, 249);
        InterstitialAdManager.setCallback(249, new InterstitialAdManager.InterstitialCallback() {
            @Override
            public void onAdLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        await(() -> loaded[0]);
        // show takes only the slot id, yet the test expects AdActivity to be started from the
        // activity the slot was loaded with.
        InterstitialAdManager.show(249);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void giftBoxShowsTheInterstitialAndClosesWithIt() throws Exception {
        new GiftBoxController(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The test loads nothing itself and only waits until an activity start is queued, so the
        // gift box is expected to request and show the interstitial on its own.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        // Running the ad activity through its whole lifecycle up to destroy stands for the user
        // closing the ad; the dialog is expected to close with it.
        Robolectric.buildActivity(AdActivity.class, shown).setup().pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void giftBoxStaysClosedOffline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so show is expected to open no
        // dialog and to show the network-unavailable toast instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        new GiftBoxController(activity).show();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.sns_msg_network_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerLoadsAndIsHandedOut() throws Exception {
        BannerAdManager.createBanner(activity, 252);
        await(() -> BannerAdManager.isLoaded(252));
        assertNotNull(BannerAdManager.getAdView(252));
        assertFalse(BannerAdManager.isFailed(252));
    }

    @Test
    public void aVipUserGetsNoAds() throws Exception {
        // The VIP flag is global, so the finally block resets it even if an assertion fails,
        // keeping later tests from running as VIP.
        AdManager.getInstance().setVip(true);
        try {
            NativeAdManager.load(activity, 250);
            BannerAdManager.createBanner(activity, 252);
            // No callback can be awaited when nothing should happen, so the test sleeps a fixed
            // 200 ms and drains the looper before checking that neither slot has loaded or failed.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(NativeAdManager.isLoaded(250) || NativeAdManager.hasFailed(250));
            assertFalse(BannerAdManager.isLoaded(252));
        } finally {
            AdManager.getInstance().setVip(false);
        }
    }

    @Test
    public void slotWithoutConfigFails() throws Exception {
        // Slot 999 has no configuration, so its load is expected to end in failure instead of
        // staying pending.
        NativeAdManager.load(activity, 999);
        await(() -> NativeAdManager.hasFailed(999));
        assertFalse(NativeAdManager.isLoaded(999));
    }
}
