/*
 * Decides, for a requested presentation time, whether the decoder should stay idle, seek or wait.
 * It compares that time with the buffered pts range and the candidate key frame section. seekTo
 * records the target and asks VideoPtsManager for the surrounding key frame section, and
 * setBufferedPts supplies the buffered range. decide then combines both using preRoll and postRoll
 * tolerances chosen by mode. seekTime and bufferedPts are volatile, so they may be written on a
 * different thread from the one calling decide.
 */
package com.cydelor.codecsdk.base.strategy;

import com.cydelor.common.utils.Logger;

@SuppressWarnings("unused")
public final class DecodeStrategy {

    /**
     * Each constant's value is its index into STATE_NAMES, which describe relies on.
     */
    public static class State {
        public static int NONE = 0;
        public static int IDLE = 1;
        public static int SEEK = 2;
        public static int WAIT = 3;
        private static final String[] STATE_NAMES = {"None", "Idle", "Seek", "Wait"};

        /**
         * Negative or too large values yield "UnKnown".
         */
        private static String describe(int state) {
            String ret = "UnKnown";
            if (state >= 0 && state < STATE_NAMES.length) {
                ret = STATE_NAMES[state];
            }
            return ret;
        }
    }

    /**
     * The constructor applies mode 1, so the 30 and 100 initial tolerances are replaced by 40 and
     * 40 before any use.
     */
    private int mode = 1;
    private volatile long seekTime = -1000L;
    private final VideoPtsManager ptsManager;
    //此时候选的关键帧对
    private final PtsSection keyPtsSection = new PtsSection();
    private volatile PtsSection bufferedPts = new PtsSection(0, 0);

    // 有3种播放模式，可以通过设置播放模式来切换策略对应的缓冲阈值
    private int preRoll = 30;
    private int postRoll = 100;

    private DecodeStrategy(VideoPtsManager ptsManager) {
        this.ptsManager = ptsManager;
        updateWindows();
    }

    public void seekTo(long time) {
        this.seekTime = time;
        PtsSection ptsSection = ptsManager.findKeyPtsSection(time);
        // Values are copied into the existing keyPtsSection object rather than replacing the
        // field.
        keyPtsSection.copyFrom(ptsSection);
    }

    public void setBufferedPts(PtsSection buffered) {
        this.bufferedPts = buffered;
    }

    /**
     * Falls back to seekTime while no key frame start is known; before any seekTo this returns
     * -1000.
     */
    public long getCurrentPts() {
        long currentPts = keyPtsSection.start;
        if (currentPts < 0) {
            currentPts = seekTime;
        }
        return currentPts;
    }

    /**
     * Example with buffered [1000, 2000] in mode 1 (40/40): 900 is below 960 so SEEK; 1500 gives
     * IDLE; 2050 is past 2040, giving SEEK if pts are ready and the key frame start is 3000,
     * otherwise WAIT.
     */
    public int decide(long desirePts) {
        if (!bufferedPts.isValid()) {
            //如果当前的buffered pts是非法的，那么直接返回等待
            Logger.e("DecodeStrategy", "buffered pts is inValid: " + bufferedPts.toString());
            return State.WAIT;
        }
        // Pts info must be complete and a key frame section must have been found by seekTo before
        // a forward SEEK is allowed.
        boolean isPtsReady = ptsManager.isPtsReady() && keyPtsSection.isValid();
        long bufferStart = bufferedPts.start;
        long bufferEnd = bufferedPts.end;
        int state = State.NONE;
        if (desirePts < bufferStart - preRoll) {
            //如果超过回退阈值，则seek
            state = State.SEEK;
        } else {
            if (desirePts <= bufferEnd + postRoll) {
                //如果在buffered pts合理范围内，则保持空闲
                state = State.IDLE;
            } else {
                //如果pts信息没有准备好，则需要等待获取pts信息
                if (!isPtsReady) {
                    state = State.WAIT;
                } else {
                    // A forward seek is chosen only when the candidate key frame starts after
                    // everything already buffered; otherwise the result is WAIT.
                    if (bufferEnd < keyPtsSection.start) {
                        //如果当前buffered pts落后于候选关键帧，则seek
                        state = State.SEEK;
                    } else {
                        state = State.WAIT;
                    }
                }
            }
        }
        Logger.d("DecodeStrategy", "-----------------------------------------");
        Logger.d("DecodeStrategy", "---- buffered pts: " + bufferedPts.toString());
        Logger.d("DecodeStrategy", "---- target time: " + desirePts);
        Logger.d("DecodeStrategy", "---- keyPts: " + keyPtsSection.toString());
        Logger.d("DecodeStrategy", "---- strategy: " + State.describe(state));
        Logger.d("DecodeStrategy", "-----------------------------------------");
        return state;
    }

    /**
     * Any mode other than 1, 2 or 3 leaves the current tolerances unchanged.
     */
    private void updateWindows() {
        // 按模式设置前后缓冲阈值
        if (mode == 1) {
            preRoll = postRoll = 40;
        } else if (mode == 3) {
            preRoll = 5;
            postRoll = 1;
        } else if (mode == 2) {
            preRoll = 15;
            postRoll = 5;
        }
    }

    /**
     * Tolerances are recomputed right away, so the next decide call uses them.
     */
    public void setMode(int mode) {
        this.mode = mode;
        updateWindows();
    }

    public int getMode() {
        return mode;
    }

    public long getSeekTime() {
        return seekTime;
    }

    public int getPostRoll() {
        return postRoll;
    }

    public static DecodeStrategy create(VideoPtsManager ptsManager) {
        return new DecodeStrategy(ptsManager);
    }

}
