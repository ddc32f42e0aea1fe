/*
 * Adapts an IRewardItem to the public RewardItem type and turns remote failures into default
 * values. A null wrapped item yields null from getType and 0 from getAmount. A RemoteException
 * yields the same defaults after logging through zzk.zzd, so callers never handle the checked
 * exception.
 */
package com.google.android.gms.ads.internal.reward.client;

import android.os.RemoteException;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.internal.ads.zzzc;

@zzzc
public final class zzj implements RewardItem {
    /**
     * May be null, because the constructor stores its argument unchecked. Both getters test it
     * before every call.
     */
    private final IRewardItem zzdgo;

    public zzj(IRewardItem rewardItem) {
        this.zzdgo = rewardItem;
    }

    @Override
    public final String getType() {
        if (this.zzdgo == null) {
            return null;
        }
        try {
            return this.zzdgo.getType();
        } catch (RemoteException e) {
            // Logs the failure and falls back to null, the same result as a missing item, so
            // callers cannot tell the two cases apart.
            com.google.android.gms.ads.internal.util.client.zzk.zzd("Could not forward getType to RewardItem", e);
            return null;
        }
    }

    @Override
    public final int getAmount() {
        if (this.zzdgo == null) {
            return 0;
        }
        try {
            return this.zzdgo.getAmount();
        } catch (RemoteException e) {
            // Returns 0 here too, so a failed call looks the same as a reward amount of zero.
            com.google.android.gms.ads.internal.util.client.zzk.zzd("Could not forward getAmount to RewardItem", e);
            return 0;
        }
    }
}
