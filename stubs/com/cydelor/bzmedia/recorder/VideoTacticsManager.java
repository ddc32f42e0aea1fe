package com.cydelor.bzmedia.recorder;

import com.cydelor.bzmedia.bean.VideoSize;

/**
 * Stand-in for the BZMedia SDK's size policy: the largest size of the same shape whose shorter side
 * is at most 720, both sides multiples of 16.
 */
public final class VideoTacticsManager {
    public static VideoSize getFitVideoSize(int width, int height) {
        int shorter = Math.min(width, height);
        float scale = shorter > 720 ? 720f / shorter : 1f;
        return new VideoSize((int) (width * scale) / 16 * 16, (int) (height * scale) / 16 * 16);
    }
}
