/*
 * Targets an animation can apply to, with no attached data. EnumSwitchMaps gives these ordinals
 * their case numbers.
 */
package com.calnonex.text.component.model;

public enum AnimatorContentType {
    ALPHABET,
    WORD,
    LINE,
    WHOLE_TEXT,
    BACKGROUND
}
