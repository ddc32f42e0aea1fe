/*
 * Hosts the shop home page and returns a chosen resource package to the caller as an activity
 * result. Packages come from onResourcePackage or from a screen returning to request code 4097;
 * both pass through useResourcePackage, which sets RESULT_OK and finishes. A RESULT_OK from
 * request code 4101 is forwarded to the caller as is. Back presses go through a back-home ad, and
 * the activity closes only when that ad reports it was skipped. ClearLockEvent posts, received
 * from onCreate to onDestroy, unlock a package and record it in ResourceStore.
 */
package com.melnetor.shop;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melnetor.ads.scene.BackHomeAd;
import com.melnetor.analytics.StatHelper;
import com.melnetor.base.ResourceStore;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.widget.ResourceUnlockUtil;
import com.melnetor.util.AppHelper2;
import com.melnetor.util.DescriptionParser;
import com.cydelor.collage2.CollageTemplateLoader;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.ShopActionListener;
import com.cydelor.shop.ui.mode.HomeModePage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShopHomeActivity extends BaseActivity implements ShopActionListener {

    /**
     * Created in onCreate; onResume checks it for null, but onDestroy uses it directly.
     */
    private HomeModePage shopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopView = new HomeModePage(this);
        setContentView(shopView.getView());
        // Needed for onClearLockAttached to receive events; it is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so back alone never closes the activity; closing
        // depends only on the callback below.
        BackHomeAd.getInstance().showBackHomeAd(this, "shop",true,new BackHomeAd.BackHomeCallback() {
            @Override
            public void onAdCompleted() {
            }

            // Only this callback finishes the activity, while onAdCompleted does nothing.
            @Override
            public void onAdSkipped() {
                // Skips finish if the activity is already gone or closing by the time the ad
                // callback arrives.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setLayoutDirection is available from API 17 on.
        if (Build.VERSION.SDK_INT >= 17) {
            View decorView = getWindow().getDecorView();
            AppHelper2.isRtlLayout();
            // the layout direction is always forced to left-to-right
            decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        if (shopView != null) {
            shopView.onResume();
        }
        StatHelper.onEvent(getApplicationContext(), "shop_home_onresume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page is paused only here, on destroy, even though it is resumed on every onResume.
        shopView.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean needsAdHandling() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(ShopHomeActivity.class.getSimpleName(), "shop home, requestCode: " + requestCode + ", resultCode: " + resultCode);
        switch (requestCode) {
            // Acts only on RESULT_OK with non-null data whose boolean flag extra is true.
            case 4097:
                try {
                    if (resultCode == RESULT_OK && null != data &&  data.getBooleanExtra("key_use_shop_resource_ornot", false) ) {
                        ShopResourcePackageV2 shopResourcePackage = (ShopResourcePackageV2) data.getSerializableExtra("key_use_shop_resource_package");
                        useResourcePackage(shopResourcePackage);
                    }
                }
                catch(Exception e) {
                    // Any exception while reading or casting the serialized package ends handling
                    // with no result set.
                    break;
                }
                break;
            // On OK, the result is forwarded to the caller and the activity finishes; the
            // fall-through also sends every 4101 result to BaseActivity.
            case 4101:
                if (resultCode == RESULT_OK) {
                    setResult(resultCode, data);
                    finish();
                }
                // falls through to the default handling
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResourcePackage(ShopResourcePackageV2 shopResourcePackage) {
        // Same path as a package returned under request code 4097.
        useResourcePackage(shopResourcePackage);
    }

    @Subscribe
    public void onClearLockAttached(com.cydelor.shop.ui.adapter.ClearLockEvent event) {
        // Null guards keep a partial event from unlocking or storing anything.
        if (event == null) {
            return;
        }
        ShopResourcePackageV2 shopResourcePackage = event.getResourcePackage();
        if (null == shopResourcePackage) {
            return;
        }
        ResourceUnlockUtil.unlock(shopResourcePackage.getResourceInfo());
        // Collages (category 9) are keyed by title; others by event name and URL hash, so "pop"
        // and "a1" make "pop_a1".
        String actionId = shopResourcePackage.getCategory() == 9 ?
                shopResourcePackage.getTitle() :
                shopResourcePackage.getEventname() + "_" + shopResourcePackage.getPackageUrlMd5();
        ResourceStore.addToStore(shopResourcePackage.getShoptype(), shopResourcePackage.getCategory(), actionId);
    }

    /**
     * A null package leaves the activity open with no result.
     */
    public void useResourcePackage(ShopResourcePackageV2 shopResourcePackage) {
        if (shopResourcePackage == null ) {
            return;
        }

        Intent intent = new Intent();

        intent.putExtra("packageCategoryId", shopResourcePackage.getCategory());

        // Stickers (7), collages (9) and makeup (16) add extras; any other category returns only
        // packageCategoryId.
        switch (shopResourcePackage.getCategory()) {
            case 7: // sticker
                StatHelper.onEventWithParam(this, "shop_sticker_detail_use", "sticker_id", ""+shopResourcePackage.getId());
                intent.putExtra("go_to_sticker", true);
                intent.putExtra("sticker_type", shopResourcePackage.getEventname());
                break;
            case 9: // collage
                String parameter = new DescriptionParser(shopResourcePackage.getDescription()).parse();
                intent.putExtra("the_number_of_collage_limit_desc", parameter);
                // The description is parsed once, then sent as text, as a cell count from
                // parseCellCount, and as the stat value.
                int collageType = CollageTemplateLoader.parseCellCount(parameter);
                intent.putExtra("the_number_of_collage_limit", collageType);
                StatHelper.onEventWithParam(this, "shop_collage_use", "shop_collage_id", parameter);
                break;
            case 16: // makeup
                // For makeup, the event name is passed as the resource folder name.
                intent.putExtra("makeup_resfolder_name", shopResourcePackage.getEventname());
                break;
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    public boolean isShopHomeMode() {
        // Always true, matching ShopActivity but not ShopCombineActivity.
        return true;
    }
}
