/*
 * Common part of one tracking result: whether it holds data, and the orientation and size of the
 * frame it was tracked on. Subclasses are refilled in place by their trackers.
 */
package com.cydelor.rttracker;

public class RtResult {
    public boolean valid;
    public int detectRotate;
    public int imageRotate;
    public int width;
    public int height;
}
