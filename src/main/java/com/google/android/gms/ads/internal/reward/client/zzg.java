/*
 * Declares a remote factory that takes an object wrapper, an adapter creator and an int, and
 * returns a raw IBinder.
 */
package com.google.android.gms.ads.internal.reward.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.mediation.client.IAdapterCreator;
import com.google.android.gms.dynamic.IObjectWrapper;

public interface zzg extends IInterface {
    IBinder zza(IObjectWrapper iObjectWrapper, IAdapterCreator iAdapterCreator, int i) throws RemoteException;
}
