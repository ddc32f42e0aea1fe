/*
 * Answers time queries against a VideoPtsInfo. snapToNearestPts moves a time to the closest
 * recorded frame pts, and findKeyPtsSection returns the key frame pair around a time. Both use
 * findSection over a sorted array. clampPts raises results below the start of a valid limit
 * section up to that start. Until setPtsInfo supplies a finished VideoPtsInfo, the arrays are
 * empty and isPtsReady returns false.
 */
package com.cydelor.codecsdk.base.strategy;

import com.cydelor.common.utils.Logger;

@SuppressWarnings("unused")
public final class VideoPtsManager {

    private VideoPtsInfo ptsInfo = new VideoPtsInfo();

    /**
     * The default section is invalid, so clampPts has no effect until a limit is set; only its
     * start is used.
     */
    private volatile PtsSection limitPtsSection = new PtsSection();

    /**
     * Stays 0 until set, which would then become the end of a section past the last key frame.
     */
    private long videoEndTime;

    public void setLimitPtsSection(PtsSection limitPtsSection) {
        this.limitPtsSection = limitPtsSection;
    }

    public void setVideoEndTime(long videoEndTime) {
        this.videoEndTime = videoEndTime;
    }

    public void setPtsInfo(VideoPtsInfo ptsInfo) {
        this.ptsInfo = ptsInfo;
    }

    public VideoPtsInfo getPtsInfo() {
        return ptsInfo;
    }

    public boolean isPtsReady() {
        return ptsInfo.isValid();
    }

    public boolean isPtsValid() {
        return ptsInfo.isValid();
    }

    /**
     * 查找最近可用的pts
     *
     * @param desiredPts 输入的time
     */
    public long snapToNearestPts(long desiredPts) {
        long[] ptsSet = ptsInfo.getPts();
        long bestPts = desiredPts;
        // With zero or one frame pts no search is done and the time is only clamped. An invalid
        // found section, such as one with negative pts, returns desiredPts unclamped.
        if (ptsSet != null && ptsSet.length > 1) {
            PtsSection section = findSection(ptsSet, desiredPts);
            if (section.isValid()) {
                long left = section.start;
                long right = section.end;
                long leftDiff = desiredPts - left;
                long rightDiff = right - desiredPts;
                // Example with pts [0, 33, 66]: for 50 the distances are 17 and 16, giving 66; for
                // 49 they are 16 and 17, giving 33. Ties go left.
                if (rightDiff < leftDiff) {
                    //如果右侧比较近，则跳转到右侧
                    bestPts = right;
                } else {
                    //否则跳转到左侧，或者左侧就相同
                    bestPts = left;
                }
                bestPts = clampPts(bestPts);
                Logger.d("VideoPtsManager", "find nearest pts: " + bestPts + ", ori: " + desiredPts);

            }
        } else {
            Logger.d("VideoPtsManager", "mLimitPtsSection: " + limitPtsSection.toString());
            bestPts = clampPts(desiredPts);
        }
        return bestPts;
    }

    /**
     * 根据输入的pts查找关键帧区间
     */
    public PtsSection findKeyPtsSection(long pts) {
        long[] keyPtsSet = ptsInfo.getKeyPts();
        PtsSection ptsSection = findSection(keyPtsSet, pts);
        if (ptsSection.isValid()) {
            long maxKeyPts = keyPtsSet[keyPtsSet.length - 1];
            // Example with keys [0, 1000, 2000]: a time of 2500 yields [2000, 2000], whose end
            // becomes videoEndTime. With one key frame, every time takes this path.
            if (ptsSection.start == ptsSection.end && ptsSection.start == maxKeyPts) {
                //超过了最后一个关键帧的情况，区间终点取视频结束时间
                ptsSection.end = videoEndTime;
            }
        }
        Logger.d("VideoPtsManager", "find keyPtsSection: " + ptsSection.toString());
        return ptsSection;
    }

    /**
     * 查找靠近目标时间的区间
     *
     * @param list 从小到大排列的数组
     */
    private PtsSection findSection(long[] list, long time) {
        // An empty or null array returns the invalid [-1, -1].
        PtsSection section = new PtsSection();
        if (list == null || list.length <= 0) {
            return section;
        }
        int len = list.length;
        //超出左边界的情况
        if (time < list[0]) {
            section.start = list[0];
            section.end = section.start;
            return section;
        }
        //超出右边界的情况
        if (time >= list[len - 1]) {
            section.start = list[len - 1];
            section.end = section.start;
            return section;
        }
        //找到第一个不小于它的元素
        int pos = -1;
        // Linear scan for the first entry not smaller than time; the boundary checks above
        // guarantee a match. For [0, 10, 20], a time of 10 gives [0, 10] and a time of 0 gives [0,
        // 10].
        for (int i = 0; i < len; i++) {
            if (time <= list[i]) {
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            //没有找到区间，返回无效区间
        } else if (pos == 0) {
            //处于左边界
            section.start = list[0];
            section.end = list[Math.min(1, len - 1)];
        } else {
            section.start = list[pos - 1];
            section.end = list[pos];
        }
        return section;
    }

    private long clampPts(long pts) {
        // Only the lower bound is enforced: with limit [100, 500], 50 becomes 100 and 600 stays
        // 600.
        return limitPtsSection.isValid() && pts < limitPtsSection.start
                ? limitPtsSection.start : pts;
    }

}
