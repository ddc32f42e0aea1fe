/*
 * Client-side proxy for IRewardItem: each getter sends an interface-token Parcel over the wrapped
 * IBinder and reads a single value back from the reply.
 */
package com.google.android.gms.ads.internal.reward.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzfm;

public final class zza extends zzfm implements IRewardItem {
    zza(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.reward.client.IRewardItem");
    }

    @Override
    public final String getType() throws RemoteException {
        // Code 1 must match the stub's getType case. The reply is recycled only after the string
        // has been read from it.
        Parcel transactAndReadException = transactAndReadException(1, obtainAndWriteInterfaceToken());
        String readString = transactAndReadException.readString();
        transactAndReadException.recycle();
        return readString;
    }

    @Override
    public final int getAmount() throws RemoteException {
        Parcel transactAndReadException = transactAndReadException(2, obtainAndWriteInterfaceToken());
        int readInt = transactAndReadException.readInt();
        transactAndReadException.recycle();
        return readInt;
    }
}
