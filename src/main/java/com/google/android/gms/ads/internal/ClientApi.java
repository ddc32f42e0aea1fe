/*
 * Builds ad managers and view delegates from arguments passed in as IObjectWrapper. Most factories
 * follow the same sequence: unwrap the Context, call zzn.zzku(), take a flag from
 * zzm.zzal(context), and pack it into a VersionInfoParcel with the fixed constant 14700006 and the
 * caller's client jar version. They then initialize zzvi for the context and obtain an
 * AppComponent to construct the product. Native view delegates skip the version step, the overlay
 * factory picks its class from the launching intent, and two methods return null.
 */
package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.support.annotation.Keep;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.client.IAdManager;
import com.google.android.gms.ads.internal.client.zzag;
import com.google.android.gms.ads.internal.client.zzar;
import com.google.android.gms.ads.internal.client.zzau;
import com.google.android.gms.ads.internal.mediation.client.IAdapterCreator;
import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.internal.overlay.zzq;
import com.google.android.gms.ads.internal.overlay.zzr;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.ads.nonagon.AppComponent;
import com.google.android.gms.ads.nonagon.ad.nativead.zzah;
import com.google.android.gms.ads.nonagon.ad.nativead.zzai;
import com.google.android.gms.common.annotation.KeepForSdkWithMembers;
import com.google.android.gms.common.util.DynamiteApi;
import com.google.android.gms.common.util.RetainForClient;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzaii;
import com.google.android.gms.internal.ads.zzain;
import com.google.android.gms.internal.ads.zzaix;
import com.google.android.gms.internal.ads.zzaiz;
import com.google.android.gms.internal.ads.zzajd;
import com.google.android.gms.internal.ads.zzvi;
import com.google.android.gms.internal.ads.zzyo;
import com.google.android.gms.internal.ads.zzzc;

import java.util.HashMap;

import javax.annotation.ParametersAreNonnullByDefault;

@Keep
@ParametersAreNonnullByDefault
@DynamiteApi
@zzzc
@KeepForSdkWithMembers
@RetainForClient
public class ClientApi extends zzar {

  @Override
  public IAdManager createBannerAdManager(IObjectWrapper contextWrapper, AdSizeParcel adSize, String adUnitId, IAdapterCreator adapterCreator, int clientJarVersion) throws RemoteException {
    // The unwrap result is cast without a check, so a wrapper holding anything other than a
    // Context throws ClassCastException.
    Context context = (Context) ObjectWrapper.unwrap(contextWrapper);
    zzn.zzku();
    boolean versionFlag = com.google.android.gms.ads.internal.util.zzm.zzal(context);
    // Every factory passes the same constant and true here; only the client jar version and the
    // zzal flag vary per call.
    VersionInfoParcel versionInfo = new VersionInfoParcel(14700006, clientJarVersion, true, versionFlag);
    zzvi.initialize(context);
    // Whether this returns a shared component is decided inside AppComponent; a fresh nonagon zzn
    // is passed on every call.
    AppComponent appComponent = AppComponent.getInstance(versionInfo, adapterCreator, context, new com.google.android.gms.ads.nonagon.zzn());
    return new zzain(appComponent, context, adSize, adUnitId);
  }

  /**
   * Unlike the other factories, the search manager skips zzvi initialization and AppComponent, and
   * builds zzh directly from the context, size, ad unit ID and version info.
   */
  @Override
  public IAdManager createSearchAdManager(IObjectWrapper contextWrapper, AdSizeParcel adSize, String adUnitId, int clientJarVersion) throws RemoteException {
    Context context = (Context) ObjectWrapper.unwrap(contextWrapper);
    zzn.zzku();
    boolean versionFlag = com.google.android.gms.ads.internal.util.zzm.zzal(context);
    VersionInfoParcel versionInfo = new VersionInfoParcel(14700006, clientJarVersion, true, versionFlag);
    return new zzh(context, adSize, adUnitId, versionInfo);
  }

  @Override
  public IAdManager createInterstitialAdManager(IObjectWrapper contextWrapper, AdSizeParcel adSize, String adUnitId, IAdapterCreator adapterCreator, int clientJarVersion) throws RemoteException {
    Context context = (Context) ObjectWrapper.unwrap(contextWrapper);
    // Here zzvi is initialized before zzn.zzku and the version check, the reverse of the banner
    // path; in both orders it runs before AppComponent is requested.
    zzvi.initialize(context);
    zzn.zzku();
    boolean versionFlag = com.google.android.gms.ads.internal.util.zzm.zzal(context);
    VersionInfoParcel versionInfo = new VersionInfoParcel(14700006, clientJarVersion, true, versionFlag);
    AppComponent appComponent = AppComponent.getInstance(versionInfo, adapterCreator, context, new com.google.android.gms.ads.nonagon.zzn());
    return new zzaix(appComponent, context, adSize, adUnitId);
  }

  /**
   * Builds an ad loader builder from the ad unit ID alone; no AdSizeParcel is involved.
   */
  @Override
  public zzag createAdLoaderBuilder(IObjectWrapper contextWrapper, String adUnitId, IAdapterCreator adapterCreator, int clientJarVersion) {
    Context context = (Context) ObjectWrapper.unwrap(contextWrapper);
    zzn.zzku();
    boolean versionFlag = com.google.android.gms.ads.internal.util.zzm.zzal(context);
    VersionInfoParcel versionInfo = new VersionInfoParcel(14700006, clientJarVersion, true, versionFlag);
    zzvi.initialize(context);
    AppComponent appComponent = AppComponent.getInstance(versionInfo, adapterCreator, context, new com.google.android.gms.ads.nonagon.zzn());
    return new zzaii(appComponent, context, adUnitId);
  }

  /**
   * Uses the AppComponent overload without an adapter creator and returns its settings manager;
   * zzvi is not initialized on this path.
   */
  @Override
  public zzau getMobileAdsSettingsManagerWithClientJarVersion(IObjectWrapper contextWrapper, int clientJarVersion) {
    Context context = (Context) ObjectWrapper.unwrap(contextWrapper);
    zzn.zzku();
    boolean versionFlag = com.google.android.gms.ads.internal.util.zzm.zzal(context);
    VersionInfoParcel versionInfo = new VersionInfoParcel(14700006, clientJarVersion, true, versionFlag);
    return AppComponent.getInstance(versionInfo, context, new com.google.android.gms.ads.nonagon.zzn()).nonagonMobileAdsSettingManager();
  }

  /**
   * The variant without a version always returns null, so callers must use the client-jar-version
   * method to get a settings manager.
   */
  @Override
  public zzau getMobileAdsSettingsManager(IObjectWrapper contextWrapper) {
    return null;
  }

  @Override
  public com.google.android.gms.ads.internal.formats.client.zze createNativeAdViewDelegate(IObjectWrapper primaryWrapper, IObjectWrapper secondaryWrapper) {
    // Both wrappers must hold FrameLayouts, and the primary layout's context is the one used to
    // initialize zzvi.
    FrameLayout primaryLayout = (FrameLayout) ObjectWrapper.unwrap(primaryWrapper);
    FrameLayout secondaryLayout = (FrameLayout) ObjectWrapper.unwrap(secondaryWrapper);
    zzvi.initialize(primaryLayout.getContext());
    return new zzai(primaryLayout, secondaryLayout);
  }

  @Override
  public com.google.android.gms.ads.internal.formats.client.zzj createNativeAdViewHolderDelegate(IObjectWrapper viewWrapper, IObjectWrapper primaryWrapper, IObjectWrapper secondaryWrapper) {
    View view = (View) ObjectWrapper.unwrap(viewWrapper);
    // The raw HashMap casts leave the maps' key and value types unchecked; a wrapper holding
    // another type throws ClassCastException here.
    HashMap primaryViews = (HashMap) ObjectWrapper.unwrap(primaryWrapper);
    HashMap secondaryViews = (HashMap) ObjectWrapper.unwrap(secondaryWrapper);
    zzvi.initialize(view.getContext());
    return new zzah(view, primaryViews, secondaryViews);
  }

  /**
   * The rewarded video path builds an AppComponent without calling zzvi.initialize and takes no ad
   * unit ID.
   */
  @Override
  public com.google.android.gms.ads.internal.reward.client.zzd createRewardedVideoAd(IObjectWrapper contextWrapper, IAdapterCreator adapterCreator, int clientJarVersion) {
    Context context = (Context) ObjectWrapper.unwrap(contextWrapper);
    zzn.zzku();
    boolean versionFlag = com.google.android.gms.ads.internal.util.zzm.zzal(context);
    VersionInfoParcel versionInfo = new VersionInfoParcel(14700006, clientJarVersion, true, versionFlag);
    AppComponent appComponent = AppComponent.getInstance(versionInfo, adapterCreator, context, new com.google.android.gms.ads.nonagon.zzn());
    return new zzajd(appComponent, context);
  }

  /**
   * Follows the same sequence as the ad loader builder and passes the ad unit ID to zzaiz.
   */
  @Override
  public com.google.android.gms.ads.internal.rewarded.client.zzb createRewardedAd(IObjectWrapper contextWrapper, String adUnitId, IAdapterCreator adapterCreator, int clientJarVersion) {
    Context context = (Context) ObjectWrapper.unwrap(contextWrapper);
    zzn.zzku();
    boolean versionFlag = com.google.android.gms.ads.internal.util.zzm.zzal(context);
    VersionInfoParcel versionInfo = new VersionInfoParcel(14700006, clientJarVersion, true, versionFlag);
    zzvi.initialize(context);
    AppComponent appComponent = AppComponent.getInstance(versionInfo, adapterCreator, context, new com.google.android.gms.ads.nonagon.zzn());
    return new zzaiz(appComponent, context, adUnitId);
  }

  @Override
  public zzyo createAdOverlay(IObjectWrapper activityWrapper) {
    Activity activity = (Activity) ObjectWrapper.unwrap(activityWrapper);
    // The overlay parameters come from the activity's launching intent; when none can be read, zzl
    // is used.
    AdOverlayInfoParcel overlayInfo = AdOverlayInfoParcel.zzc(activity.getIntent());
    if (overlayInfo == null) {
      return new com.google.android.gms.ads.internal.overlay.zzl(activity);
    } else {
      // zzdea selects the overlay class: 1 gives zzk, 2 gives zzq, 3 gives zzr, and 4 gives zzm,
      // the only one that also receives the parcel. Any other value falls back to zzl, as does a
      // missing parcel.
      switch (overlayInfo.zzdea) {
        case 3:
          return new zzr(activity);
        case 2:
          return new zzq(activity);
        case 4:
          return new com.google.android.gms.ads.internal.overlay.zzm(activity, overlayInfo);
        case 1:
          return new com.google.android.gms.ads.internal.overlay.zzk(activity);
        default:
          return new com.google.android.gms.ads.internal.overlay.zzl(activity);
      }
    }
  }

  /**
   * Always returns null, so no purchase manager is ever created through this entry point.
   */
  @Override
  public com.google.android.gms.ads.internal.purchase.client.zzb createInAppPurchaseManager(IObjectWrapper activityWrapper) {
    return null;
  }
}
