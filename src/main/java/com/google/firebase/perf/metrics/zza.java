/*
 * Holds a named long counter that threads can set, read and increment together, and that can
 * travel through a Parcel. writeToParcel writes the name and then the count, and the parcel
 * constructor reads them back in that order.
 */
package com.google.firebase.perf.metrics;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A Parcelable named counter backed by an {@link AtomicLong}.
 *
 * @see Trace
 */
public class zza implements Parcelable {

    // Updated concurrently; AtomicLong keeps updates atomic and visible across threads.
    private AtomicLong zzcz;
    private final String mName;

    public static final Creator<zza> CREATOR = new zzb();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeLong(zzcz.get());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private zza(Parcel in) {
        // The read order must match writeToParcel: the name first, then the count.
        mName = in.readString();
        zzcz = new AtomicLong(in.readLong());
    }

    public zza(@NonNull String str) {
        mName = str;
        // A new counter always starts at zero.
        zzcz = new AtomicLong(0);
    }

    final void zzj(long count) {
        this.zzcz.set(count);
    }

    final long getCount() {
        return this.zzcz.get();
    }

    public final void zzi(long incrementBy) {
        // addAndGet keeps concurrent increments from being lost. A negative incrementBy lowers the
        // count.
        this.zzcz.addAndGet(incrementBy);
    }

}
