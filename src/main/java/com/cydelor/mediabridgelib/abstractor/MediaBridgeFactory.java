package com.cydelor.mediabridgelib.abstractor;

/**
 * Holds the face-detect helper class that DetectUtils reaches by reflection; null until a detector
 * registers one, and DetectUtils falls back on each call while it is unset.
 */
public class MediaBridgeFactory {
    public static Class mHelperClass;
}
