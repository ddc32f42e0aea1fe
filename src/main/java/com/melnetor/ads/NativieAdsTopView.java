/*
 * Inflates a native-ad card that starts invisible and sets its media frame to a fixed aspect ratio
 * of the full screen width. It builds a NativeAdSlot mapping its child views to ad fields for an
 * ad loader to fill.
 */
package com.melnetor.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melnetor.base.R;
import com.cydelor.ad.nativead.NativeAdSlot;

public class NativieAdsTopView extends RelativeLayout {
    private Context appContext;
    private final FrameLayout imageView;
    private NativeAdSlot viewBinder;

    public NativieAdsTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();

        inflate(appContext, R.layout.base_native_ads_top, this);
        // The owner must make the view visible; until then it still takes up layout space.
        setVisibility(View.INVISIBLE);
        imageView = findViewById(R.id.image);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // For example, a 1080-pixel screen gives (int)(1080 / 1.9) = 568.
        imageView.getLayoutParams().height = (int) (wm.getDefaultDisplay().getWidth() / 1.9);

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
        // Each call empties the ad-choice container first, so whatever a previous binding put
        // there is gone before the slot is reused.
        ViewGroup adChoice = findViewById(R.id.adchoice);
        adChoice.removeAllViews();
        return viewBinder;
    }
}
