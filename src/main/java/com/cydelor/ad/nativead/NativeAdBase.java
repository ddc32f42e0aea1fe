/*
 * Abstract base for one ad source's native ad. Subclasses supply loading, load state, the creative
 * fields (title, icon, images, call to action, privacy view) and view registration. The base holds
 * the context, placement key, config entry, render width, the fail flag read by NativeAd's
 * parallel mode, and the listener that subclasses report results to.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.server.AdItem;

public abstract class NativeAdBase implements Ad {
	protected Context mContext=null;
    protected String mPlacementId=null;
    protected AdItem.AdInfo mAdInfo=null;
    protected int mWidth=0;
    protected boolean mIsFail=false;
    protected AdListener mAdListener=null;

	public void setAdListener(AdListener adListener) {
		mAdListener=adListener;
	}
		
	public NativeAdBase(Context context, String placementId) {
		super();
		mContext=context;
		mPlacementId=placementId;
	}
	/**
	 * The placement id is taken from the config entry's advertiseKey.
	 */
	public NativeAdBase(Context context, AdItem.AdInfo adInfo) {
		super();
		mContext=context;
		mPlacementId=adInfo.advertiseKey;
		mAdInfo=adInfo;
	}
	
    public abstract boolean isLoaded();
    @Override
    public boolean equals(Object obj) {  
        if(obj == null)return false;  
        if(obj == this)return true;  
        if(!obj.getClass().equals(this.getClass()))return false;  
        NativeAdBase temp = (NativeAdBase) obj;  
        return mPlacementId == null ? temp.mPlacementId == null : mPlacementId.equals(temp.mPlacementId);  
    }  
	
	public abstract String getTitle();
	
	public abstract String getIconUrl();
	
	public abstract String getCallToAction();
	
	public abstract String getDescription();
	
	public abstract String getMainImageUrl();
	
	public abstract View getMainImageView();
    
	public abstract void registerViewForInteraction(NativeAdSlot binder);
	
	public abstract View getPrivacyInfoView();
	
    @Override
    public abstract void loadAd();
	
    @Override
    public abstract void destroy();
    
	/**
	 * Reports no cache by default.
	 */
	public boolean isInCache() {
		
		return false;
	}

	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}
   
}
