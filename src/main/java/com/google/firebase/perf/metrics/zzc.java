/*
 * Rebuilds a Trace from a Parcel and passes false as the constructor's second argument, so
 * choosing this creator over zzd sets that flag.
 */
package com.google.firebase.perf.metrics;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Parcelable creator for {@link Trace} that passes {@code false} to the
 * parcel constructor of the trace.
 */
final class zzc implements Parcelable.Creator<Trace> {
    @Override
    public final Trace createFromParcel(@NonNull Parcel source) {
        return new Trace(source, false);
    }

    @Override
    public final Trace[] newArray(int size) {
        // Returns an array of nulls of the given size.
        return new Trace[size];
    }
}
