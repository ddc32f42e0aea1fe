/*
 * Plain enum of animation stages with no attached values, where declaration order sets the
 * ordinals.
 */
package com.calnonex.text.component.model;

public enum AnimatorStageType {
    ENTER,
    CONTINUOUS,
    OUT,
    EDIT,
    NONE
}
