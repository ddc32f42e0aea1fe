/*
 * Binder proxy for zzb that forwards the listener call as transaction 2.
 */
package com.google.android.gms.ads.internal.reward.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzfm;
import com.google.android.gms.internal.ads.zzfo;

public final class zzc extends zzfm implements zzb {
    zzc(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.reward.client.IRewardedAdSkuListener");
    }

    @Override
    public final void zza(IRewardItem iRewardItem, String str, String str2) throws RemoteException {
        // The reward item is written first and then the two strings. The receiving side must read
        // them in this same order.
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        zzfo.zza(obtainAndWriteInterfaceToken, iRewardItem);
        obtainAndWriteInterfaceToken.writeString(str);
        obtainAndWriteInterfaceToken.writeString(str2);
        // The call goes through zza, not transactAndReadException, so no reply Parcel is read or
        // recycled here.
        zza(2, obtainAndWriteInterfaceToken);
    }
}
