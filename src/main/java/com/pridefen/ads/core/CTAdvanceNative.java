/*
 * A native ad whose text and image URLs the host renders in its own layout. Data arrives either by
 * copying from a parsed ad object, or through setNativeVO, which builds a fresh request config and
 * hands a holder to MessageSender. When the host adds or registers its layout, the impression is
 * reported if not already marked sent: at once if the layout is attached, otherwise when it
 * attaches. Clickable children also get listeners that send a click message through the holder.
 * For a non-ct source with an external loader set, click registration goes to that loader instead.
 * The impressionSent, clickView and attachListener fields carry this state between calls.
 */
package com.pridefen.ads.core;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pridefen.ads.enums.AdContentType;
import com.pridefen.ads.enums.AdType;
import com.pridefen.ads.enums.CTMsgEnum;
import com.pridefen.ads.external.ExternalAdLoader;
import com.pridefen.ads.utils.SdkSettings;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.vo.AdsNativeVO;
import com.pridefen.ads.vo.AdsVO;
import com.pridefen.image.ImageLoader;

public class CTAdvanceNative extends CTNative {
    private String                         iconUrl;
    private String                         title;
    private String                         imageUrl;
    private String                         desc;
    private String                         buttonStr;
    private String                         rate;
    private String                         choicesLinkUrl;
    private String                         adChoiceIconUrl;
    private String                         adChoiceLinkUrl;
    /**
     * Set by addADLayoutToADContainer and once the impression is reported. While it is false,
     * registeADClickArea reports the impression itself.
     */
    private boolean                        impressionSent = false;
    private AdTemplateConfig.AdSourceType  nativeAdSourceType;
    private ExternalAdLoader               externalAdLoader;
    /**
     * The layout whose clickable children last received this object's listeners. A later
     * registration clears those listeners first.
     */
    private View                           clickView;
    /**
     * Held only until the layout detaches, when the listener removes itself and clears this field.
     */
    private AttachStateListener            attachListener;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getButtonStr() {
        return buttonStr;
    }

    public String getRate() {
        // A blank or missing rate reads as "4".
        return Utils.isBlank(rate) ? "4" : rate;
    }

    public String getChoicesLinkUrl() {
        return choicesLinkUrl;
    }

    public String getAdChoiceIconUrl() {
        return adChoiceIconUrl;
    }

    public String getAdChoiceLinkUrl() {
        return adChoiceLinkUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setButtonStr(String buttonStr) {
        this.buttonStr = buttonStr;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setChoicesLinkUrl(String choicesLinkUrl) {
        this.choicesLinkUrl = choicesLinkUrl;
    }

    public void setAdChoiceIconUrl(String adChoiceIconUrl) {
        this.adChoiceIconUrl = adChoiceIconUrl;
    }

    public void setAdChoiceLinkUrl(String adChoiceLinkUrl) {
        this.adChoiceLinkUrl = adChoiceLinkUrl;
    }

    /**
     * Confirms the image loader class is present at runtime, throwing RuntimeException if not,
     * then loads the icon URL into the view.
     */
    public void setIconImage(ImageView imageView) {
        try {
            Class.forName("com.pridefen.image.ImageLoader");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("has no image loader " + Log.getStackTraceString(e));
        }
        ImageLoader.with(getContext()).load(iconUrl).into(imageView);
    }

    /**
     * Same presence check as setIconImage, but loads the large image URL.
     */
    public void setLargeImage(ImageView imageView) {
        try {
            Class.forName("com.pridefen.image.ImageLoader");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("has no image loader " + Log.getStackTraceString(e));
        }
        ImageLoader.with(getContext()).load(imageUrl).into(imageView);
    }

    public void setNativeAdSourceType(AdTemplateConfig.AdSourceType nativeAdSourceType) {
        this.nativeAdSourceType = nativeAdSourceType;
    }

    public void setExternalAdLoader(ExternalAdLoader externalAdLoader) {
        this.externalAdLoader = externalAdLoader;
    }

    public CTAdvanceNative(Context context) {
        super(context);
    }

    public CTAdvanceNative(Context context, int requestId, AdRequestConfig requestData) {
        super(context, requestId, requestData);
    }

    public void copyValueFromAdsVO(AdsVO adsVO) {
        // The cast throws ClassCastException if the object is not an AdsNativeVO.
        AdsNativeVO adsNativeVO = (AdsNativeVO) adsVO;
        setChoicesLinkUrl(adsNativeVO.nativeData.choicesLinkUrl);
        setRate(adsNativeVO.nativeData.rate);
        setButtonStr(adsNativeVO.nativeData.buttonStr);
        setDesc(adsNativeVO.nativeData.desc);
        setImageUrl(adsNativeVO.nativeData.imageUrl);
        setTitle(adsNativeVO.nativeData.title);
        setIconUrl(adsNativeVO.nativeData.iconUrl);
        // AdChoices link and icon are fixed values, and the source is marked ct, so click
        // registration for this ad always uses this object's own listeners.
        setAdChoiceLinkUrl("http://www.ads-sdk.example");
        setAdChoiceIconUrl("http://cdn.image.ads-sdk.example/default/icon/20/20/corner/icon.png");
        setNativeAdSourceType(AdTemplateConfig.AdSourceType.ct);
    }

    public void setNativeVO(AdsNativeVO adsNativeVO) {
        // The shared counter gives each ad a distinct request id, used both on this object and in
        // its request config.
        int requestId = CTService.requestIdCounter.getAndIncrement();
        setRequestId(requestId);
        AdRequestConfig requestData = new AdRequestConfig();
        requestData.requestId = requestId;
        // Describes a single, cacheable, non-multi native ad that was not loaded from cache.
        requestData.cacheable = true;
        requestData.adCount = 1;
        requestData.sdkInfo = SdkSettings.getSdkInfo();
        requestData.adType = AdType.NATIVE;
        requestData.adContentType = AdContentType.html;
        requestData.multiAd = false;
        requestData.fromCache = false;
        setCTRequest(requestData);

        RequestHolder holder = new RequestHolder(requestId, requestData, this);
        holder.setAdsVO(adsNativeVO);
        // The sender is created with the holder and not kept; this object holds no reference to
        // it.
        new MessageSender(holder);
    }

    public void addADLayoutToADContainer(View adLayout) {
        YeLog.d("addADLayoutToADContainer ->");
        // holder comes from the parent class. The layout is added as is unless this is an AdMob
        // advance ad or an external loader is set; a set loader wraps the layout first.
        if(!holder.isAdmobAdvanceAd() && externalAdLoader == null) {
            addView(adLayout);
        } else {
            View adView = externalAdLoader != null ? externalAdLoader.wrapView(adLayout) : adLayout;
            addView(adView);
        }
        // Marked sent before registration, so the impression branch in registeADClickArea is
        // skipped on this path.
        impressionSent = true;
        registeADClickArea(adLayout);
    }

    /**
     * Clears the layout's click listeners and forgets clickView, so the next registration does not
     * clear them again.
     */
    public void unRegisterAdClickArea(View adLayout) {
        Utils.clearClickArea(adLayout);
        clickView = null;
    }

    public void registeADClickArea(View adLayout) {
        YeLog.d("registeADClickArea ->");
        if (adLayout == null) {
            YeLog.d("CTAdvanceNative must provide clickView");
            return;
        }

        // Own listeners are used when the source is ct or no external loader is set. Only a non-ct
        // source with an external loader delegates.
        if (nativeAdSourceType == AdTemplateConfig.AdSourceType.ct || externalAdLoader == null) {
            if (!impressionSent) {
                YeLog.d("check2Impression ->");
                // report the impression now if attached, otherwise once attached
                if (adLayout.getWindowToken() != null) {
                    YeLog.d("CTAdvanceNative should to impression");
                    notifySdkAdShowed();
                    impressionSent = true;
                } else {
                    YeLog.d("CTAdvanceNative addOnAttachStateChangeListener");
                    // Reports the impression on first attach; the listener then removes itself on
                    // detach.
                    attachListener = new AttachStateListener();
                    adLayout.addOnAttachStateChangeListener(attachListener);
                }
            }

            // clear listeners of the previously registered click area
            if (clickView != null) {
                for (View v : Utils.getClickableViews(clickView)) {
                    v.setOnClickListener(null);
                }
            }


            // Replaces any listener the host had set on these clickable children with one that
            // reports the click.
            for (View v : Utils.getClickableViews(adLayout)) {
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifySdkAdClicked();
                    }
                });
            }

            // Remembered so the next registration can clear these listeners.
            clickView = adLayout;
            return;
        }

        externalAdLoader.registerClickArea(adLayout);
    }


    private final class AttachStateListener implements OnAttachStateChangeListener {
        @Override
        public void onViewAttachedToWindow(View v) {
            // Fires the impression only when the view really has a window token.
            if (v.getWindowToken() != null) {
                YeLog.d("CTAdvanceNative::onViewAttachedToWindow: ->");
                notifySdkAdShowed();
                impressionSent = true;
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            YeLog.d("CTAdvanceNative::onViewDetachedFromWindow: -> ");
            // Removes itself once, so the impression is reported through this listener for the
            // first attach only.
            try {
                v.removeOnAttachStateChangeListener(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (CTAdvanceNative.this.attachListener == this) {
                CTAdvanceNative.this.attachListener = null;
            }
        }
    }

    public void notifySdkAdClicked() {
        // Sends the click message through the holder shared with the rest of the request.
        holder.sendAdMsg( CTMsgEnum.MSG_ID_AD_CLICKED );
    }
}
