package com.minovik.sdk.ad;

/**
 * Common type of every ad format's listener, so one placement holder can keep any of them.
 */
public interface AbstractAdListener {
}
