/*
 * Tests the subscription page against the static list of owned purchases in BillingClient, which
 * the tests fill and clear through reflection. Before each test VIP is off and AppConfig's cached
 * preferences are dropped. Each test opens the page through the "subsribeact" route with 7 as its
 * code extra, then idles the main looper. With nothing owned, tapping a product changes nothing
 * and closing cancels. With vip_month owned, the page finishes with RESULT_OK, marks the user VIP,
 * posts a pay-success SubscribeEvent carrying 7 and stores a vip_length of 1.
 */
package com.melnetor.selfie.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.SubscribeEvent;
import com.melnetor.selfie.route.Router;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    /**
     * Records only the request codes of pay-success events, so other SubscribeEvent actions never
     * show up in codes.
     */
    public static class Paid {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onSubscribe(SubscribeEvent event) {
            if ("SUBSCRIBE_PAY_SUCCESS".equals(event.getAction())) {
                codes.add(event.getRequestCode());
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test because AppConfig is a singleton whose VIP flag and cached
        // preferences outlive a single test.
        unpaid();
    }

    /** An unpaid user, read from this test's app. */
    public static void unpaid() throws Exception {
        AppConfig.getInstance().setVipGranted(false);
        // the app's config keeps the preferences of the app it first read: this test's app's
        Field prefs = AppConfig.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(AppConfig.getInstance(), null);
    }

    @After
    public void forgetPurchases() throws Exception {
        // The owned list is static, so without this the purchases added by one test would still be
        // there for the next page opened.
        store().clear();
        AppConfig.getInstance().setVipAds(false);
    }

    /** The store stand-in's owned purchases; only a test adds one. */
    @SuppressWarnings("unchecked")
    public static List<Purchase> store() throws Exception {
        Field owned = BillingClient.class.getDeclaredField("owned");
        owned.setAccessible(true);
        // get(null) works because owned is static, and add and clear act on the field's own list.
        return (List<Purchase>) owned.get(null);
    }

    /** The page as a caller opens it (the cloud crop gate's route with its request code). */
    private static SubscribeActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getInstance().build("subsribeact").putExtra("subsribeact_code", 7).exec(caller);
        // The page must have been started for a result, and its Intent, carrying the code extra,
        // launches the real SubscribeActivity.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        SubscribeActivity page = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        // Lets the work the page posted during setup run before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void withTheStoreStandInNoPurchaseGoesThroughAndClosingCancels() {
        SubscribeActivity page = open();
        ViewGroup products = page.findViewById(R.id.ll_subscribe_products);
        assertEquals(12, products.getChildCount());
        products.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        assertFalse(AppConfig.getInstance().isVip());

        page.findViewById(R.id.tv_subscribe_close).performClick();
        assertTrue(page.isFinishing());
        // Closing without a purchase reports RESULT_CANCELED to the caller.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void anOwnedPremiumSubscriptionMakesTheUserVip() throws Exception {
        // The effects package entry is owned too, so the expiry check at the end shows that only
        // the subscription's month is counted.
        store().add(new Purchase("{\"productId\":\"effects_package_001\",\"purchaseToken\":\"t0\",\"purchaseState\":0}", ""));
        store().add(new Purchase("{\"productId\":\"vip_month\",\"purchaseToken\":\"t1\",\"purchaseState\":0,\"purchaseTime\":1}", ""));
        Paid paid = new Paid();
        // Registered before open() because the event is expected during setup. It is unregistered
        // in finally so the default bus doesn't keep the listener.
        EventBus.getDefault().register(paid);
        try {
            SubscribeActivity page = open();
            // Finishing during setup, with no tap, shows that an owned subscription is acted on as
            // soon as the page loads.
            assertTrue(page.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        } finally {
            EventBus.getDefault().unregister(paid);
        }
        assertTrue(AppConfig.getInstance().isVip());
        // The event carries the code that was passed through the route extra.
        assertEquals("[7]", paid.codes.toString());
        // the expiry counts the one month of vip_month, not the non-subscription product
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("config_pref", Context.MODE_PRIVATE)
                .getInt("vip_length", 0));
    }
}
