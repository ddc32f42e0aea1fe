/*
 * Hair tracking result: a width x height byte mask (the array may be larger, see HairTracker) and
 * the hair rect filled by the native tracker.
 */
package com.cydelor.rttracker;

public final class RtResultHair extends RtResult {
    public byte[] mask;
    public final float[] hairRect = new float[4];
    public boolean isMirror;
}
