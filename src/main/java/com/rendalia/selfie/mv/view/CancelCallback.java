package com.rendalia.selfie.mv.view;

/** Told when the user cancels a save from its progress dialog. */
public interface CancelCallback {
    void cancel();
}
