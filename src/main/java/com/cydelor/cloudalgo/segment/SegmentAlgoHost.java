/*
 * Holds the segmentation service host for the whole process, in a single instance created lazily
 * by a nested holder class. SegmentAlgo reads it for every request, so setHost with a non-empty
 * value must come first, or getHost throws IllegalArgumentException.
 */
package com.cydelor.cloudalgo.segment;

public class SegmentAlgoHost {
    private SegmentAlgoHost() {
    }

    public static SegmentAlgoHost getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final SegmentAlgoHost instance = new SegmentAlgoHost();
    }

    private String host = "";

    public void setHost(String host){
        this.host = host;
    }

    public String getHost(){
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("Cloud Segment Algo Host is illegal");
        }

        return host;
    }
}
