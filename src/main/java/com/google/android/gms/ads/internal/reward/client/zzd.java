/*
 * Declares the remote rewarded video ad contract. It covers a call that takes a zzm parcelable,
 * show, pause, resume and destroy, and queries for the loaded state, ad metadata and the mediation
 * adapter class name. It also sets listeners, the user id, the app package name, custom data and
 * immersive mode, and passes object wrappers through zzh to zzk. zzf implements it as a Binder
 * proxy, so every method can throw RemoteException when the remote call fails.
 */
package com.google.android.gms.ads.internal.reward.client;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.IAdMetadataListener;
import com.google.android.gms.dynamic.IObjectWrapper;

public interface zzd extends IInterface {
    void destroy() throws RemoteException;

    Bundle getAdMetadata() throws RemoteException;

    String getMediationAdapterClassName() throws RemoteException;

    void zzh(IObjectWrapper iObjectWrapper) throws RemoteException;

    boolean isLoaded() throws RemoteException;

    /**
     * zza is overloaded: this one takes a zzm parcelable, and the other takes a zzb listener.
     */
    void zza(zzm parcelable) throws RemoteException;

    void zzk(IObjectWrapper iObjectWrapper) throws RemoteException;

    void zzi(IObjectWrapper iObjectWrapper) throws RemoteException;

    void zzj(IObjectWrapper iObjectWrapper) throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void setAdMetadataListener(IAdMetadataListener iAdMetadataListener) throws RemoteException;

    void setAppPackageName(String str) throws RemoteException;

    void setCustomData(String str) throws RemoteException;

    void setImmersiveMode(boolean z) throws RemoteException;

    void setRewardedVideoAdListener(IRewardedVideoAdListener iRewardedVideoAdListener) throws RemoteException;

    void zza(zzb rewardedAdSkuListener) throws RemoteException;

    void setUserId(String str) throws RemoteException;

    void show() throws RemoteException;
}
