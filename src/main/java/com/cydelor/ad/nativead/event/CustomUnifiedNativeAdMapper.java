/*
 * Copies the assets of a loaded Google unified native ad into a mediation mapper so the mediation
 * layer can render it. Headline, body, call to action, icon, advertiser, images, price and extras
 * are set only when they are present and non-empty. Star rating and store are copied as they are.
 * Click and impression tracking are left to the SDK.
 */
package com.cydelor.ad.nativead.event;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import java.util.List;

public class CustomUnifiedNativeAdMapper extends UnifiedNativeAdMapper {

    public CustomUnifiedNativeAdMapper(UnifiedNativeAd unifiedNativeAd) {
        // A null ad returns early, leaving a mapper with only its defaults; the two override flags
        // below are not set either.
        if (unifiedNativeAd == null) {
            return;
        }
        //set headline
        String headline = unifiedNativeAd.getHeadline();
        if (!TextUtils.isEmpty(headline)) {
            setHeadline(headline);
        }

        //set body
        String body = unifiedNativeAd.getBody();
        if (!TextUtils.isEmpty(body)) {
            setBody(body);
        }

        //set callToAction
        String callToAction = unifiedNativeAd.getCallToAction();
        if (!TextUtils.isEmpty(callToAction)) {
            setCallToAction(callToAction);
        }
        //set starRating
        setStarRating(unifiedNativeAd.getStarRating());
        //set store
        setStore(unifiedNativeAd.getStore());
        //set icon
        NativeAd.Image icon = unifiedNativeAd.getIcon();
        if (icon != null) {
            setIcon(icon);
        }

        //set advertiser
        String advertiser = unifiedNativeAd.getAdvertiser();
        if (!TextUtils.isEmpty(advertiser)) {
            setAdvertiser(advertiser);
        }

        List<NativeAd.Image> images = unifiedNativeAd.getImages();
        // An empty list is treated the same as a null one, leaving the images unset.
        if (images != null && images.size() > 0){
            setImages(images);
        }

        String price = unifiedNativeAd.getPrice();
        if (!TextUtils.isEmpty(price)){
            setPrice(price);
        }

        Bundle extras = unifiedNativeAd.getExtras();
        if (extras != null){
            setExtras(extras);
        }

        // 点击由SDK处理
        setOverrideClickHandling(false);
        // 展示由SDK上报
        setOverrideImpressionRecording(false);

    }
}
