/*
 * Shows the selected watermark's thumbnail on the template editor and lets the user remove it.
 * AppConfig's watermark index is the shared state: 0 means no watermark, and both a VIP click and
 * a subscription-pay event reset it to 0 and hide the view. refresh() reads the index and sizes
 * the thumbnail from the watermark image. The view listens on the default EventBus only while it
 * is attached to a window.
 */
package com.rendalia.selfie.statictemplate.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.SubscribeEvent;
import com.melnetor.util.IntentUtils;
import com.melnetor.util.ViewClickEffect;
import com.rendalia.selfie.statictemplate.R;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.watermark.WatermarkConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplateEditWatermarkView extends RelativeLayout {
    private ImageView thumbView;

    public TemplateEditWatermarkView(Context context) {
        super(context);
    }

    public TemplateEditWatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateEditWatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // thumbView stays null until inflation ends, and refresh() checks for that, so an earlier
        // call just hides the view.
        thumbView = findViewById(R.id.iv_watermark_thumb);
        this.setOnClickListener(v -> onWatermarkClicked(v));
        ViewClickEffect.apply(this, 0.4F, 0.85F);
    }

    private void onWatermarkClicked(View v) {
        // Without VIP the subscribe screen opens and the watermark stays; only VIP users can clear
        // it here.
        if (!AppConfig.getInstance().isVip()) {
            IntentUtils.startSubscribe(getContext());
        } else {
            setVisibility(GONE);
            AppConfig.getInstance().setWatermarkIndex(0);
        }
    }

    public void refresh() {
        if (AppConfig.getInstance().getWatermarkIndex() != 0 && thumbView != null) {
            Watermark mark = WatermarkConfig.getWatermarks().get(AppConfig.getInstance().getWatermarkIndex());
            Bitmap thumb = mark.getImage(getContext().getResources());
            float scaleHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.dp_48);
            float scaleTop = getContext().getResources().getDimensionPixelOffset(R.dimen.dp_16);
            // Width keeps the bitmap's aspect ratio at a fixed height: a 300×100 image at a 144 px
            // height gets a width of 432 px.
            LayoutParams param = new LayoutParams((int) ((float) thumb.getWidth() / thumb.getHeight() * scaleHeight), (int) scaleHeight);
            param.topMargin = (int) scaleTop;
            param.setMarginStart(param.topMargin);
            thumbView.setLayoutParams(param);
            thumbView.setImageResource(mark.mImageResId);
            setVisibility(VISIBLE);
            // The decoded bitmap is used only for sizing, since the ImageView loads the resource
            // id itself.
            thumb.recycle();
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribePaySuccess(SubscribeEvent event){
        // Runs on the main thread; events with any other action are ignored.
        if ("SUBSCRIBE_PAY_SUCCESS".equals(event.getAction())) {
            this.setVisibility(GONE);
            AppConfig.getInstance().setWatermarkIndex(0);
        }
    }
}
