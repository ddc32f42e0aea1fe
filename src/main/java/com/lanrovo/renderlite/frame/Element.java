package com.lanrovo.renderlite.frame;

/**
 * An input frame for the engine; getType tells a texture (2) from a pixel buffer (3).
 */
public abstract class Element {
    public abstract int getType();
}
