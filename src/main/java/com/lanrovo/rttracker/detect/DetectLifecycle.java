package com.lanrovo.rttracker.detect;

/**
 * Marks where face detection starts and stops (RtTrackerDetectHelper.startDetect/stopDetect).
 * No file gives these points any further work.
 */
final class DetectLifecycle {
    private DetectLifecycle() {
    }

    static void onStart() {
    }

    static void onStop() {
    }
}
