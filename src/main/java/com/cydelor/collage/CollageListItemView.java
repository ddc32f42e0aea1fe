/*
 * A list cell that shows one collage template's thumbnail with a lock icon, a download or pay
 * badge, and a progress bar during download. setCollage picks the thumbnail source and badge
 * according to the template type, VIP status and the template's config or store key. The lock icon
 * follows only isPremium. hideOverlays, showProgress and showNetworkError switch the overlays as a
 * download proceeds.
 */
package com.cydelor.collage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.base.ResourceStore;
import com.melnetor.collage.R;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ToastUtils;
import com.cydelor.collage2.CollageTemplate;
import com.cydelor.collage2.CollageTemplateInfo;

public class CollageListItemView extends RelativeLayout {

    /**
     * Receives the template, the cell that was tapped and its index.
     */
    public interface OnCollageClickListener {
        void onCollageClick(CollageTemplate item, CollageListItemView view, int index);
    }

    private ImageView thumbView;
    private ImageView lockView;
    private CollageTemplate collage = null;
    /**
     * Stored by setTemplateCollage.
     */
    private OnCollageClickListener templateCollage = null;
    /**
     * Replaced in initViews by DensityUtil.dpToPx of 75, and used as the square Glide override
     * size.
     */
    private int thumbSize = 90;
    private ProgressBar progressBar = null;
    private ImageView downloadView = null;
    private Context context;

    public CollageListItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CollageListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }


    public void hideOverlays() {
        // Relies on initViews having found both views, and hides both overlays together.
        downloadView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }


    public void showNetworkError(String errorMsg) {
        // The toast always shows the fixed network-unavailable string. The download badge comes
        // back and the progress bar is hidden.
        ToastUtils.showShortRes(context, R.string.sns_msg_network_unavailable);
        downloadView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }


    public void showProgress(int progress) {
        if (downloadView != null) {
            downloadView.setVisibility(View.GONE);
        }

        // Visibility is changed only when the bar is not already visible.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }


        // The value is passed straight to the bar, so its range is the bar's max from the layout.
        progressBar.setProgress(progress);
    }


    private void initViews() {
        inflate(context, R.layout.item_collage_list_new, this);
        thumbSize = DensityUtil.dpToPx(getContext(), 75.0f);
        thumbView = findViewById(R.id.collage_thumb);
        lockView = findViewById(R.id.collage_lock);
        progressBar = findViewById(R.id.collage_progress);
        downloadView = findViewById(R.id.collage_down);
    }

    public void setCollage(CollageTemplate collageTemplate) {
        // A null template is ignored, and the previous template and view state stay as they were.
        if(collageTemplate == null) {
            return;
        }
        collage = collageTemplate;
        if(collage instanceof CollageTemplateInfo) {
            // The preview is loaded through the application context and center-cropped to a
            // thumbSize square, with a placeholder and no animation.
            Glide.with(context.getApplicationContext())
                    .load(((CollageTemplateInfo)collage).getPreviewName())
                    .apply(new RequestOptions()
                    .placeholder(getResources().getDrawable(R.mipmap.ic_collage_down_placeholder))
                            .override(thumbSize, thumbSize)
                            .dontAnimate()
                            .centerCrop()
                    )
                    .into(thumbView);

            // When isReady returns true, non-VIP users see the pay badge and VIP users see
            // none. When it returns false, the cloud-download badge is shown whatever the VIP
            // status.
            if(((CollageTemplateInfo) collage).isReady()) {
                if(!AppConfig.getInstance().isVip()) {
                    downloadView.setImageResource(R.drawable.adedit_common_editpage_resource_pay);
                    downloadView.setVisibility(View.VISIBLE);
                } else {
                    downloadView.setVisibility(View.GONE);
                }
            } else {
                downloadView.setImageResource(R.drawable.adedit_ic_yun_down);
                downloadView.setVisibility(View.VISIBLE);
            }
        } else {
            if(AppConfig.getInstance().isVip()) {
                downloadView.setVisibility(View.GONE);
            } else {
                // Only a getResourceType result of 3 shows the pay badge; any other value hides it. The
                // progress bar is hidden only in this non-VIP branch.
                int k = ResourceStore.getResourceType(9, collageTemplate.getCollageId());
                if(k == 3) {
                    downloadView.setImageResource(R.drawable.adedit_common_editpage_resource_pay);
                    downloadView.setVisibility(VISIBLE);
                } else {
                    downloadView.setVisibility(GONE);
                }
                progressBar.setVisibility(GONE);
            }

            // Non-downloadable templates use their own state drawable instead of a Glide load.
            Drawable d = this.collage.createStateDrawable();
            thumbView.setImageDrawable(d);
        }

        // The lock depends only on isPremium and ignores VIP status.
        if (isLocked()) {
            lockView.setVisibility(View.VISIBLE);
        } else {
            lockView.setVisibility(View.GONE);
        }
    }

    public void setTemplateCollage(CollageTemplate item, OnCollageClickListener clickListener) {
        // The listener is stored before setCollage, so it is kept even when item is null.
        templateCollage = clickListener;
        setCollage(item);
    }

    public boolean isLocked() {
        // A cell with no template counts as locked.
        return collage == null || collage.isPremium();
    }

    public ImageView getThumbView() {
        return thumbView;
    }
}
