/*
 * Builds in code a NativeAdView for one native ad. The view is a padded vertical column: a header
 * row with the icon and title, then the description, a media area and an action button. Each part
 * gets the R.id an adapter finds it by, and is also registered on the NativeAdView as its title,
 * description, media, icon or call-to-action view.
 */
package com.minovik.sdk.internal.layer;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovik.sdk.R;
import com.minovik.sdk.ad.nativead.NativeAdInfo;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.minovik.sdk.ad.nativead.NativeIconView;
import com.minovik.sdk.ad.nativead.NativeMediaView;
import com.minovik.sdk.utils.Utils;

/**
 * Lays out a native ad that has no template of its own: icon and title on top, the text under
 * them, the media, and the call-to-action button. The parts carry the ids adapters bind by.
 */
public class LayerInfo {

    public static NativeAdView createNativeAdView(Context context, NativeAdInfo info) {
        NativeAdView adView = new NativeAdView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // Sizes here are in dp and are turned into pixels for this context: 8 for the padding, 40
        // for the icon square and 160 for the media height.
        int pad = Utils.dp2px(context, 8);
        column.setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        NativeIconView icon = new NativeIconView(context);
        icon.setId(R.id.ad_icon_media);
        int iconSize = Utils.dp2px(context, 40);
        header.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView title = new TextView(context);
        title.setId(R.id.ad_title);
        // A null info leaves the title, description and button text empty, but every view and id
        // is still created so the parts can be bound later.
        title.setText(info == null ? null : info.getTitle());
        // Zero width with weight 1 makes the title take all of the row left over beside the 40dp
        // icon.
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        column.addView(header);

        TextView desc = new TextView(context);
        desc.setId(R.id.ad_desc);
        desc.setText(info == null ? null : info.getDesc());
        column.addView(desc);

        NativeMediaView media = new NativeMediaView(context);
        media.setId(R.id.ad_media);
        column.addView(media, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.dp2px(context, 160)));

        Button action = new Button(context);
        action.setId(R.id.ad_btn);
        action.setText(info == null ? null : info.getCallToActionText());
        column.addView(action);

        // The column fills the ad view's width and wraps its height, so the ad is as tall as its
        // parts.
        adView.addView(column, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // These setters register each part in its role, while the ids alone only make the parts
        // findable.
        adView.setTitleView(title);
        adView.setDescView(desc);
        adView.setMediaView(media);
        adView.setAdIconView(icon);
        adView.setCallToActionView(action);
        return adView;
    }
}
