/*
 * Plain enum of event kinds with no attached data. NONE is declared first, so its ordinal is 0.
 */
package com.calnonex.text.component.model;

public enum EventType {
    NONE,
    DELETE,
    MOVE,
    ROTATE,
    SCALE,
    EDIT
}
