/*
 * Tool types: NONE, then five named editing tools.
 */
package com.cydelor.facetune.gles;

public enum BTType {
    NONE,
    TeethWhite,
    Smooth,
    Detail,
    Reshape,
    Tones,
}
