/*
 * Binder proxy for zzd that turns each method into one transaction on the wrapped IBinder. Every
 * call starts with an interface-token Parcel. Any arguments are appended through zzfo helpers or
 * Parcel writers, and the Parcel is sent with a fixed code that must match the remote side's
 * dispatch. One-way calls go through zza and read nothing back. Getters use
 * transactAndReadException, read a single value and then recycle the reply.
 */
package com.google.android.gms.ads.internal.reward.client;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.IAdMetadataListener;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzfm;
import com.google.android.gms.internal.ads.zzfo;

public final class zzf extends zzfm implements zzd {
    zzf(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.reward.client.IRewardedVideoAd");
    }

    /**
     * Transaction 1 carries only the zzm parcelable, written through zzfo.zza.
     */
    @Override
    public final void zza(zzm parcelable) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        zzfo.zza(obtainAndWriteInterfaceToken, parcelable);
        zza(1, obtainAndWriteInterfaceToken);
    }

    /**
     * Sends only the interface token, so the remote side needs no arguments to act on code 2.
     */
    @Override
    public final void show() throws RemoteException {
        zza(2, obtainAndWriteInterfaceToken());
    }

    @Override
    public final void setRewardedVideoAdListener(IRewardedVideoAdListener iRewardedVideoAdListener) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        zzfo.zza(obtainAndWriteInterfaceToken, iRewardedVideoAdListener);
        zza(3, obtainAndWriteInterfaceToken);
    }

    /**
     * Code 5 returns its answer in the reply, and zzfo.zza decodes a boolean from it before the
     * reply is recycled.
     */
    @Override
    public final boolean isLoaded() throws RemoteException {
        Parcel transactAndReadException = transactAndReadException(5, obtainAndWriteInterfaceToken());
        boolean loaded = zzfo.zza(transactAndReadException);
        transactAndReadException.recycle();
        return loaded;
    }

    /**
     * pause, resume and destroy each send a bare token with codes 6, 7 and 8, and carry no state
     * on this side.
     */
    @Override
    public final void pause() throws RemoteException {
        zza(6, obtainAndWriteInterfaceToken());
    }

    @Override
    public final void resume() throws RemoteException {
        zza(7, obtainAndWriteInterfaceToken());
    }

    @Override
    public final void destroy() throws RemoteException {
        zza(8, obtainAndWriteInterfaceToken());
    }

    /**
     * zzi, zzj, zzk and zzh all send one IObjectWrapper and differ only in their codes: 9, 10, 11
     * and 18. Swapping a code sends the wrapper to a different remote method without any error
     * here.
     */
    @Override
    public final void zzi(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        zzfo.zza(obtainAndWriteInterfaceToken, iObjectWrapper);
        zza(9, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void zzj(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        zzfo.zza(obtainAndWriteInterfaceToken, iObjectWrapper);
        zza(10, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void zzk(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        zzfo.zza(obtainAndWriteInterfaceToken, iObjectWrapper);
        zza(11, obtainAndWriteInterfaceToken);
    }

    @Override
    public final String getMediationAdapterClassName() throws RemoteException {
        // Code 12 reads a single string from the reply, so the value the caller gets is whatever
        // the remote side wrote, which may be null.
        Parcel transactAndReadException = transactAndReadException(12, obtainAndWriteInterfaceToken());
        String readString = transactAndReadException.readString();
        transactAndReadException.recycle();
        return readString;
    }

    /**
     * setUserId, setAppPackageName and setCustomData each write one string and use codes 13, 17
     * and 19.
     */
    @Override
    public final void setUserId(String str) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        obtainAndWriteInterfaceToken.writeString(str);
        zza(13, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void setAdMetadataListener(IAdMetadataListener iAdMetadataListener) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        zzfo.zza(obtainAndWriteInterfaceToken, iAdMetadataListener);
        zza(14, obtainAndWriteInterfaceToken);
    }

    /**
     * The reply to code 15 is decoded by zzfo.zza using Bundle.CREATOR to rebuild the Bundle. The
     * reply is recycled only after that.
     */
    @Override
    public final Bundle getAdMetadata() throws RemoteException {
        Parcel transactAndReadException = transactAndReadException(15, obtainAndWriteInterfaceToken());
        Bundle bundle = zzfo.zza(transactAndReadException, Bundle.CREATOR);
        transactAndReadException.recycle();
        return bundle;
    }

    @Override
    public final void zza(zzb rewardedAdSkuListener) throws RemoteException {
        // The SKU listener goes out as code 16, which sets it apart from the zzm overload on code
        // 1.
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        zzfo.zza(obtainAndWriteInterfaceToken, rewardedAdSkuListener);
        zza(16, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void setAppPackageName(String str) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        obtainAndWriteInterfaceToken.writeString(str);
        zza(17, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void zzh(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        zzfo.zza(obtainAndWriteInterfaceToken, iObjectWrapper);
        zza(18, obtainAndWriteInterfaceToken);
    }

    @Override
    public final void setCustomData(String str) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        obtainAndWriteInterfaceToken.writeString(str);
        zza(19, obtainAndWriteInterfaceToken);
    }

    /**
     * The flag is written through zzfo.writeBoolean and sent as code 34, the highest code this
     * proxy uses.
     */
    @Override
    public final void setImmersiveMode(boolean z) throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainAndWriteInterfaceToken();
        zzfo.writeBoolean(obtainAndWriteInterfaceToken, z);
        zza(34, obtainAndWriteInterfaceToken);
    }
}
