/*
 * Holds a list of VideoLayer frames with an index and timestamp; update sets both values, and
 * reset empties the list and marks both as -1.
 */
package com.cydelor.slideplayersdk.export;

import java.util.ArrayList;
import java.util.List;

class ExportBuffer {
    private int index;
    private long timestamp;
    private final List<VideoLayer> frames;

    ExportBuffer() {
        frames = new ArrayList<>(0);
    }

    void update(int index, long timestamp) {
        this.index = index;
        this.timestamp = timestamp;
    }

    List<VideoLayer> getFrames() {
        return frames;
    }

    void reset() {
        frames.clear();

        index = -1;
        timestamp = -1;
    }
}
