/*
 * Abstract callbacks that report background music, sticker init, state and uninit, and voice
 * events, each keyed by an id with an integer state.
 */
package com.cydelor.render.sticker;

abstract class INativeStkLifeCycle {
    protected abstract void onBgmState(int id, String assetPath, String cachePath, int state);

    protected abstract void onStkInit(int id, String cachePath, int state);

    protected abstract void onStkState(int id, String cachePath, int state);

    protected abstract void onStkUnInit(int id, String cachePath, int state);

    protected abstract void onVoiceState(int id, String assetPath, int state, int ownerId);
}
