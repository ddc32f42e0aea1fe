/*
 * Builds one row per subscription product, labelled first with its product id and then with the id
 * and store price once Billing returns product details. The page registers as a Billing callback
 * before connecting, asks for product details and owned purchases once connected, and stops
 * listening in onDestroy. A grant comes only from the owned-purchase list, which covers products
 * bought on this page as well as earlier ones. The subscribed flag set there is what finish
 * reports to SubscribeService.
 */
package com.melnetor.selfie.subscribe;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.library.lanrovo.billinglib.Billing;
import com.android.library.lanrovo.billinglib.BillingUtil;
import com.android.library.lanrovo.billinglib.SkuInfo;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.SubscribeEvent;
import com.melnetor.selfie.VipSkuCatalog;
import com.melnetor.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The subscription page (route "subsribeact"): the subscription products of VipSkuCatalog, priced
 * by the store through Billing; a tap buys one. Once the store owns a product that
 * VipSkuCatalog.isPremiumSku accepts, the user is VIP (AppConfig.setVipAds, with its expiry date),
 * SubscribeEvent "SUBSCRIBE_PAY_SUCCESS" goes out with the caller's "subsribeact_code", and the
 * page closes with RESULT_OK. Closed otherwise, it gives RESULT_CANCELED.
 */
public class SubscribeActivity extends Activity implements Billing.BillingCallback {

    /**
     * Maps each product id to its row so product details can find the row to relabel; ids with no
     * row are ignored.
     */
    private final Map<String, TextView> rows = new HashMap<>();
    /**
     * Set only by subscribe, just before finish, so finish reports the grant; any other way out
     * reports false.
     */
    private boolean subscribed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        findViewById(R.id.tv_subscribe_close).setOnClickListener(v -> finish());
        // Names of the locked resources that SubscribeService sends; when absent or empty, the
        // view keeps its default text.
        ArrayList<String> resources = getIntent().getStringArrayListExtra("resources");
        if (resources != null && !resources.isEmpty()) {
            TextView locked = findViewById(R.id.tv_subscribe_resources);
            locked.setText(getString(R.string.subscribe_unlocks, TextUtils.join(", ", resources)));
        }

        List<SkuInfo> skus = VipSkuCatalog.Companion.getSubscriptionSkus();
        LinearLayout list = findViewById(R.id.ll_subscribe_products);
        // Only SUBS-type SKUs get a row; tapping one starts the store's purchase flow with this
        // activity as host.
        for (String sku : BillingUtil.findSkuListBy(skus, SkuInfo.SkuType.SUBS)) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_subscribe_product, list, false);
            row.setText(sku);
            row.setOnClickListener(v -> Billing.getInstance().launchPurchase(this, sku));
            list.addView(row);
            rows.put(sku, row);
        }
        Billing billing = Billing.getInstance();
        // Registered before startConnect so that the connection result reaches
        // onConnectedResponse.
        billing.addBillingCallback(this);
        billing.startConnect(getApplicationContext(), skus);
    }

    @Override
    public void onConnectedResponse(boolean isSuccess) {
        // On a failed connection nothing is asked, so the rows keep their bare ids and no owned
        // purchase is found.
        if (isSuccess) {
            Billing.getInstance().syncProductInfo();
            Billing.getInstance().syncPurchaseList();
        }
    }

    @Override
    public void onProductDetailsResponse(List<ProductDetails> productDetailsList) {
        for (ProductDetails details : productDetailsList) {
            TextView row = rows.get(details.getProductId());
            if (row != null) {
                row.setText(details.getProductId() + "  " + BillingUtil.getPrice(details));
            }
        }
    }

    @Override
    public void onQueryPurchasedResponse(List<Purchase> purchaseList) {
        for (Purchase purchase : purchaseList) {
            String sku = BillingUtil.getProductId(purchase);
            // Only the first purchase that is a premium SKU and that Billing reports as purchased
            // grants anything; the return stops a second grant from the same list.
            if (VipSkuCatalog.Companion.isPremiumSku(sku) && Billing.getInstance().isProductPurchased(sku)) {
                subscribe(purchase);
                return;
            }
        }
    }

    @Override
    public void onPurchaseFailed(BillingResult billingResult) {
        ToastUtils.showShortRes(this, R.string.subscribe_failed);
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        // Billing reads the purchase list again after a purchase; onQueryPurchasedResponse hears it.
    }

    private void subscribe(Purchase purchase) {
        // a closed page grants nothing (it hears the store until it is destroyed)
        if (isFinishing()) {
            return;
        }
        subscribed = true;
        AppConfig.getInstance().setVipAds(true);
        AppConfig.getInstance().updateExpirationDate(purchase);
        // Carries the request code the caller passed, or 0 if it passed none, so listeners can
        // tell whose request succeeded.
        EventBus.getDefault().post(new SubscribeEvent("SUBSCRIBE_PAY_SUCCESS", getIntent().getIntExtra("subsribeact_code", 0)));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Both the close button and subscribe end here. SubscribeService clears its pending
        // callback on the first call, so a repeated finish reports nothing more.
        SubscribeService.onPageClosed(subscribed);
    }

    @Override
    protected void onDestroy() {
        Billing.getInstance().removeBillingCallback(this);
        super.onDestroy();
    }
}
