/*
 * Shows the preview page for one resource package and returns the chosen item to the caller.
 * onCreate creates a BillingClient and takes the package the shop sent (mShopResourcePackageV2), or
 * asks the shop for it by its packageId, finishing when there is none. initPage then picks a page by category; the page downloads the package
 * and its back button finishes. When the user taps use, the page hands the package to this screen
 * (ShopActionListener) and applyResult finishes with RESULT_OK, giving it back to the shop. Purchase
 * results under request code 1120 go to the billing client, which is disposed in onDestroy.
 */
package com.melnetor.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melnetor.selfie.BaseActivity;
import com.cydelor.billing.BillingClient;
import com.cydelor.shop.extension.model.ShopApiManager;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;
import com.cydelor.shop.model.ShopActionListener;
import com.cydelor.shop.ui.mode.BasePreview;
import com.cydelor.shop.ui.mode.CollageExPreview;
import com.cydelor.shop.ui.mode.MakeupPreview;
import com.cydelor.shop.ui.mode.StickerPreview;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviewActivity extends BaseActivity implements ShopActionListener {

    private static final String TAG = "PreviewActivity";

    private BasePreview pageView;

    private BillingClient billing;
    private ShopResourcePackageV2 resourcePackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billing = new BillingClient(this);
        loadResourcePackage();
        if (resourcePackage == null) {
            if (!requestResourcePackage()) {
                Log.e(TAG, "Get resource package failed.");
                finish();
            }
        } else {
            initPage();
        }
    }

    /**
     * The shop's list sends the package itself with its category and id.
     */
    private void loadResourcePackage() {
        Intent rIntent = getIntent();
        resourcePackage = (ShopResourcePackageV2) rIntent.getSerializableExtra("mShopResourcePackageV2");
    }

    /**
     * A banner or a push sends only the package's ids: its details come from the shop. False when
     * there is no id to ask for.
     */
    private boolean requestResourcePackage() {
        int id = getIntent().getIntExtra("packageId", -1);
        if (id == -1) {
            return false;
        }
        ShopApiManager.getInstance().requestResourceDetail(id, this, new Callback<ShopDetailResourceResponse>() {
            @Override
            public void onResponse(Call<ShopDetailResourceResponse> call, Response<ShopDetailResourceResponse> response) {
                ShopDetailResourceResponse body = response.body();
                ShopResourcePackageV2 pack = body != null && body.isConnectSuccessful() ? body.getData() : null;
                runOnUiThread(() -> {
                    resourcePackage = pack;
                    if (resourcePackage == null) {
                        finish();
                    } else if (!isFinishing()) {
                        initPage();
                    }
                });
            }

            @Override
            public void onFailure(Call<ShopDetailResourceResponse> call, Throwable t) {
                finish();
            }
        });
        return true;
    }

    private void initPage() {

        // Category picks the page type: 9 gives a collage page, 7 a sticker page and 16 a makeup
        // page. Any other value logs and finishes without a content view. The return skips the
        // page's start, which would otherwise run on a null pageView.
        switch (resourcePackage.getCategory()) {
            case 9:
                pageView = new CollageExPreview(this, resourcePackage);
                break;
            case 7:
                pageView = new StickerPreview(this, resourcePackage);
                break;
            case 16:
                pageView = new MakeupPreview(this, resourcePackage);
                break;
            default:
                Log.e(TAG, "Resource package class not fit.");
                finish();
                return;
        }
        setContentView(pageView.getView());
        pageView.onPageShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billing.dispose();
        if (pageView != null) {
            pageView.releaseAds();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1120:
                // The billing client sees request 1120 first. The activity's default handling runs
                // only when the client reports the result as not handled.
                if (!billing.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                if (pageView != null) {
                    pageView.onResultReceived(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public void onResourcePackage(ShopResourcePackageV2 pack) {
        applyResult(pack);
    }

    /**
     * The shop reads the package under request code 4097 when key_use_shop_resource_ornot is true.
     */
    private void applyResult(ShopResourcePackageV2 pack) {
        Intent intent = new Intent();
        intent.putExtra("key_use_shop_resource_ornot", true);
        intent.putExtra("key_use_shop_resource_package", pack);
        setResult(RESULT_OK, intent);
        finish();
    }


}
