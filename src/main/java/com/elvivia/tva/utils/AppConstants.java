/*
 * Holds shared constants: string labels for layouts, screens and video modes, one float item
 * height, and two integer cache-time values.
 */
package com.elvivia.tva.utils;

public interface AppConstants {
    String GRID_LAYOUT = "Video Discover Wall";
    String CAROUSAL_LAYOUT = "Video Carousal";
    String CONTENT_FEED_SCREEN = "Content Feed";

    String VIDEO_IN_FEED = "Video In Feed";
    String VIDEO_FULL_SCREEN = "Video Full Screen";

    float DISCOVER_ITEM_HEIGHT_LARGE = 300;

    int CACHED_TIME = 30;
    int CLEAR_VIDEO_CACHE_TIME = 2;
}
