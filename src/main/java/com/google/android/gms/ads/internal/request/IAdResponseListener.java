/*
 * Declares a binder interface through which one ad response parcel is delivered to a listener.
 */
package com.google.android.gms.ads.internal.request;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAdResponseListener extends IInterface {
  void onAdResponse(AdResponseParcel adResponseParcel) throws RemoteException;
}
