/*
 * Inflates a native-ad card whose layout depends on screen width and sizes its media frame to a
 * fixed aspect ratio. It also builds a NativeAdSlot that maps the card's child views to ad fields.
 * Callers pass that slot to a loader such as NativeAdManager.bind, which fills the views.
 */
package com.melnetor.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melnetor.base.R;
import com.melnetor.util.DensityUtil;
import com.cydelor.ad.nativead.NativeAdSlot;

public class NativieAdsShareView extends RelativeLayout {
    private Context appContext;
    private final FrameLayout imageView;
    private NativeAdSlot viewBinder;

    public NativieAdsShareView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        appContext = context.getApplicationContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Screens up to 720 pixels wide use the regular layout; wider ones use the large variant.
        if (wm.getDefaultDisplay().getWidth() <= 720) {
            inflate(appContext, R.layout.native_ads_share, this);
        } else {
            inflate(appContext, R.layout.native_ads_share_large, this);
        }

        imageView = findViewById(R.id.image);
        int width = wm.getDefaultDisplay().getWidth() - DensityUtil.dip2px(context, 10);
        // Media height is the usable width divided by 1.9, truncated; for example, 700 pixels wide
        // gives 368.
        imageView.getLayoutParams().height = (int) (width / 1.9);

        viewBinder = new NativeAdSlot.NativeAdSlotBuilder(this)
                .setTitleId(R.id.title)
                .setIconId(R.id.icon)
                .setMediaId(R.id.image)
                .setDescriptionId(R.id.description)
                .setActionId(R.id.action)
                .setAdChoiceId(R.id.adchoice)
                .build();
    }

    public NativeAdSlot getViewBinder() {
        return viewBinder;
    }
}
