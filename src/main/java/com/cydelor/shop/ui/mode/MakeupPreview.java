/*
 * Builds the shop preview page for a makeup package. It replaces the base layout with a makeup
 * layout, sizes a backdrop in an 814:720 height-to-width proportion, and sets the bottom action
 * bar from the download status. When the package has an index image, it opens a modal progress
 * dialog and loads the image. It shows the image in the content view and a faded, blurred band of
 * it in the backdrop. initView sets aspectRatio before the load starts, and createBlurBitmap reads
 * it to shape the backdrop bitmap. showProgress and hideProgress share the progressDialog field.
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

public class MakeupPreview extends BasePreview {

    private ImageView blurView = null;
    private ImageView contentBgView = null;
    private ImageView contentView = null;
    /**
     * Held between showProgress and hideProgress. It is cleared only after a successful dismiss,
     * so a showing dialog blocks a second one from opening.
     */
    private Dialog progressDialog = null;
    /**
     * Backdrop width over height. Because of the 814/720 height factor plus dp_12, it is a little
     * under 720/814. The constructor sets 1, and initView replaces it before the image load
     * begins.
     */
    private float aspectRatio;

    public MakeupPreview(Activity activity, ShopResourcePackageV2 shopResourcePackage) {
        super(activity, shopResourcePackage);
        aspectRatio = 1.0f;
        initView();
    }

    protected void initView() {
        // The base layout is emptied, collapsed to zero height and detached from container. The
        // makeup layout is then inflated into container instead.
        mainLayout.removeAllViews();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
        lp.height = 0;
        mainLayout.setLayoutParams(lp);
        container.removeView(mainLayout);

        View.inflate(activity, R.layout.main_rl_preview_makeup, container);

        // 图片（背景占位图）
        blurView = container.findViewById(R.id.iv_blur);
        // The backdrop height is the display width scaled by 814/720, plus dp_12. On a 720 px
        // display where dp_12 is 24 px, that gives a 720x838 backdrop.
        ViewGroup.LayoutParams layoutParams = blurView.getLayoutParams();
        layoutParams.width = DisplaySize.getWidth();
        layoutParams.height = DisplaySize.getWidth() * 814 / 720 + activity.getResources().getDimensionPixelSize(R.dimen.dp_12);
        aspectRatio = layoutParams.width * 1.0f / layoutParams.height;
        blurView.setLayoutParams(layoutParams);


        contentBgView = container.findViewById(R.id.iv_content_bg);
        contentView = container.findViewById(R.id.iv_content);

        // The bottom-bar views come from rootView, while the images come from container.
        bottomBaseLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_preview_makeup_bottom);
        payBottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pay_preview_makeup_bottom);
        subscribeView = (TextView) rootView.findViewById(R.id.preview_makeup_subscribe_view);
        subscribeView.setOnClickListener(subscribeClickListener);

        describeText = (TextView) bottomBaseLayout
                .findViewById(R.id.tv_preview_base_describe);
        progressView = (PreviewBottomProgressView) bottomBaseLayout
                .findViewById(R.id.progress_preview_bottom_downloading);
        progressView.setRoundCorners(DensityUtil.dip2px(activity, 5.0f));
        useImage = (ImageView) bottomBaseLayout.findViewById(R.id.use_image);
        useLayout = (LinearLayout) bottomBaseLayout.findViewById(R.id.preview_use_ll);
        proView = bottomBaseLayout.findViewById(R.id.iv_pro);
        proView.setOnClickListener(subscribeClickListener);
        titleText.setText(resource.getTitle());
        useLayout.setOnClickListener(useClickListener);

        adjustContentMargin();

        // Status 0 draws the bar from the current downloaded flag. Status 1 starts
        // downloadResource with that status. Status 2 recomputes downloaded through
        // checkDownloadRequired before drawing. Any other value leaves the bar as inflated.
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

        // The dialog is shown only when there is an index image URL. The load callback hides it.
        if (!TextUtils.isEmpty(resource.getIndexImgUrl())) {
            showProgress();
            stateHelper.loadBitmap(activity.getApplicationContext(), resource.getIndexImgUrl(),
            new ImageLoader.OnBitmapLoadedListener() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, String name) {
                    if (resource.getIndexImgUrl().equals(name)) {
                        setPreviewBitmap(bitmap);
                    }
                    // The dialog is dismissed on every callback from this load, including one
                    // reported under a name other than the index image URL.
                    hideProgress();
                }
            });

        }
    }

    /**
     * Chooses the content background's top margin from the display width in pixels. Under 720 gets
     * 25 dp, over 1080 gets 68 dp, and 720 to 1080 inclusive gets 42 dp.
     */
    private void adjustContentMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentBgView.getLayoutParams();
        int width = DisplaySize.getWidth();
        if(width < 720) {
            layoutParams.topMargin = DensityUtil.dip2px(activity, 25f);
        }
        else if(width > 1080) {
            layoutParams.topMargin = DensityUtil.dip2px(activity, 68f);
        }
        else {
            layoutParams.topMargin = DensityUtil.dip2px(activity, 42f);
        }
        contentBgView.setLayoutParams(layoutParams);
    }

    /**
     * Redraws the bottom bar from initView and refreshAfterUnlock; it always hides the progress
     * view and reattaches the use listener. True shows the use-it label without icons. False shows
     * the free label, shows the pro icon only if needsAds() holds, and shows the play icon only
     * for non-VIP users.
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
     * Opens the modal dialog unless one is already showing or the activity is gone. isDestroyed is
     * only available from API 17, so older devices check isFinishing.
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
            // The dialog is stored even when show threw. Since it then is not showing,
            // hideProgress leaves it and the next showProgress creates another.
            progressDialog = dialog;
        }
    }

    /**
     * Dismisses only a showing dialog of a live activity, by the same API 17 test as showProgress.
     * The field keeps the dialog if dismiss throws.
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
     * Shows the image in the content view and, when blurring yields a usable bitmap, a 75% opaque
     * blurred backdrop. A null bitmap leaves both views as they were.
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
     * Builds the backdrop from a full-width band centered vertically in the source, 814/720 as
     * tall as it is wide, then fades and blurs it. For a 720x1000 source and the 720x838 backdrop
     * above, the band is rows 93 to 907, dstBmpHeight is about 838, and the fade strip starts
     * about 48 rows above the band's bottom.
     */
    private Bitmap createBlurBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int dstWidth = width;
        int dstHeight = width * 814 / 720;      // 使用源图片的width来计算裁剪区域高度
        // Both heights share the 814/720 factor, so bottomGradientHeight is dp_12 in pixels scaled
        // by source width over display width; when those widths are equal, it is just dp_12.
        int dstBmpHeight = (int)( (dstWidth * 1.0f) / aspectRatio);
        int bottomGradientHeight = dstBmpHeight - dstHeight;     // 渐变区域高度

        Bitmap dstBitmap = Bitmap.createBitmap(dstWidth, dstBmpHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient goes from transparent at the top of the faded rectangle to opaque white at
        // the bottom of the bitmap, three gradient heights below.
        LinearGradient shader = new LinearGradient(0, dstHeight - 2 * bottomGradientHeight, 0, dstBmpHeight, 0, 0xffffffff,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        Canvas canvas = new Canvas(dstBitmap);
        // The centered band, dstHeight rows tall, is copied 1:1 into the top of dstBitmap, leaving
        // the lower rows for the fade.
        canvas.drawBitmap(bitmap, new Rect(0, (height - dstHeight) / 2, dstWidth, (height + dstHeight) / 2), new Rect(0, 0, dstWidth, dstHeight), null);
        canvas.drawRect(0, dstHeight - 2 * bottomGradientHeight, dstWidth, dstBmpHeight, paint);

        // dstBitmap is recycled right after the blur returns; setPreviewBitmap checks that the
        // result is not recycled before using it.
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
     * After an unlock, the bar is redrawn from the stored downloaded flag without querying the
     * downloader again.
     */
    @Override
    protected void refreshAfterUnlock() {
        updateUiState(downloaded);
    }
}
