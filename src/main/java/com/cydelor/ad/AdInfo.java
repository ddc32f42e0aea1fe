/* The ad a SlotAdListener callback is about: its slot and the source that served it (or null). */
package com.cydelor.ad;

import com.cydelor.ad.server.SimpleAdInfo;

public class AdInfo {
    public final int slotId;
    public final SimpleAdInfo source;

    public AdInfo(int slotId, SimpleAdInfo source) {
        this.slotId = slotId;
        this.source = source;
    }
}
