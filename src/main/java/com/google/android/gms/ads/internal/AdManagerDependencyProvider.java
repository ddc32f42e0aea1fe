/*
 * Bundles four collaborators into one holder: a video stream cache provider, a video player view
 * provider, a safe browsing report creator and a Clearcut logger provider. The public final fields
 * are set once in the constructor. The forClient factory builds the default set for a given
 * Context.
 */
package com.google.android.gms.ads.internal;

import android.content.Context;

import com.google.android.gms.ads.internal.clearcut.ClearcutLoggerProvider;
import com.google.android.gms.ads.internal.safebrowsing.SafeBrowsingReportCreator;
import com.google.android.gms.ads.internal.safebrowsing.zzg;
import com.google.android.gms.ads.internal.safebrowsing.zzh;
import com.google.android.gms.ads.internal.video.AdVideoPlayerViewProvider;
import com.google.android.gms.ads.internal.video.gmsg.VideoStreamCacheProvider;
import com.google.android.gms.ads.internal.video.gmsg.zzc;
import com.google.android.gms.ads.internal.video.zzp;
import com.google.android.gms.internal.ads.zzzc;

@zzzc
public class AdManagerDependencyProvider {
  public final VideoStreamCacheProvider videoStreamCacheProvider;
  public final AdVideoPlayerViewProvider adVideoPlayerViewProvider;
  public final SafeBrowsingReportCreator safeBrowsingReportCreator;
  public final ClearcutLoggerProvider clearcutLoggerProvider;

  public AdManagerDependencyProvider(VideoStreamCacheProvider videoStreamCacheProvider, AdVideoPlayerViewProvider adVideoPlayerViewProvider, SafeBrowsingReportCreator safeBrowsingReportCreator, ClearcutLoggerProvider clearcutLoggerProvider) {
    this.videoStreamCacheProvider = videoStreamCacheProvider;
    this.adVideoPlayerViewProvider = adVideoPlayerViewProvider;
    this.safeBrowsingReportCreator = safeBrowsingReportCreator;
    this.clearcutLoggerProvider = clearcutLoggerProvider;
  }

  /**
   * Only the Clearcut logger provider receives the context, and the report creator is built around
   * a fresh zzh. Each call returns new instances.
   */
  public static AdManagerDependencyProvider forClient(Context context) {
    return new AdManagerDependencyProvider(new zzc(), new zzp(), new zzg(new zzh()), new ClearcutLoggerProvider(context));
  }
}
