/*
 * Decides whether an action not preceded by a user click may proceed, and reports the navigations
 * it blocks. With protection off, shouldAllowAction is always true; once recordClick runs, it
 * stays true for this instance. Blocked URLs go to the safe browsing report when one exists, and
 * otherwise to the configured reporting URLs.
 */
package com.google.android.gms.ads.internal;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.internal.request.AutoClickProtectionConfigurationParcel;
import com.google.android.gms.ads.internal.safebrowsing.SafeBrowsingReport;
import com.google.android.gms.internal.ads.zzzc;

import javax.annotation.ParametersAreNonnullByDefault;

@zzzc
@ParametersAreNonnullByDefault
public class AutoClickBlocker {
  private final Context zzoc;
  private SafeBrowsingReport zzbss;
  private AutoClickProtectionConfigurationParcel autoClickProtectionConfiguration;
  /**
   * Set by recordClick and never cleared here, so one click allows all later actions.
   */
  private boolean zzbsr;

  public AutoClickBlocker(Context context, SafeBrowsingReport safeBrowsingReport, AutoClickProtectionConfigurationParcel autoClickProtectionConfiguration) {

    this.zzoc = context;
    this.zzbss = safeBrowsingReport;
    this.autoClickProtectionConfiguration = autoClickProtectionConfiguration;
    // A default parcel replaces null, so later reads of enableProtection and reportingUrls need no
    // null check.
    if (this.autoClickProtectionConfiguration == null) {
      this.autoClickProtectionConfiguration = new AutoClickProtectionConfigurationParcel();
    }
  }

  // Protection is on when either the safe browsing config or the request configuration enables it.
  private final boolean zzki() {
    if (zzbss != null) {
      if (zzbss.getSafeBrowsingConfig().autoClickProtectionEnabled) {
        return true;
      }
    }
    return autoClickProtectionConfiguration.enableProtection;
  }

  public void recordClick() {
    zzbsr = true;
  }

  public boolean shouldAllowAction() {
    return !zzki() || zzbsr;
  }

  public void signalBlockedAction(String navigationUrl) {
    if (!zzki()) {
      return;
    }
    if (navigationUrl == null) {
      navigationUrl = "";
    }
    if (zzbss == null) {
      if (autoClickProtectionConfiguration.enableProtection && autoClickProtectionConfiguration.reportingUrls != null) {
        for (String url : autoClickProtectionConfiguration.reportingUrls) {
          if (!TextUtils.isEmpty(url)) {
            // The {NAVIGATION_URL} placeholder in each template is replaced by the encoded URL; a
            // null URL was turned into an empty string above, so the placeholder then becomes
            // empty.
            String navigationEncodedUrl = url.replace("{NAVIGATION_URL}", Uri.encode(navigationUrl));
            zzn.zzku();
            com.google.android.gms.ads.internal.util.zzm.zzb(zzoc, "", navigationEncodedUrl);
          }
        }
      }
    } else {
      zzbss.addResource(navigationUrl, null, 3);
    }
  }
}
