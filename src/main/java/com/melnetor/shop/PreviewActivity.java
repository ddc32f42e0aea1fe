/*
 * Shows the preview page for one resource package and returns the chosen item to the caller.
 * onCreate creates a BillingClient and looks up the package from the packageParentId and packageId
 * extras, finishing when none is found. initPage then picks a view by category and wires its use
 * and back listeners. When the user taps use, applyResult pushes the filter or collage into the
 * shared CameraManager and finishes with RESULT_OK. Purchase results under request code 1120 go to
 * the billing client, which is disposed in onDestroy.
 */
package com.melnetor.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melnetor.collage.CollageItem;
import com.melnetor.collage.CollageManager;
import com.melnetor.filter.FilterFactory;
import com.melnetor.filter.FilterItem;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.camera.CameraManager;
import com.cydelor.billing.BillingClient;
import com.cydelor.shop.local.ResourceManager;
import com.cydelor.shop.model.ResourcePackage;
import com.cydelor.shop.ui.home.PreviewBaseViewMode;
import com.cydelor.shop.ui.home.PreviewCollageViewMode;
import com.cydelor.shop.ui.home.PreviewFilterViewMode;
import com.cydelor.shop.ui.home.PreviewStickerViewMode;

public class PreviewActivity extends BaseActivity {

    private static final String TAG = "PreviewActivity";

    private PreviewBaseViewMode pageView;

    private BillingClient billing;
    /**
     * Shared singleton; it is refreshed before each lookup in loadResourcePackage.
     */
    private ResourceManager shopManager = ResourceManager.getInstance();
    private ResourcePackage resourcePackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billing = new BillingClient(this);
        loadResourcePackage();
        if (resourcePackage == null) {
            Log.e(TAG, "Get resource package failed.");
            finish();
        } else {
            initPage();
        }
    }

    /**
     * Missing extras default to -1, so findPackage receives -1 for either id that was not passed.
     * refresh is always called before findPackage on each launch.
     */
    private void loadResourcePackage() {
        Intent rIntent = getIntent();
        int parentId = rIntent.getIntExtra("packageParentId", -1);
        int id = rIntent.getIntExtra("packageId", -1);
        shopManager.refresh();
        resourcePackage = shopManager.findPackage(parentId, id);
    }

    private void initPage() {

        // Category picks the page type: 4 gives a filter page, 5 a collage page and 7 a sticker
        // page. Any other value logs and finishes without a content view. The return skips the
        // listener setup, which would otherwise run on a null pageView.
        switch (resourcePackage.category) {
            case 4:
                pageView = new PreviewFilterViewMode(getApplicationContext(), billing, resourcePackage);
                break;
            case 5:
                pageView = new PreviewCollageViewMode(getApplicationContext(), billing, resourcePackage);
                break;
            case 7:
                pageView = new PreviewStickerViewMode(getApplicationContext(), billing, resourcePackage);
                break;
            default:
                Log.e(TAG, "Resource package class not fit.");
                finish();
                return;
        }
        pageView.setUseListener(new PreviewBaseViewMode.UseListener() {
            @Override
            public void onUse(FilterItem filterItem, CollageItem collageItem) {
                applyResult(filterItem, collageItem);
            }
        });
        pageView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pageView.setTitle(resourcePackage.getTitle());
        setContentView(pageView.getContentView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billing.dispose();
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
                break;
        }
    }

    /**
     * Either item may be null; only a non-null item replaces the camera's current filter or
     * collage. use_filter is true only when a filter was applied, so a use with only a collage
     * sends false. The caller reads this extra under request code 1.
     */
    private void applyResult(com.melnetor.filter.FilterItem filterItem, com.melnetor.collage.CollageItem collageItem) {
        CameraManager camMgr = CameraManager.getInstance(settings.context);
        if (filterItem != null) {
            camMgr.setFilter(FilterFactory.createFilter(filterItem));
        }
        if (collageItem != null) {
            camMgr.setCollage(CollageManager.getInstance(settings.context).createCollage(collageItem));
        }

        Intent intent = new Intent();
        intent.putExtra("use_filter", (filterItem != null));
        setResult(RESULT_OK, intent);
        finish();
    }


}
