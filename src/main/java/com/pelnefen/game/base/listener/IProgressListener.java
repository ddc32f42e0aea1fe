/*
 * Receives three-value progress updates, as ProgressRequestBody sends them, and an abort call.
 */
package com.pelnefen.game.base.listener;

import androidx.annotation.Keep;

@Keep
public interface IProgressListener {
    void onProgressUpdate(long progress, long fileSize, long totalSize);

    void abort();
}
