package com.cydelor.beautyedit.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-key beauty style: the features of a level from 1 to 5 (-1 clears them), each at an
 * intensity that grows with the level.
 */
public class StyleInfo {
    /** Whiten, trim and thin-wing, the features a one-key level drives. */
    private static final int[] MODES = {2, 4, 12};

    public final List<FeatureInfo> mFeaturelist = new ArrayList<>();
    public final int level;
    public final boolean reload;

    public StyleInfo(int level, boolean reload) {
        this.level = level;
        this.reload = reload;
        for (int mode : MODES) {
            mFeaturelist.add(new FeatureInfo(mode, level > 0 ? level * 20 : 0));
        }
    }
}
