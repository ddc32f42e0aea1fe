/*
 * Shows a sticker package as one tall scrolling image, with the thumbnail and the detail image
 * stacked below it. A composite already in previewCache under the package's category and id is
 * shown at once. Otherwise both parts load through stateHelper into partBitmaps, and whichever
 * callback finds both present composes them, caches and shows the result, and closes the progress
 * dialog. A missing URL or a null part closes the dialog without a composite. releaseAds also
 * recycles the part bitmaps, and onPageShown logs a detail-view event with the sticker id.
 */
package com.cydelor.shop.ui.mode;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.analytics.StatAliasF;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ImageLoader;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public class StickerPreview extends BasePreview {
    private ImageView scrollImageView = null;
    /**
     * Index 0 holds the thumbnail and index 1 the detail image. Both must be present and not
     * recycled before they are composed.
     */
    private Bitmap[] partBitmaps = new Bitmap[2];
    private Dialog progressDialog = null;

    public StickerPreview(Activity activity, ShopResourcePackageV2 shopResourcePackage) {
        super(activity, shopResourcePackage);
        initView();
    }

    protected void initView() {
        // The sticker layout is inflated into container next to the base layout, which stays in
        // place.
        View.inflate(activity, R.layout.main_rl_preview_sticker, container);

        scrollImageView = rootView.findViewById(R.id.vertical_scroll_imageview);

        progressView.setRoundCorners(DensityUtil.dip2px(activity, 5.0f));
        // Counts the parts that have a URL; tryComposeBitmaps can close the dialog only when both
        // parts exist.
        int totalPartNum = 0;

        // A cached composite skips both loads and the dialog. A missing or recycled entry falls
        // through to loading.
        String cacheKey = buildCacheKey(resource);
        if (previewCache.contains(cacheKey)) {
            Bitmap cacheBitmap = previewCache.getBitmap(cacheKey);
            if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                setPreviewBitmap(cacheBitmap);
                return;
            }
        }

        showProgress();

        // This check tests the thumbnail URL, which is what gets loaded and matched.
        if (!TextUtils.isEmpty(resource.getThumburl())) {
            totalPartNum++;
            stateHelper.loadBitmap(activity.getApplicationContext(), resource.getThumburl(),
            new ImageLoader.OnBitmapLoadedListener() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, String bitmapKey) {
                    if (resource.getThumburl().equals(bitmapKey)) {
                        // A null thumbnail closes the dialog here, since tryComposeBitmaps cannot
                        // succeed without it.
                        partBitmaps[0] = bitmap;
                        if (bitmap == null) {
                            hideProgress();
                        }
                        tryComposeBitmaps();
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(resource.getDetailImgUrl())) {
            totalPartNum++;
            // The scroll view is made visible only when there is a detail image to load.
            scrollImageView.setVisibility(View.VISIBLE);
            stateHelper.loadBitmap(activity.getApplicationContext(), resource.getDetailImgUrl(),
            new ImageLoader.OnBitmapLoadedListener() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, String bitmapKey) {
                    if (resource.getDetailImgUrl().equals(bitmapKey)) {
                        partBitmaps[1] = bitmap;
                        if (bitmap == null) {
                            hideProgress();
                        }
                        tryComposeBitmaps();
                    }
                }
            });
        }

        // With fewer than two URLs no composite can be built, so the dialog closes right away. The
        // one part that loads is stored but not shown.
        if (totalPartNum != partBitmaps.length) {
            hideProgress();
        }
    }

    private void showProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= 17) {
                if (activity.isDestroyed()) {
                    return;
                }
            } else {
                if (activity.isFinishing()) {
                    return;
                }
            }

            Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
            dialog.setContentView(R.layout.camera_panel_progress);
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = dialog;
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing() && activity != null) {
            if (Build.VERSION.SDK_INT >= 17) {
                if (activity.isDestroyed()) {
                    return;
                }
            } else {
                if (activity.isFinishing()) {
                    return;
                }
            }
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins category and id with an underscore, so every preview of the same package shares one
     * cache entry.
     */
    private String buildCacheKey(ShopResourcePackageV2 shopResourcePackage) {
        return shopResourcePackage != null ? shopResourcePackage.getCategory() + "_" + shopResourcePackage.getId() : "";
    }

    /**
     * Runs after each part arrives and composes only once both are in. If composeBitmaps returns
     * null, setPreviewBitmap ignores it and the dialog still closes.
     */
    private void tryComposeBitmaps() {
        if (partBitmaps[0] != null && !partBitmaps[0].isRecycled() && partBitmaps[1] != null
          && !partBitmaps[1].isRecycled()) {
            setPreviewBitmap(composeBitmaps(partBitmaps));
            hideProgress();
        }
    }

    private void setPreviewBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        int bitmapWidth = bitmap.getWidth();
        // The bitmap is scaled to the display width and keeps its aspect ratio, so a 500x2000
        // bitmap on a 1080 px display becomes 4320 px tall.
        int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int previewBitmapHeight = displayWidth * bitmap.getHeight() / bitmapWidth;
        scrollImageView.getLayoutParams().height = previewBitmapHeight;
        scrollImageView.setImageBitmap(bitmap);
    }

    /**
     * Stacks bitmaps[0] above bitmaps[1] on a canvas as wide as bitmaps[0], so a 500x300 thumbnail
     * and a 500x1700 detail image give 500x2000. A wider second part is clipped on the right. An
     * out-of-memory failure returns null and caches nothing.
     */
    private Bitmap composeBitmaps(Bitmap[] bitmaps) {
        Bitmap result = null;
        int resultWidth = bitmaps[0].getWidth();
        int resultHeight = bitmaps[0].getHeight() + bitmaps[1].getHeight();
        try {
            result = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (result == null) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmaps[0], 0, 0, null);
        canvas.drawBitmap(bitmaps[1], 0, bitmaps[0].getHeight(), null);

        if (result != null && !result.isRecycled()) {
            try {
                // The composite is cached under the same key that initView checks, so a later
                // preview of this package skips both loads.
                previewCache.putBitmap(buildCacheKey(resource), result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        // The event is logged each time the page is shown, with the package id as the sticker id.
        StatAliasF.onEventWithParam(activity, "shop_sticker_detail_view",
                                    "sticker_id", resource.getId() + "");
    }

    @Override
    public void releaseAds() {
        super.releaseAds();
        // Recycles only the two parts; the composite remains in previewCache and in the scroll
        // view.
        if(partBitmaps != null) {
            for(Bitmap bmp:partBitmaps) {
                if(bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
    }

    @Override
    protected void refreshAfterUnlock() {
        updateUiState(downloaded);
    }
}
