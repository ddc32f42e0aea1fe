/*
 * Wraps a Context so that audio-service lookups are answered by the application context instead of
 * the wrapped one, while every other system service passes through unchanged.
 */
package com.elvivia.tva.utils;

import android.content.Context;
import android.content.ContextWrapper;

public class AudioServiceActivityLeak extends ContextWrapper {
    AudioServiceActivityLeak(Context base) {
        super(base);
    }

    public static ContextWrapper preventLeakOf(Context base) {
        return new AudioServiceActivityLeak(base);
    }

    @Override
    public Object getSystemService(String name) {
        // Only an exact match on the audio service name is rerouted.
        if (Context.AUDIO_SERVICE.equals(name))
            return getApplicationContext().getSystemService(name);

        return super.getSystemService(name);
    }

}
