/*
 * Collects frame timestamps during a scan. addPtsDts buffers each frame's pts, and also the pts of
 * key frames in a second list. notifyFinish turns both lists into sorted arrays, empties the
 * buffers and marks the info valid. VideoPtsManager searches these arrays and depends on their
 * ascending order.
 */
package com.cydelor.codecsdk.base.strategy;

import com.cydelor.common.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class VideoPtsInfo implements Serializable {
    private static final String TAG = "VideoPtsInfo";

    /**
     * Both arrays start empty rather than null, so readers can query them before notifyFinish.
     */
    private long[] keyPts = new long[0];
    private long[] pts = new long[0];
    private long[] dts;
    private final Map<Long, Long> pts2Dts = new HashMap<>();

    private final ArrayList<Long> tmpPtsList = new ArrayList<>(1);
    private final ArrayList<Long> tmpKeyPtsList = new ArrayList<>(1);
    private boolean isValid = false;

    /**
     * The internal array is returned, so a caller writing into it changes this object's data.
     */
    public final long[] getKeyPts() {
        return keyPts;
    }

    public final long[] getPts() {
        return pts;
    }

    public final boolean isValid() {
        return isValid;
    }

    private void addPtsDts(float pts, float dts, boolean isKey) {
        // The float cast drops the fraction, so 33.9 becomes 33.
        long ptsInside = (long) pts;
        tmpPtsList.add(ptsInside);
        if (isKey) {
            tmpKeyPtsList.add(ptsInside);
        }
        // The dts value is only logged here.
        Logger.d(TAG, "pts: " + pts + ", dts: " + dts + ", isKey: " + isKey);
    }

    private void notifyFinish() {
        int keyCount = tmpKeyPtsList.size();
        keyPts = new long[keyCount];
        for (int i = 0; i < keyCount; i++) {
            keyPts[i] = tmpKeyPtsList.get(i);
        }
        int ptsCount = tmpPtsList.size();
        pts = new long[ptsCount];
        for (int i = 0; i < ptsCount; i++) {
            pts[i] = tmpPtsList.get(i);
        }
        // VideoPtsManager.findSection scans these arrays assuming ascending order.
        Arrays.sort(pts);
        Arrays.sort(keyPts);
        tmpKeyPtsList.clear();
        tmpPtsList.clear();
        Logger.d(TAG, "keyPts count: " + keyPts.length + ", pts count: " + pts.length);

        // A second notifyFinish with no new frames produces empty arrays but still sets valid.
        isValid = true;
    }

    @Override
    public String toString() {
        return "VideoPtsInfo{" +
                "\nkeyPts=" + Arrays.toString(keyPts) +
                ", \npts=" + Arrays.toString(pts) +
                '}';
    }
}
