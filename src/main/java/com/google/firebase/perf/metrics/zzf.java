/*
 * Converts a Trace into a zzai message. It copies the name and the zzad values, turns each counter
 * into a zzaj key/count pair and each attribute into a zzak key/value pair, and converts each
 * subtrace by recursing through a new zzf. Each array is left unset when its source collection is
 * empty.
 */
package com.google.firebase.perf.metrics;

import android.support.annotation.NonNull;

import com.google.android.gms.internal.firebase_perf.zzai;
import com.google.android.gms.internal.firebase_perf.zzaj;
import com.google.android.gms.internal.firebase_perf.zzak;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A wrapper around {@link Trace} to provide a convenient way to encode them to
 * proto.
 *
 */
final class zzf {

    private final Trace zzdk;

    zzf(@NonNull Trace trace) {
        this.zzdk = trace;
    }

    final zzai zzag() {
        zzai traceMetric = new zzai();
        traceMetric.name = this.zzdk.getName();
        traceMetric.zzfj = zzdk.zzad().zzaj();
        traceMetric.zzfu = this.zzdk.zzad().zza(this.zzdk.zzae());
        Map<String, zza> counters = this.zzdk.zzac();
        if (!counters.isEmpty()) {
            // The array is sized from the map and filled in key-set iteration order. getCount
            // reads the count at this moment, so increments made afterwards are not in the
            // message.
            traceMetric.zzfv = new zzaj[counters.size()];
            int i = 0;
            for (String str : counters.keySet()) {
                zza counter = counters.get(str);
                zzaj counterMetric = new zzaj();
                counterMetric.key = str;
                counterMetric.zzfz = counter.getCount();
                traceMetric.zzfv[i] = counterMetric;
                i++;
            }
        }
        List<Trace> subtraces = this.zzdk.zzaf();
        if (!subtraces.isEmpty()) {
            traceMetric.zzfw = new zzai[subtraces.size()];
            int i = 0;
            Iterator<Trace> it = subtraces.iterator();
            while (it.hasNext()) {
                // The recursion goes depth first, so each subtrace's own subtraces end up nested
                // inside its zzfw.
                traceMetric.zzfw[i] = new zzf(it.next()).zzag();
                i++;
            }
        }
        Map<String, String> attributes = this.zzdk.getAttributes();
        if (!attributes.isEmpty()) {
            traceMetric.zzfx = new zzak[attributes.size()];
            int i = 0;
            // For attributes a=1 and b=2, zzfx gets two zzak entries in the map's iteration order.
            for (String str2 : attributes.keySet()) {
                String str3 = attributes.get(str2);
                zzak attribute = new zzak();
                attribute.key = str2;
                attribute.value = str3;
                traceMetric.zzfx[i] = attribute;
                i++;
            }
        }
        return traceMetric;
    }
}
