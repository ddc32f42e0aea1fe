/*
 * Abstract base for GMS clients whose remote interface is T. It forwards the context, looper,
 * flags and both callbacks to BaseGmsClient, passing null as the final argument.
 */
package com.google.android.gms.ads.internal;

import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.internal.BaseGmsClient;

public abstract class zza<T extends IInterface> extends BaseGmsClient<T> {
  protected zza(Context context, Looper looper, int flags, BaseGmsClient.BaseConnectionCallbacks callbacks, BaseGmsClient.BaseOnConnectionFailedListener listener, String description) {
    super(context, looper, flags, callbacks, listener, null);
  }
}
