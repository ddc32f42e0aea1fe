/*
 * Hosts a shop page and turns a chosen resource package into either an EventBus post for the
 * editor or an activity result for the caller. Packages arrive by two routes: the page calls
 * onResourcePackage, or a screen opened with request code 4097 returns one. Both routes go through
 * useResourcePackage, which finishes the activity for any non-null package. ClearLockEvent posts
 * are received only between EventBus registration in onCreate and unregistration in onDestroy;
 * each one unlocks its package and records it in ResourceStore. The page's completion callback
 * opens a fixed external app, or an in-app page with its store URL when that app is not installed.
 */
package com.melnetor.shop;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melnetor.analytics.StatHelper;
import com.melnetor.analytics.ResourceTypes;
import com.melnetor.base.ResourceStore;
import com.melnetor.callback.CompleteCallback;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.InstaStoryProActivity;
import com.melnetor.selfie.widget.ResourceUnlockUtil;
import com.melnetor.util.AppHelper2;
import com.melnetor.util.CommonUtils;
import com.melnetor.util.DescriptionParser;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.collage2.CollageTemplateLoader;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.model.ShopActionListener;
import com.cydelor.shop.ui.mode.ShopModePage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShopActivity extends BaseActivity implements CompleteCallback, ShopActionListener {

    /**
     * Created in onCreate and dereferenced in onDestroy without a null check, so it must exist for
     * the whole life of the activity.
     */
    private ShopModePage shopView;
    private Dialog progressDialog = null;
    /**
     * Used only by the single-category branch of useResourcePackage, which puts, posts and removes
     * its one key within a single call, so the map is empty between calls.
     */
    private Map<String, ResourceInfo> pendingResources = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopView = new ShopModePage(this,getSupportFragmentManager());
        // Makes this activity the page's CompleteCallback, which is how a tap on the page reaches
        // onComplete and openInstagramStory.
        shopView.setCallback(this);
        setContentView(shopView.getView());
        // Needed for the @Subscribe method onClearLockAttached to get events; it must stay paired
        // with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // View.setLayoutDirection exists only from API 17, hence the version check before it.
        if (Build.VERSION.SDK_INT >= 17) {
            View decorView = getWindow().getDecorView();
            AppHelper2.isRtlLayout();
            // the layout direction is always forced to left-to-right
            decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        StatHelper.onEvent(getApplicationContext(), "shop_onresume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ResourceTypes.resetVersion();
        // The page is paused here on destroy rather than in an onPause override, so it keeps
        // running while the activity is merely in the background.
        shopView.onPause();

        if (progressDialog != null) {
            if (!progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog = null;
        }
        // Ends event delivery, matching the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean needsAdHandling() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("requestCode","shop：" + requestCode + "#" + resultCode);
        switch (requestCode) {
            // The result is used only if it is RESULT_OK, data is non-null and the boolean flag
            // extra is true; the package then follows the same path as onResourcePackage and may
            // finish this activity.
            case 4097:
                try {
                    if (resultCode == RESULT_OK && null != data &&  data.getBooleanExtra("key_use_shop_resource_ornot", false) ) {
                        ShopResourcePackageV2 shopResourcePackage = (ShopResourcePackageV2) data.getSerializableExtra("key_use_shop_resource_package");
                        useResourcePackage(shopResourcePackage);
                    }
                }
                catch(Exception e) {
                    // Any exception while reading or casting the extra, for example a
                    // ClassCastException if the extra holds another type, ends handling with no
                    // result set.
                    break;
                }
                break;

            default:
                // Every request code other than 4097 is left to BaseActivity.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResourcePackage(ShopResourcePackageV2 shopResourcePackage) {
        // Page-side route into the same handling as a 4097 result.
        useResourcePackage(shopResourcePackage);
    }

    @Subscribe
    public void onClearLockAttached(com.cydelor.shop.ui.adapter.ClearLockEvent event) {
        // A missing event or package stops here, before anything is unlocked or stored.
        if (event == null) {
            return;
        }
        ShopResourcePackageV2 shopResourcePackage = event.getResourcePackage();
        if (null == shopResourcePackage) {
            return;
        }
        ResourceUnlockUtil.unlock(shopResourcePackage.getResourceInfo());
        // Collage packages (category 9) are keyed by title; all others by event name plus URL
        // hash, so event name "pop" with hash "a1" gives "pop_a1".
        String actionId = shopResourcePackage.getCategory() == 9 ?
                shopResourcePackage.getTitle() :
                shopResourcePackage.getEventname() + "_" + shopResourcePackage.getPackageUrlMd5();
        // Recorded only after the unlock call, under the package's shop type and category.
        ResourceStore.addToStore(shopResourcePackage.getShoptype(), shopResourcePackage.getCategory(), actionId);
    }

    public void useResourcePackage(ShopResourcePackageV2 shopResourcePackage) {
        if (shopResourcePackage == null ) {
            return;
        }

        // Single-category mode hands the resource straight to a subscriber over EventBus instead
        // of returning an activity result.
        if (shopView.isSingleCategoryMode()) {
            // The resource name is the parsed description for collages (category 9) and the event
            // name for every other category.
            ResourceInfo resourceInfo = shopResourcePackage.getResourceInfo().setAction(2).setResourceName(
                    (shopResourcePackage.getCategory()== 9) ?
                            (new DescriptionParser(shopResourcePackage.getDescription()).parse()) :
                            shopResourcePackage.getEventname()
            );
            // The flag is set before the post so that it is already true when subscribers receive
            // the resource.
            ShopState.setJumpToUse(true);
            pendingResources.put("jumpToUseResource_isShowSingleCategory", resourceInfo);
            EventBus.getDefault().post(pendingResources.get("jumpToUseResource_isShowSingleCategory") );
            // Removing the entry right after the post keeps the map empty, so the next call starts
            // fresh.
            pendingResources.remove("jumpToUseResource_isShowSingleCategory");
        }else {
            Intent intent = new Intent();

            intent.putExtra("packageCategoryId", shopResourcePackage.getCategory());

            // Only categories 7, 9 and 16 add extras; any other category returns just
            // packageCategoryId. For a collage, the parsed description goes in as text and,
            // through parseCellCount, as an int.
            switch (shopResourcePackage.getCategory()) {
                case 7: // sticker
                    StatHelper.onEventWithParam(this, "shop_sticker_detail_use", "sticker_id", ""+shopResourcePackage.getId());
                    intent.putExtra("go_to_sticker", true);
                    intent.putExtra("sticker_type", shopResourcePackage.getEventname());
                    break;
                case 9: // collage
                    String parameter = new DescriptionParser(shopResourcePackage.getDescription()).parse();
                    intent.putExtra("the_number_of_collage_limit_desc", parameter);
                    int collageType = CollageTemplateLoader.parseCellCount(parameter);
                    intent.putExtra("the_number_of_collage_limit", collageType);
                    StatHelper.onEventWithParam(this, "shop_collage_use", "shop_collage_id", parameter);
                    break;
                case 16: // makeup
                    intent.putExtra("makeup_resfolder_name", shopResourcePackage.getEventname());
                    break;
            }
            setResult(RESULT_OK, intent);
        }
        // Reached on both branches, so only a null package keeps the activity open.
        finish();
    }

    private void openInstagramStory() {
        // An installed app can still have no launch intent, and in that case nothing is started.
        if (CommonUtils.isPackageInstalled(this, "instagramstory.maker.unfold")) {
            PackageManager pManager = getPackageManager();
            Intent toStart = pManager.getLaunchIntentForPackage("instagramstory.maker.unfold");
            if (toStart != null) {
                toStart.setAction(Intent.ACTION_MAIN);
                toStart.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK starts the app in its own task instead of on top of the shop.
                toStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(toStart);
            }
        } else {
            // Fallback when the app is missing: an in-app page receives the store URL and a "from"
            // value of 0.
            Intent intent = new Intent(this,InstaStoryProActivity.class);
            intent.putExtra("url","https://play.google.com/store/apps/details?id=instagramstory.maker.unfold&referrer=utm_source%3Dssshop_link");
            intent.putExtra("from",0);
            startActivity(intent);
        }
    }

    @Override
    public void onComplete() {
        // Logged before the launch attempt, so the event is counted even if nothing opens.
        StatHelper.onEvent(getApplicationContext(), "ss_shop_storyad_iconclick");
        openInstagramStory();
    }

    public boolean isShopHomeMode() {
        // Fixed at true here, unlike ShopCombineActivity, which returns false.
        return true;
    }
}
