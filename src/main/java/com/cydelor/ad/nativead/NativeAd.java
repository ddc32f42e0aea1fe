/*
 * Loads one native ad for a slot id by trying a configured list of ad sources (levels) in priority
 * order and keeping the first that fills, then renders it through a view binder. loadAdImpl reads
 * the level list and wait time from the SDK config, or from bundled assets when the config has
 * none. It then either walks the levels one by one through loadAd(int), or requests the leading
 * sync-flagged levels together through loadAdSync, where level 0 is preferred for up to mWaitTime.
 * mLoadedAd, mIsLoaded and mCurrentAdInfo hold the chosen result, and per-level event counts are
 * sent on destroy.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdEvent;
import com.cydelor.ad.AdInfo;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.SlotAdListener;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.BaseAd;
import com.cydelor.ad.SwitchManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.SimpleAdInfo;
import com.cydelor.ad.utils.CachedBitmapFactory;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.HttpUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NativeAd extends BaseAd {

	public Context mContext=null;
    public  int mAdId=-1;
    private AdListener mAdListener=null;
    /**
     * Read once on the first load and kept across later loads; mAds is created with the same
     * length, so index i of both arrays is the same level.
     */
    private AdItem.AdInfo[] mAdInfos=null;
	private NativeAdBase[] mAds = null;
	private NativeAdBase mLoadedAd=null;
	private NativeAdRenderer mRenderer=null;
	private boolean mIsLoaded=false;
	private AdItem.AdInfo mCurrentAdInfo;
	/**
	 * Count of leading sync levels requested in parallel. checkAllFail and checkForShow scan only
	 * indices below it, and the serial walk resumes at this index.
	 */
	private int mSyncCount=0;
	/**
	 * Used as the postDelayed delay in milliseconds by startTimer, and parallel mode is used only
	 * when it is above zero.
	 */
	private int mWaitTime=0;
	private boolean mIsTimerRunning=false;
	/**
	 * Level last tried by the serial walk or last chosen as loaded.
	 */
	private int mIndex = 0;

	public NativeAd(Context context, int id) {
		this.mContext=context;
		this.mAdId=id;
	}
	
	/**
	 * Returns true only when a level has been chosen and its source still reports a fill.
	 */
	public boolean isLoaded() {
		if (mLoadedAd != null)
        return this.mLoadedAd.isLoaded();
		else
	    return false;
	}
	@Override
	public void loadAd() {

		super.loadAd();
	}
	
	@Override
	protected void loadAdImpl() {

		// Offline, the listener gets onPreLoadError and nothing else changes, not even a
		// previously loaded ad.
		if(!HttpUtil.isNetworkAvailable(mContext))
		{
			if(null != mAdListener)
			{
				mAdListener.onPreLoadError(AdError.ON_NETWORK_WRONG);
		 	}
			DebugUtil.logV("network is not connected,stop request !");
			return;
		}
		
		DebugUtil.logV("%d NativeAd loadAd start",mAdId);
		
		// Clears the previous result, so isLoaded is false while the new load runs.
		mLoadedAd = null;
		mRenderer = null;
		mIsLoaded = false;
		mIsTimerRunning = false;
		// Config is read only on the first load; later loads reuse mAdInfos and mAds, so source
		// objects that still hold a fill can answer from cache.
		if(mAdInfos==null)
		{
			mAdInfos = AdSdk.getInstance().getAdInfo(mAdId);
			if (mAdInfos == null 
					|| mAdInfos.length < 1) {
				// The wait time comes from the same source as the level list, server config or
				// assets.
				mAdInfos = AdSdk.getInstance().getAdInfoFromAssert(mAdId);
				if(AdSdk.getInstance().getADItemFromAssert(mAdId) != null){
					mWaitTime=AdSdk.getInstance().getADItemFromAssert(mAdId).waitTime;
				}
			}else
				mWaitTime=AdSdk.getInstance().getADItem(mAdId).waitTime;  
			
			// With no levels from either source the load ends with CONFIG_ERROR, and mAds stays
			// null.
			if(mAdInfos==null || mAdInfos.length<1)
			{
				if(null != mAdListener)
				{
					mAdListener.onError(AdError.CONFIG_ERROR);
				}
				return;
			}else
				mAds = new NativeAdBase[mAdInfos.length];
		}
		
		// leading sync-flagged levels are requested in parallel
		if(mWaitTime>0&&mAdInfos.length>1&&mAdInfos[0].isSync()&&mAdInfos[1].isSync()){
			// The loop stops at the first non-sync level. For example, levels [sync, sync, sync,
			// serial] with a wait above zero give mSyncCount 3 and three requests at once.
			mSyncCount=0;
			for(int i=0;i<mAdInfos.length&&mAdInfos[i].isSync();i++){
				mSyncCount++;
				loadAdSync(i);
			}
			checkAllFail();
		}
		else{
			// Serial walk from the top priority level.
			loadAd(0);
		}

	}

	/**
	 * Starts one member of the parallel group. A skip just returns and leaves that level
	 * unrequested, with its fail flag set when it has a source.
	 */
	private void loadAdSync(final int level) {
		if(level >= mAdInfos.length || null == mAdInfos[level])
			return;
		DebugUtil.logV("%d NativeAd loadAd level %d,sync load",mAdId,level);
		if(AdSdk.getInstance().hasChannelNoReady(mAdInfos[level].channelId)){
			DebugUtil.logV("%d NativeAd index： %d, channelId :  %d channel is not initial",mAdId,level,mAdInfos[level].channelId);
			if(mAds[level] != null) mAds[level].mIsFail=true;
			return;
		}
		if(SwitchManager.isClose(mAdInfos[level].channelId,mAdInfos[level].adTypeId)){
			DebugUtil.logV("%d NativeAd index： %d, channelId :  %d switch is close",mAdId,level,mAdInfos[level].channelId);
			if(mAds[level] != null) mAds[level].mIsFail=true;
			return;
		}
		if(CommonUtil.isAdExceedTheLimit(mContext,mAdId,mAdInfos[level])){
			DebugUtil.logV("%d NativeAd level %d exceed the limit,load next level ",mAdId,level);
			if(mAds[level] != null) mAds[level].mIsFail=true;
			return;
		}
		if(mAds[level] == null)
		{
			DebugUtil.logV("%d NativeAdFactory.make: %s" ,mAdId,mAdInfos[level].toString());
			mAds[level] = NativeAdFactory.make(mContext, mAdInfos[level],mAdId);
		}
		if (mAds[level] == null) {
			DebugUtil.logV("%d NativeAd loadAd %d, onError %s",mAdId,level,"unknown channelId");
			return;
		}
		// A cached fill is taken at once, and mIsLoaded is set so that later group callbacks are
		// ignored by syncLoadedDone.
		if (mAds[level].isLoaded())
		{
			DebugUtil.logV("%d NativeAd loadAd level %d by cache.",mAdId,level);
			onNativeAdBaseLoaded(level);
			mIsLoaded=true;
			return;
		}

		mAds[level].setAdListener(new AdListener() {
			@Override
			public void onClicked(Ad ad) {
				if (null != mAdListener) 
					mAdListener.onClicked(ad);
				saveCollectorEvent(level, "click", "1");
			}

			@Override
			public void onError(AdError e) {
				DebugUtil.logV("%d NativeAd loadAd %d, onError %s",mAdId,level, e.toString());
				saveCollectorEvent(level, "request", "no_fill");
				// This flag is read by checkAllFail and by onLoaded to learn whether level 0 has
				// dropped out.
				mAds[level].mIsFail=true;
				// If level 0 fails while the timer waits on a lower fill, the best lower fill is
				// shown now instead of waiting out the timer.
				if(level==0&&mIsTimerRunning){
					checkForShow();
				}
				else checkAllFail();
			}

			@Override
			public void onLoaded(Ad ad) {
				DebugUtil.logV("%d  native index : %d ,sync load success",mAdId,level);
				saveCollectorEvent(level, "request", "filled");
				// A fill wins at once if it is level 0 or if level 0 has already failed. Otherwise
				// it waits: if level 2 fills at 100 ms with a 2000 ms wait, a fill from level 0 at
				// 800 ms is chosen instead; if level 0 never fills, checkForShow picks the lowest
				// loaded index at 2000 ms.
				if(level==0||mAds[0]==null||mAds[0].mIsFail){
					syncLoadedDone(level);
				}
				else
				startTimer();

			}

			@Override
			public void onPreLoadError(AdError e) {
				DebugUtil.logV("%d NativeAd PreLoadError index: %d",mAdId,level);
				if (null != mAdListener) 
					mAdListener.onPreLoadError(e);
				
			}

			@Override
			public void onShow(Ad ad) {
				if (null != mAdListener) {
					mAdListener.onShow(ad);
                    CommonUtil.saveAdShowInfo(mContext, mAdId, mAdInfos[level]);

				}
				saveCollectorEvent(level, "show", "1");
			}
		});
		
		mAds[level].mIsFail=false;
		this.mAds[level].loadAd();
		// Marks the request as no_response until onError or onLoaded overwrites the same request
		// key.
		saveCollectorEvent(level, "request", "no_response");		
	}

	/**
	 * Returns as soon as any group member has not failed; when all have failed, the serial walk
	 * goes on with the first level after the group.
	 */
	private void checkAllFail() {
		for(int i=0;i<mSyncCount;i++){
			if(mAds[i]!=null&&!mAds[i].mIsFail)
				return;
		}
		DebugUtil.logV("%d Interstitial ads sync load over, load next level ",mAdId);
		loadAd(mSyncCount);
	}

	/**
	 * Scans in index order, so the highest priority loaded level is chosen.
	 */
	private void checkForShow() {
		DebugUtil.logV("%d  native check all sync load",mAdId);
		for(int i=0;i<mSyncCount;i++){
			if(mAds[i]!=null&&mAds[i].isLoaded()){
				syncLoadedDone(i);
				break;
			}
		}
	}

	/**
	 * The serial walk recurses to level+1 on every skip, missing source or error until one level
	 * fills or the index passes the end, which reports NO_FILL. Recursion depth is at most the
	 * number of levels.
	 */
	private void loadAd(int level) {
		mIndex = level;
        if (level >= mAdInfos.length) {
            if (null != mAdListener)
                mAdListener.onError(AdError.NO_FILL);
            return;
        }
		DebugUtil.logV("%d NativeAd loadAd level %d",mAdId,level);
		if(mAdInfos[level] == null)
		{
			loadAd(level+1);
			return;
		}
		if(AdSdk.getInstance().hasChannelNoReady(mAdInfos[level].channelId)){
			DebugUtil.logV("%d NativeAd index： %d, channelId :  %d channel is not initial",mAdId,level,mAdInfos[level].channelId);
			loadAd(level+1);
			return;
		}
		if(SwitchManager.isClose(mAdInfos[level].channelId,mAdInfos[level].adTypeId)){
			DebugUtil.logV("%d NativeAd index： %d, channelId :  %d switch is close",mAdId,level,mAdInfos[level].channelId);
			loadAd(level + 1);
			return;
		}
		if(CommonUtil.isAdExceedTheLimit(mContext,mAdId,mAdInfos[level])){
			DebugUtil.logV("%d NativeAd level %d exceed the limit,load next level ",mAdId,level);
			loadAd(level + 1);
			return;
		}
		if(mAds[level] == null)
		{
			DebugUtil.logV("%d NativeAdFactory.make: %s" ,mAdId,mAdInfos[level].toString());
			mAds[level] = NativeAdFactory.make(mContext, mAdInfos[level],mAdId);
		}
		if (mAds[level] == null) {
			// The factory returned no source for this config entry, so it counts as an error and
			// the walk moves to the next level.
			onNativeAdBaseError(level, AdError.UNKNOWN_TYPE_OR_OFF);
			return;
		}
		// A fill kept from an earlier load is reused without a new request.
		if (mAds[level].isLoaded())
		{
			DebugUtil.logV("%d NativeAd loadAd level %d by cache.",mAdId,level);
			onNativeAdBaseLoaded(level);
			return;
		}

		mAds[level].setAdListener(new AdListener() {
			@Override
			public void onClicked(Ad ad) {
				saveCollectorEvent(level, "click", "1");
				if (null != mAdListener) 
					mAdListener.onClicked(ad);
			}

			@Override
			public void onError(AdError e) {
				onNativeAdBaseError(level, e);
				saveCollectorEvent(level, "request", "no_fill");
			}

			@Override
			public void onLoaded(Ad ad) {
				onNativeAdBaseLoaded(level);
				saveCollectorEvent(level, "request", "filled");
			}

			@Override
			public void onPreLoadError(AdError e) {
				DebugUtil.logV("%d NativeAd PreLoadError index: %d",mAdId,level);
				if (null != mAdListener) 
					mAdListener.onPreLoadError(e);
				
			}
			
			@Override
			public void onShow(Ad ad) {
				saveCollectorEvent(level, "show", "1");
				if (null != mAdListener) {
					mAdListener.onShow(ad);
					CommonUtil.saveAdShowInfo(mContext, mAdId, mAdInfos[level]);
				}
			}
		});
		
		// Set before the request, so getAdInfo reports the level being tried even before it fills.
		mCurrentAdInfo=mAdInfos[level];
		this.mAds[level].loadAd();
		saveCollectorEvent(level, "request", "no_response");		

	}
	
	private void onNativeAdBaseError(int level, AdError e) {
		DebugUtil.logV("%d NativeAd loadAd %d, onError %s",mAdId,level, e.toString());
		loadAd(level + 1);
	}

	/**
	 * This is the single path to success for both modes: it records the chosen level as the shared
	 * result and notifies the listener.
	 */
	private void onNativeAdBaseLoaded(int index) {
		NativeAdBase ad = mAds[index];
		if (ad == null)
			return;
		DebugUtil.logV("%d NativeAd loadAd index : %d ,loaded done !!! .",mAdId,index);
		mLoadedAd = ad;
        mIndex = index;
		mIsLoaded=true;
		mCurrentAdInfo=mAdInfos[index];
		if (null != mAdListener) {
			mAdListener.onLoaded(ad);
		}
	}

	/**
	 * Destroy this instance of native ad, need call when view is finish
	 */
	@Override
	public void destroy() {
		// Each level's event map is sent before its source is released. mAds entries are set to
		// null but mAdInfos is kept, so a later load creates sources again through the factory.
		DebugUtil.logV("%d NativeAd destroy",mAdId);
		if(mAds != null){
			for (int i = 0; i < mAds.length; i++) {
				NativeAdBase item = mAds[i];
				
				if(null != item && null != eventCollectorMap.get(i) && null != mContext)
					AdSdk.onEvent(mContext, item.mPlacementId, eventCollectorMap.get(i));
				
				NativeAdFactory.destroy(item);
				
				mAds[i] = null;
			}
		}
		eventCollectorMap.clear();
		mLoadedAd = null;
	}


    @Override
    public SimpleAdInfo getAdInfo() {
        // Returns null until some level has been tried or loaded.
        if(null==mCurrentAdInfo){
            return null;
        }
        return mCurrentAdInfo.getSimpleInfo();
    }

    public void setAdListener(AdListener adListener) {
		mAdListener=adListener;
	}

	/**
	 * Hands this ad's events to a listener that takes them by slot.
	 */
	public void setAdListener(final SlotAdListener listener) {
		setAdListener(new AdListener() {
			@Override
			public void onLoaded(Ad ad) {
				listener.onAdLoaded(new AdInfo(mAdId, getAdInfo()));
			}

			@Override
			public void onPreLoadError(AdError error) {
				listener.onAdFailed(new AdEvent(mAdId, error));
			}

			@Override
			public void onError(AdError error) {
				listener.onAdFailed(new AdEvent(mAdId, error));
			}

			@Override
			public void onShow(Ad ad) {
				listener.onAdShown(new AdInfo(mAdId, getAdInfo()));
			}

			@Override
			public void onClicked(Ad ad) {
				listener.onAdClicked(new AdInfo(mAdId, getAdInfo()));
			}
		});
	}

	public void bindView(NativeAdSlot slot) {
		renderAd(slot);
	}
	/**
	 * use for cache bitmap
	 */
	public void preLoadImage() { 
		// Downloads the loaded ad's main image and icon into the bitmap cache; does nothing before
		// a fill.
		if (null != mLoadedAd) {  
			CachedBitmapFactory.downloadImage(mContext, mLoadedAd.getMainImageUrl());
			CachedBitmapFactory.downloadImage(mContext, mLoadedAd.getIconUrl());
		}
	}

	/**
	 * 
	 * @param binder
	 * @return true : render ok; false: render fail
	 */
			public boolean renderAd(NativeAdSlot binder) {
				
		// The config can refuse display for this slot based on its show period, and then the
		// method returns false.
		if (AdSdk.getInstance().getmAdConfig() != null
				&& !AdSdk.getInstance().getmAdConfig().isShowAdByConfig(mContext, mAdId)) {
			Log.e("LanrovoAdSdk", "slotId " + mAdId +" showPeriod invalide");
			return false;
		}
		
		DebugUtil.logV("%d NativeAd renderAd",mAdId);
		mRenderer = new NativeAdRenderer(binder);
		if (null != mLoadedAd) {
			// The root view's width is passed to the source before rendering; View.getWidth
			// returns 0 before layout.
			mLoadedAd.setmWidth(binder.rootView.getWidth());	
			mRenderer.render(mLoadedAd);
			// The show period is saved only when an ad was actually rendered.
			if (AdSdk.getInstance().getmAdConfig() != null)
				AdSdk.getInstance().getmAdConfig().saveShowPeriod(mContext, mAdId);
			DebugUtil.logV("%d NativeAd saveShowPeriod",mAdId);
		}
		
		return null != mLoadedAd;
	}


	/**
	 * Keyed by level index; each map starts with apiVersion, country and slot id, and then gathers
	 * request, click and show entries.
	 */
	protected Map<Integer,Map<String, String>> eventCollectorMap = new HashMap<Integer, Map<String,String>>();
	private void saveCollectorEvent(int index, String key, String value) { 
		
		if (null == eventCollectorMap.get(index)) {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("apiVersion","v1_5");
			paramsMap.put("country",Locale.getDefault().getCountry());
			paramsMap.put("slotId","" + mAdId);
			eventCollectorMap.put(index, paramsMap);
		}
		// Click and show are counters, so the value argument is ignored: the stored count is
		// parsed and raised by one, for example a third show stores "3". Any other key simply
		// overwrites its value.
		if ("click".equals(key)) {
			int clickCount = 1;
			if (eventCollectorMap.get(index).containsKey("click")) {
				clickCount += Integer.parseInt( eventCollectorMap.get(index).get("click"));
			}
			value = clickCount + "";
		} else if("show".equals(key)) {
			int showCount = 1;
			if (eventCollectorMap.get(index).containsKey("show")) {
				showCount += Integer.parseInt( eventCollectorMap.get(index).get("show"));
			}
			value = showCount + "";
		}
		eventCollectorMap.get(index).put(key, value);
		
	}

	private void startTimer(){
		// At most one timer runs per load, and only while nothing has been chosen; it fires on the
		// main looper after mWaitTime.
		if(!mIsLoaded&&!mIsTimerRunning){
			mIsTimerRunning=true;
			DebugUtil.logV("%d native ad start timer ,wait %d",mAdId,mWaitTime);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DebugUtil.logV("timer is done");
					// Level 0 may have filled during the wait, and then its result stands.
					if (mIsLoaded)
						return;
					checkForShow();
					if(!mIsLoaded){
						// No group member filled in time, so the serial walk takes over after the
						// group.
						loadAd(mSyncCount);
						return;
					}
				}
			}, mWaitTime);
		}
		
	}
	
	private void syncLoadedDone(int index) {
		// Keeps the first winner; any later fill in the group is ignored.
		if(mIsLoaded)
			return;
		onNativeAdBaseLoaded(index);
	}
}
