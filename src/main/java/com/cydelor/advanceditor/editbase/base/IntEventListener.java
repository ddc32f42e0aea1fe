/*
 * Listener told an int position on start and pause, and progress values.
 */
package com.cydelor.advanceditor.editbase.base;

public interface IntEventListener {

    void onStart(int startPosition);

    void onPause(int pausePosition);

    void onProgress(int progressValue);

}
