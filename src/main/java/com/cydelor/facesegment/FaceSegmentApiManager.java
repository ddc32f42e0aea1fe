package com.cydelor.facesegment;

/** Holds the address of the segmentation server that the cut-out and its callers share. */
public class FaceSegmentApiManager {
    private static final FaceSegmentApiManager INSTANCE = new FaceSegmentApiManager();

    private String segmentHost;

    public static FaceSegmentApiManager getInstance() {
        return INSTANCE;
    }

    public String getSegmentHost() {
        return segmentHost;
    }

    public void setSegmentHost(String segmentHost) {
        this.segmentHost = segmentHost;
    }
}
