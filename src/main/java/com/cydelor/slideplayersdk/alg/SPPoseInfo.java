package com.cydelor.slideplayersdk.alg;

import java.io.Serializable;

/**
 * Body key points found in an image: how many bodies, a score and x,y coordinates per point.
 */
public class SPPoseInfo implements Serializable {
    public long timestamp;
    public int count;
    public float[] scores;
    public float[] coord;
}
