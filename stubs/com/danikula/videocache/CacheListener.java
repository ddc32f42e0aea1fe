/*
 * Stand-in for AndroidVideoCache's listener (the library is not served by Maven Central): how much
 * of a url's file is in the cache.
 */
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
