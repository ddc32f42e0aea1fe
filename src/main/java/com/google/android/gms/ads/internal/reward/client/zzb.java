/*
 * Declares a remote listener that receives a reward item and two strings.
 */
package com.google.android.gms.ads.internal.reward.client;

import android.os.IInterface;
import android.os.RemoteException;

public interface zzb extends IInterface {
    void zza(IRewardItem iRewardItem, String str, String str2) throws RemoteException;
}
