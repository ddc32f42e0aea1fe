/*
 * Builds the shop preview page for a collage package. It swaps the base layout for a collage
 * layout, sizes a backdrop view to the screen, and sets up the bottom action bar from the download
 * status. When the package has an index image, it opens a modal progress dialog and loads the
 * image. On arrival the image goes into the content view, and a cropped, faded and blurred copy
 * goes into the backdrop. aspectRatio links the two steps: initView sets it from the backdrop's
 * size before the load starts, and createBlurBitmap reads it. showProgress and hideProgress share
 * the progressDialog field.
 */
package com.cydelor.shop.ui.mode;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.selfie.AppConfig;
import com.melnetor.util.BitmapUtils;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ImageLoader;
import com.melnetor.util.DisplaySize;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.wideget.PreviewBottomProgressView;

public class CollageExPreview extends BasePreview {
    private ImageView blurView = null;
    private ImageView contentBgView = null;
    private ImageView contentView = null;
    /**
     * Set by showProgress and cleared by hideProgress after a successful dismiss. While it holds a
     * showing dialog, showProgress will not open a second one.
     */
    private Dialog progressDialog = null;
    /**
     * Backdrop width divided by its height. It is below 1 because the height adds dp_12 to the
     * width. The constructor sets 1, and initView replaces it before any bitmap load begins.
     */
    private float aspectRatio;

    public CollageExPreview(Activity activity, ShopResourcePackageV2 shopResourcePackage) {
        super(activity, shopResourcePackage);
        aspectRatio = 1.0f;
        initView();
    }

    protected void initView() {
        // The base layout is emptied, given zero height and detached from container. The collage
        // layout is then inflated into container in its place.
        mainLayout.removeAllViews();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
        lp.height = 0;
        mainLayout.setLayoutParams(lp);
        container.removeView(mainLayout);
        View.inflate(activity, R.layout.main_rl_preview_collageex, container);

        // 图片（背景占位图）
        blurView = container.findViewById(R.id.iv_blur);
        // The backdrop spans the display width and is dp_12 taller than it is wide. On a 1080 px
        // display where dp_12 is 36 px, it is 1080x1116, which gives aspectRatio of about 0.968.
        ViewGroup.LayoutParams layoutParams = blurView.getLayoutParams();
        layoutParams.width = DisplaySize.getWidth();
        layoutParams.height = DisplaySize.getWidth() + activity.getResources().getDimensionPixelSize(R.dimen.dp_12);
        aspectRatio = layoutParams.width * 1.0f / layoutParams.height;
        blurView.setLayoutParams(layoutParams);


        contentBgView = container.findViewById(R.id.iv_content_bg);
        contentView = container.findViewById(R.id.iv_content);

        // The bottom-bar views are looked up under rootView, while the preview images are looked
        // up under container.
        bottomBaseLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_preview_collageex_bottom);
        payBottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pay_preview_collageex_bottom);
        subscribeView = (TextView) rootView.findViewById(R.id.preview_collage_subscribe_view);
        subscribeView.setOnClickListener(subscribeClickListener);

        describeText = (TextView) bottomBaseLayout
                .findViewById(R.id.tv_preview_base_describe);
        progressView = (PreviewBottomProgressView) bottomBaseLayout
                .findViewById(R.id.progress_preview_bottom_downloading);
        progressView.setRoundCorners(DensityUtil.dip2px(activity, 5.0f));
        useImage = (ImageView) bottomBaseLayout.findViewById(R.id.use_image);
        useLayout = (LinearLayout) bottomBaseLayout.findViewById(R.id.preview_use_ll);
        useLayout.setOnClickListener(useClickListener);
        proView = bottomBaseLayout.findViewById(R.id.iv_pro);
        proView.setOnClickListener(subscribeClickListener);
        titleText.setText(resource.getTitle());

        adjustContentMargin();

        // Status 0 draws the bar from the current downloaded flag. Status 1 starts
        // downloadResource with that status. Status 2 first recomputes downloaded through
        // checkDownloadRequired. Any other value leaves the bar as inflated.
        int resState = downloader.getStatus(activity, resource);
        switch (resState) {
            case 0:
                updateUiState(downloaded);
                break;
            case 1:
                downloadResource(resState);
                break;
            case 2:
                downloaded = checkDownloadRequired(resource);
                updateUiState(downloaded);
                break;
        }

        // The dialog is shown only when there is an index image URL, because hideProgress is
        // only called from the load callback.
        if (!TextUtils.isEmpty(resource.getIndexImgUrl())) {
            showProgress();
            stateHelper.loadBitmap(activity.getApplicationContext(), resource.getIndexImgUrl(),
            new ImageLoader.OnBitmapLoadedListener() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, String name) {
                    // Only a callback whose name equals the index image URL updates the preview
                    // and dismisses the dialog; any other name leaves both unchanged.
                    if (resource.getIndexImgUrl().equals(name)) {
                        setPreviewBitmap(bitmap);
                        hideProgress();
                    }
                }
            });

        }
    }
    /**
     * Chooses the content background's top margin from the display width in pixels. Under 720 gets
     * 25 dp, over 1080 gets 65 dp, and 720 to 1080 inclusive gets 42 dp, so a 1080 px display uses
     * 42 dp.
     */
    private void adjustContentMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentBgView.getLayoutParams();
        int width = DisplaySize.getWidth();
        if(width < 720) {
            layoutParams.topMargin = DensityUtil.dip2px(activity, 25f);
        }
        else if(width > 1080) {
            layoutParams.topMargin = DensityUtil.dip2px(activity, 65f);
        }
        else {
            layoutParams.topMargin = DensityUtil.dip2px(activity, 42f);
        }
        contentBgView.setLayoutParams(layoutParams);
    }

    /**
     * Redraws the bottom bar from initView and from refreshAfterUnlock; it always hides the
     * progress view and reattaches the use listener. When bUsed is true, it shows the use-it label
     * with no icons. When it is false, it shows the free label, shows the pro icon only when
     * needsAds() holds, and shows the play icon only for non-VIP users.
     */
    @Override
    public void updateUiState(boolean bUsed) {
        useLayout.setOnClickListener(useClickListener);
        progressView.setVisibility(View.GONE);

        if (bUsed) {
            proView.setVisibility(View.GONE);
            useImage.setVisibility(View.GONE);
            useLayout.setBackgroundResource(R.drawable.shape_shop_preview_progress);
            describeText.setText(R.string.preview_bottom_use_it);
        } else {
            if (needsAds()) {
                proView.setVisibility(View.VISIBLE);
            } else {
                proView.setVisibility(View.GONE);
            }

            if (AppConfig.getInstance().isVip()) {
                useImage.setVisibility(View.GONE);
            } else {
                useImage.setVisibility(View.VISIBLE);
                useImage.setImageResource(R.drawable.selector_shop_preview_play_icon);
            }
            describeText.setText(R.string.str_st_list_pro_pop_free);
            useLayout.setBackgroundResource(R.drawable.selector_shop_preview_background);
        }
    }

    /**
     * Opens the modal dialog unless one is already showing or the activity is gone. isDestroyed
     * exists only from API 17, so older devices test isFinishing instead.
     */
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
            // The dialog is stored even if show threw. It then reports not showing, so
            // hideProgress skips it and the next showProgress builds a new one.
            progressDialog = dialog;
        }
    }

    /**
     * Dismisses only a showing dialog whose activity is still alive, using the same API 17 test as
     * showProgress. The field is cleared only after dismiss succeeds.
     */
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
     * Shows the loaded image in the content view. When a blurred copy can be made, it also sets
     * that copy as a 75% opaque backdrop. A null bitmap changes nothing.
     */
    private void setPreviewBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        contentView.setImageBitmap(bitmap);
        Bitmap blurBitmap = createBlurBitmap(bitmap);
        if(blurBitmap != null && !blurBitmap.isRecycled()) {
            blurView.setImageBitmap(blurBitmap);
            blurView.setAlpha(0.75f);
        }
    }

    /**
     * Builds the backdrop from the central 3/4 of the source, faded toward white at the bottom,
     * blurred, and sized to aspectRatio. For an 800x800 source and the 1080x1116 backdrop above,
     * the crop is 600x600, dstBmpHeight is about 620, and the fade strip covers rows of about 560
     * to 620.
     */
    private Bitmap createBlurBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int dstWidth = (width * 3 / 4);
        int dstHeight = (height * 3 / 4);
        // dstBmpHeight exceeds dstHeight only when the crop is wider in proportion than the
        // backdrop. Otherwise bottomGradientHeight is zero or negative, and the crop's lower rows
        // fall outside dstBitmap.
        int dstBmpHeight = (int)( (dstWidth * 1.0f) / aspectRatio);
        int bottomGradientHeight = dstBmpHeight - dstHeight;     // 渐变区域高度

        Bitmap dstBitmap = Bitmap.createBitmap(dstWidth, dstBmpHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient runs from transparent at the top of the fade rect to white at its bottom.
        LinearGradient shader = new LinearGradient(0, dstHeight - 2 * bottomGradientHeight, 0, dstBmpHeight, 0, 0xffffffff,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        Canvas canvas = new Canvas(dstBitmap);
        // The source rect runs from 1/8 to 7/8 of each side, which is dstWidth by dstHeight up to
        // integer rounding, so the crop is drawn at about its own scale.
        canvas.drawBitmap(bitmap, new Rect(width / 8, height / 8, width * 7 / 8, height * 7 / 8), new Rect(0, 0, dstWidth, dstHeight), null);
        canvas.drawRect(0, dstHeight - 2 * bottomGradientHeight, dstWidth, dstBmpHeight, paint);
        // dstBitmap is recycled as soon as the blur returns; setPreviewBitmap checks that the
        // returned bitmap is not recycled before showing it.
        Bitmap blurBitmap = BitmapUtils.blurBitmap(activity, dstBitmap, 8);
        if(dstBitmap != null && !dstBitmap.isRecycled()) {
            dstBitmap.recycle();
        }
        return blurBitmap;
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
    }

    @Override
    public void releaseAds() {
        super.releaseAds();
    }

    /**
     * After an unlock, the bar is redrawn from the stored downloaded flag without asking the
     * downloader for the status again.
     */
    @Override
    protected void refreshAfterUnlock() {
        updateUiState(downloaded);
    }
}
