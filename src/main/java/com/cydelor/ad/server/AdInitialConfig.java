/* Attribution and app details that AdSdk adds to its config request when they are set. */
package com.cydelor.ad.server;

public class AdInitialConfig {
    public String mNetwork;
    public String mCampaign;
    public String mAdGroup;
    public String mCreative;
    public String mAppVersion;
    public String mAppName;
}
