/*
 * Robolectric tests of the Billing singleton over BillingClient, whose static owned list holds the
 * store's purchases. A shared callback records each event as text, and connect registers it,
 * connects with one subscription sku, syncs products and purchases, and idles the main looper so
 * queued callbacks run. The tests then assert on the recorded events and on purchase state.
 */
package com.android.library.lanrovo.billinglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingTest {
    /**
     * An ordered log of callback events such as "connected true"; one test compares it exactly, so
     * order matters.
     */
    private final List<String> events = new ArrayList<>();

    private final Billing.BillingCallback callback = new Billing.BillingCallback() {
        @Override
        public void onConnectedResponse(boolean isSuccess) {
            events.add("connected " + isSuccess);
        }

        @Override
        public void onProductDetailsResponse(List<ProductDetails> productDetailsList) {
            events.add("products " + productDetailsList.size());
        }

        @Override
        public void onQueryPurchasedResponse(List<Purchase> purchaseList) {
            events.add("purchases " + purchaseList.size());
        }

        @Override
        public void onPurchaseFailed(BillingResult billingResult) {
            events.add("failed " + billingResult.getResponseCode());
        }

        @Override
        public void onPurchaseSuccess(Purchase purchase) {
            // Only the first product id of the purchase is recorded.
            events.add("bought " + purchase.getProducts().get(0));
        }
    };

    private Billing connect() {
        Billing billing = Billing.getInstance();
        billing.addBillingCallback(callback);
        billing.startConnect(RuntimeEnvironment.getApplication(),
                Collections.singletonList(new SkuInfo(SkuInfo.SkuType.SUBS, "vip_month")));
        // Runs work posted during connection so its callback arrives before syncing starts.
        shadowOf(Looper.getMainLooper()).idle();
        billing.syncProductInfo();
        billing.syncPurchaseList();
        // The second idle delivers the product and purchase results to the callback.
        shadowOf(Looper.getMainLooper()).idle();
        return billing;
    }

    @Test
    public void theStoreStandInLeavesEveryProductUnpaid() {
        Billing billing = connect();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The launch must add no event: the expected list below holds only the three entries from
        // connect.
        billing.launchPurchase(activity, "vip_month");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(billing.isReady());
        // The order is fixed: connect result, then zero products, then zero purchases.
        assertEquals(java.util.Arrays.asList("connected true", "products 0", "purchases 0"), events);
        assertFalse(billing.isProductPurchased("vip_month"));
    }

    @Test
    public void onlyAPurchasedProductCountsAndIsAcknowledged() throws Exception {
        // Reflection reaches the static owned list so purchases can be seeded before connecting.
        Field owned = BillingClient.class.getDeclaredField("owned");
        owned.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<Purchase> store = (List<Purchase>) owned.get(null);
        // State 0 is the one the test expects to count as purchased; the state-4 entry below is
        // expected not to.
        Purchase paid = new Purchase("{\"productId\":\"vip_month\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", "");
        store.add(paid);
        store.add(new Purchase("{\"productId\":\"vip_year\",\"purchaseToken\":\"t2\",\"purchaseState\":4}", ""));
        try {
            Billing billing = connect();
            // One more idle lets work queued by the sync finish before the asserts.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(billing.isProductPurchased("vip_month"));
            assertFalse(billing.isProductPurchased("vip_year"));
            // The seeded object itself is checked, so acknowledging must mark this same Purchase
            // instance.
            assertTrue(paid.isAcknowledged());
            // The sync is expected to report the owned purchase through onPurchaseSuccess.
            assertTrue(events.contains("bought vip_month"));
        } finally {
            // The list is static, so it is cleared here to keep seeded purchases out of other
            // tests.
            store.clear();
        }
    }
}
