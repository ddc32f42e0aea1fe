/*
 * Rebuilds a Trace from a Parcel with true as the second constructor argument, and makes empty
 * Trace arrays of the requested size.
 */
package com.google.firebase.perf.metrics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for {@link Trace} that passes {@code true} to the
 * parcel constructor of the trace.
 */
final class zzd implements Parcelable.Creator<Trace> {
    @Override
    public final Trace createFromParcel(Parcel source) {
        return new Trace(source, true);
    }

    @Override
    public final Trace[] newArray(int size) {
        return new Trace[size];
    }
}
