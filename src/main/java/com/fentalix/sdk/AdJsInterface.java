/*
 * Receives WebView JavaScript callbacks and relays them to the host bridge. Clicks go to the
 * listener and then handleClick. Closes post view teardown to the main handler. Ready and switch
 * events set the host's current ad and track an impression while host.isLoading is set.
 */
package com.fentalix.sdk;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 *
 * 用于js与java交互的类
 *
 */
public class AdJsInterface {

    final AdModelBridge host;

    public AdJsInterface(AdModelBridge deviceAd) {
        this.host = deviceAd;
    }
    
    /**
     * 广告点击
     * @param pkg
     */
    @JavascriptInterface
    public void onAdClick(String pkg) {
    	// This lookup result is used only for logging; the listener receives the adCache entry
    	// instead, which may be null for an unknown package.
    	HotServerAdEntity ad = host.getAdByPackageName(pkg);
    	Log.d(host.getClass().getName(), " -------- onAdClick -------- " +pkg+" ::::: "+(ad!=null?ad.getClick_status():"null"));
    	if(host.adListener!=null){
			host.adListener.onAdClicked(host.adCache.get(pkg));
		}
    	host.handleClick(pkg, true);
    }
    
    /**
     * 关闭广告
     */
    @JavascriptInterface
    public void onAdClose() {
    	// JavascriptInterface methods run off the UI thread, so view teardown is posted to the
    	// main handler; when that handler is null, no teardown happens.
    	if(host.mainHandler!=null){
    		host.mainHandler.post(new ViewDestroyTask(this));
    	}
    	if(host.adListener!=null){
			host.adListener.onAdClosed();
		}
    	Log.d(host.getClass().getName(), " -------- onAdSubmit -------- ");
    }
    
    /**
     * 广告加载完成
     */
    @JavascriptInterface
    public void onAdReady(boolean isShow,String pkg,String package_names) {
    	Log.d("", "onAdReady -----------  "+isShow+" :::: "+pkg);
    	// An empty package list ends the call before the cache or the current ad change.
    	if(TextUtils.isEmpty(package_names)){
    		return;
    	}
    	host.parseAdList(package_names);
    	Log.d("", "isShow -----------  "+isShow+" :::: "+pkg+" ::::: "+(host.adCache!=null?host.adCache.size()+"":""));
    	host.currentAd = host.getAdByPackageName(pkg);
    	Log.d("", " onAdReady --------------  "+(host.currentAd!=null?host.isLoading+" :::: "+host.currentAd.getPackage_name()+" ::: "+host.currentAd.clickState:""));
    	if(host.isLoading)host.trackImpression();
    }
    
    /**
     * 切换广告
     */
    @JavascriptInterface
    public void onAdswitch(String pkg) {
    	// An empty pkg leaves currentAd untouched; an unknown pkg sets it to null but still
    	// reaches trackImpression.
    	if(TextUtils.isEmpty(pkg))return;
    	host.currentAd = host.getAdByPackageName(pkg);
    	if(host.currentAd!=null&&host.currentAd.getShowStatus()<=0){
    		Log.d(host.getClass().getName(), " ------- onAdswitch ------ "+pkg+" ::::: "+(host.currentAd!=null?host.currentAd.getPackage_name()+" ::::: "+host.currentAd.getShowStatus():""));
    	}
    	if(host.currentAd!=null&&!host.currentAd.isSuccess()){
    		Log.d(host.getClass().getName(), " ------- onAdswitch  click------ "+pkg+" :::: "+host.webView.getVisibility());
    	}
    	if(host.isLoading)host.trackImpression();
    }
    
}
