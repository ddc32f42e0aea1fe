/*
 * Maps zzp values to small case numbers: the entry at zzbo minus one holds 1, the entry at zzbp
 * minus one holds 2, and every other entry stays 0.
 */
package com.google.firebase.perf.metrics;

import com.google.android.gms.internal.firebase_perf.zzp;

/**
 * Switch map for the values of {@link zzp}.
 */
final class zze {
    static final int[] zzbn;

    static {
        zzbn = new int[zzp.values$50KLMJ33DTMIUPRFDTJMOP9FCPKN4PB2C5PMABRGCLP6CBR9DPQ6ASJEC5M2UK35E9J4QPBKE9KM6LJ1DHKM8OBKDTP28JB5EHP6IOQKF5O6AEO_0().length];
        // If a NoSuchFieldError is raised, it is ignored, so the table still loads and that entry
        // stays 0.
        try {
            zzbn[zzp.zzbo - 1] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            zzbn[zzp.zzbp - 1] = 2;
        } catch (NoSuchFieldError ignored2) {
        }
    }
}
