/*
 * A RelativeLayout that records which views play the title, description, call to action, media and
 * icon roles, so an adapter binding a network's ad can find them. The setters only store
 * references. They neither add the views to this layout nor check that the views are its children,
 * so the caller places them itself.
 */
package com.minovik.sdk.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The view a native ad is shown in; an adapter finds its parts here to bind the network's ad.
 */
public class NativeAdView extends RelativeLayout {
    private View titleView;
    private View descView;
    private View callToActionView;
    /**
     * Typed as NativeMediaView, unlike the plain View roles, so only that container can be
     * registered for media.
     */
    private NativeMediaView mediaView;
    private NativeIconView adIconView;

    public NativeAdView(Context context) {
        super(context);
    }

    public View getTitleView() {
        return titleView;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public View getDescView() {
        return descView;
    }

    public void setDescView(View descView) {
        this.descView = descView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public NativeMediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(NativeMediaView mediaView) {
        this.mediaView = mediaView;
    }

    public NativeIconView getAdIconView() {
        return adIconView;
    }

    public void setAdIconView(NativeIconView adIconView) {
        this.adIconView = adIconView;
    }
}
