/* A failed load reported to a SlotAdListener: the slot and the error. */
package com.cydelor.ad;

public class AdEvent {
    public final int slotId;
    public final AdError error;

    public AdEvent(int slotId, AdError error) {
        this.slotId = slotId;
        this.error = error;
    }

    @Override
    public String toString() {
        return slotId + " " + error;
    }
}
