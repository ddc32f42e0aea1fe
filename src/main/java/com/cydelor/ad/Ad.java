/*
 * Contract every ad object implements: start loading, and release its resources.
 */
package com.cydelor.ad;

public interface Ad {
    /**
     * Load ad.
     */
    void loadAd();

    void destroy();
}
