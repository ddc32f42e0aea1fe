/*
 * Declares a binder callback that receives either a file descriptor on success or an exception
 * parcel on failure, plus an abstract stub that turns incoming transactions into those two calls.
 */
package com.google.android.gms.ads.internal.request;

import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.util.ExceptionParcel;
import com.google.android.gms.internal.ads.zzfn;
import com.google.android.gms.internal.ads.zzfo;

public interface INonagonStreamingResponseListener extends IInterface {
  void onFailure(ExceptionParcel exceptionParcel) throws RemoteException;
  
  void onSuccess(ParcelFileDescriptor parcelFileDescriptor) throws RemoteException;
  
  public static abstract class NonagonStreamingResponseListenerStub extends zzfn implements INonagonStreamingResponseListener {
    public NonagonStreamingResponseListenerStub() {
      super("com.google.android.gms.ads.internal.request.INonagonStreamingResponseListener");
    }
    
    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Code 1 breaks out of the switch to the onSuccess call below, code 2 calls onFailure, and
      // any other code returns false so the transaction is reported as not handled.
      switch (code) {
        default:
          return false;
        case 2:
          onFailure(zzfo.zza(data, ExceptionParcel.CREATOR));
          // writeNoException marks the reply as completed without error, so the caller reading the
          // reply sees no exception.
          reply.writeNoException();
          return true;
        case 1:
          break;
      } 
      onSuccess(zzfo.zza(data, ParcelFileDescriptor.CREATOR));
      reply.writeNoException();
      return true;
    }
  }
}
