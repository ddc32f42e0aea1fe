package com.cydelor.beautyedit.bean;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * One beauty feature: the engine mode, its intensity and, for deblemish, the picked areas.
 */
public class FeatureInfo {
    public int mode;
    public int intensity;
    private final List<Point> areas = new ArrayList<>();

    public FeatureInfo(int mode) {
        this.mode = mode;
    }

    public FeatureInfo(int mode, int intensity) {
        this.mode = mode;
        this.intensity = intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int GetIntensity() {
        return intensity;
    }

    /** Adds a deblemish area; a point that is already in the list is refused. */
    public boolean setArea(int x, int y) {
        Point p = new Point(x, y);
        if (areas.contains(p)) {
            return false;
        }
        areas.add(p);
        return true;
    }

    public int GetDeblemishNum() {
        return areas.size();
    }

    public void RemoveLastblemishArea() {
        if (!areas.isEmpty()) {
            areas.remove(areas.size() - 1);
        }
    }
}
