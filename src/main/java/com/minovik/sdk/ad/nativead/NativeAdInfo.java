/*
 * Holds the fields of one native ad as a plain mutable bean: the text fields, a star rating, a
 * rendered View, an integer type, the ad network's own ad object and a template-render flag. No
 * setter checks its input, so any value, null included, is stored as given and handed back
 * unchanged by the matching getter.
 */
package com.minovik.sdk.ad.nativead;

import android.view.View;

public class NativeAdInfo {
    private String title;
    private String desc;
    private String callToActionText;
    private double starRating;
    private View view;
    private int type;
    /**
     * Declared as Object, so callers must cast it back to the concrete class that was passed to
     * setAdnNativeAd.
     */
    private Object adnNativeAd;
    /**
     * Stays false until setTemplateRender(true) is called.
     */
    private boolean isTemplateRender = false;

    public NativeAdInfo() {

    }

    public Object getAdnNativeAd() {
        return this.adnNativeAd;
    }

    public String getCallToActionText() {
        return this.callToActionText;
    }

    public String getDesc() {
        return this.desc;
    }

    public double getStarRating() {
        return this.starRating;
    }

    public String getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    public View getView() {
        return this.view;
    }

    public boolean isTemplateRender() {
        return this.isTemplateRender;
    }

    public void setAdnNativeAd(Object adnNativeAd) {
        this.adnNativeAd = adnNativeAd;
    }

    public void setCallToActionText(String callToActionText) {
        this.callToActionText = callToActionText;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setStarRating(double starRating) {
        this.starRating = starRating;
    }

    public void setTemplateRender(boolean templateRender) {
        this.isTemplateRender = templateRender;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setView(View view) {
        this.view = view;
    }
}
