/*
 * Decides whether an ad may be loaded and shown now (InterstitialAd2's gate, and what a main-page
 * ad callback answers).
 */
package com.melnetor.ads;

public interface AdGate {
    boolean isAvailable();
}
