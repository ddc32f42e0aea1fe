/* Stand-in for InMobi's AdMetaInfo: what a served ad bids. The placeholder ad earns nothing. */
package com.inmobi.ads;

public class AdMetaInfo {
    public double getBid() {
        return 0;
    }
}
