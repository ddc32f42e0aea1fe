package com.melnetor.selfie.base.presenter;

/**
 * A camera menu's presenter: attached to its menu view once, then told the screen's pause, resume
 * and stop, and asked to forget its selection.
 */
public abstract class BaseMenuPresenter {
    public abstract void attachMenu();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStop();

    public abstract void resetSelection();
}
