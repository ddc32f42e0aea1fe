package com.cydelor.advanceditor.photoedit.particle;

/** Receives the frame ParticlePreview reads back from its surface, at the source picture's size. */
public interface ParticleSnapshotCallback<T> {
    void onSnapshot(T snapshot);
}
