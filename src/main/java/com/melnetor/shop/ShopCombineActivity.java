/*
 * Hosts a combined shop page and returns the chosen resource package to the caller as an activity
 * result. A package comes either from onResourcePackage or from a screen returning to request code
 * 4097; both go through useResourcePackage, which sets RESULT_OK and finishes. A RESULT_OK from
 * request code 4101 is passed through to the caller unchanged. ClearLockEvent posts, received
 * while registered on EventBus from onCreate to onDestroy, unlock the package and record it in
 * ResourceStore.
 */
package com.melnetor.shop;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melnetor.analytics.StatHelper;
import com.melnetor.base.ResourceStore;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.widget.ResourceUnlockUtil;
import com.melnetor.util.AppHelper2;
import com.melnetor.util.DescriptionParser;
import com.cydelor.collage2.CollageTemplateLoader;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.ShopActionListener;
import com.cydelor.shop.ui.mode.CombineModePage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShopCombineActivity extends BaseActivity implements ShopActionListener {

    /**
     * Set in onCreate; onResume checks it for null, but onDestroy calls it without a check.
     */
    private CombineModePage shopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopView = new CombineModePage(this);
        setContentView(shopView.getView());
        // Enables delivery to onClearLockAttached; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setLayoutDirection requires API 17 or later.
        if (Build.VERSION.SDK_INT >= 17) {
            View decorView = getWindow().getDecorView();
            AppHelper2.isRtlLayout();
            // the layout direction is always forced to left-to-right
            decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        if (shopView != null) {
            // The page is resumed with the activity but paused only in onDestroy, not in a
            // matching onPause.
            shopView.onResume();
        }
        StatHelper.onEvent(getApplicationContext(), "shop_home_onresume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shopView.onPause();

        // Stops EventBus delivery, matching the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean needsAdHandling() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(ShopCombineActivity.class.getSimpleName(), "shop home, requestCode: " + requestCode + ", resultCode: " + resultCode);
        switch (requestCode) {
            // The package is used only when the result is OK, data is present and the boolean flag
            // extra is true.
            case 4097:
                try {
                    if (resultCode == RESULT_OK && null != data &&  data.getBooleanExtra("key_use_shop_resource_ornot", false) ) {
                        ShopResourcePackageV2 shopResourcePackage = (ShopResourcePackageV2) data.getSerializableExtra("key_use_shop_resource_package");
                        useResourcePackage(shopResourcePackage);
                    }
                }
                catch(Exception e) {
                    // Any failure while reading or casting the serialized package ends handling
                    // with no result set.
                    break;
                }
                break;
            // An OK result from 4101 is copied as this activity's own result, and the activity
            // finishes; because of the fall-through, BaseActivity still receives every 4101
            // result.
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
        // Same handling as a package returned under request code 4097.
        useResourcePackage(shopResourcePackage);
    }

    @Subscribe
    public void onClearLockAttached(com.cydelor.shop.ui.adapter.ClearLockEvent event) {
        // A null event or package is ignored.
        if (event == null) {
            return;
        }
        ShopResourcePackageV2 shopResourcePackage = event.getResourcePackage();
        if (null == shopResourcePackage) {
            return;
        }
        ResourceUnlockUtil.unlock(shopResourcePackage.getResourceInfo());
        // Collages (category 9) use the title as the key; other categories use event name, "_",
        // and URL hash, so "pop" and "a1" give "pop_a1".
        String actionId = shopResourcePackage.getCategory() == 9 ?
                shopResourcePackage.getTitle() :
                shopResourcePackage.getEventname() + "_" + shopResourcePackage.getPackageUrlMd5();
        ResourceStore.addToStore(shopResourcePackage.getShoptype(), shopResourcePackage.getCategory(), actionId);
    }

    /**
     * A null package returns without a result and without finishing.
     */
    public void useResourcePackage(ShopResourcePackageV2 shopResourcePackage) {
        if (shopResourcePackage == null ) {
            return;
        }

        Intent intent = new Intent();

        // Always set, so the caller can branch on the category even when no other extra is added.
        intent.putExtra("packageCategoryId", shopResourcePackage.getCategory());

        // Only stickers (7) and collages (9) add extras here; makeup (16) gets no folder-name
        // extra, unlike the other two shop activities.
        switch (shopResourcePackage.getCategory()) {
            case 7: // sticker
                StatHelper.onEventWithParam(this, "shop_sticker_detail_use", "sticker_id", ""+shopResourcePackage.getId());
                intent.putExtra("go_to_sticker", true);
                intent.putExtra("sticker_type", shopResourcePackage.getEventname());
                break;
            case 9: // collage
                String parameter = new DescriptionParser(shopResourcePackage.getDescription()).parse();
                intent.putExtra("the_number_of_collage_limit_desc", parameter);
                // The parsed description is sent as text and as the int from parseCellCount, and
                // it is also the value logged in the stat event.
                int collageType = CollageTemplateLoader.parseCellCount(parameter);
                intent.putExtra("the_number_of_collage_limit", collageType);
                StatHelper.onEventWithParam(this, "shop_collage_use", "shop_collage_id", parameter);
                break;
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    public boolean isShopHomeMode() {
        // Returns false; the other two shop activities return true.
        return false;
    }
}
