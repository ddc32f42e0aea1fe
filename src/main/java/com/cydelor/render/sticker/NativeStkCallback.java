package com.cydelor.render.sticker;

/**
 * How the render engine reports a sticker: its set-up with background music, which parts show,
 * and state changes.
 */
public interface NativeStkCallback {
    void onStkInit(int code, String stkDir, int bgmIndex, String bgmDir, int magicVoice);

    void onStkShow(int code, String stkDir, int[] showIndex);

    void onStkStateChanged(int code, String stkDir, int status, int[][] showIndex);
}
