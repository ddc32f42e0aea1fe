/* Stand-in for InMobi's preload step of an ad: preload fetches the ad (and its bid), load then
 * makes the fetched ad ready. */
package com.inmobi.ads;

public interface PreloadManager {
    void preload();

    void load();
}
