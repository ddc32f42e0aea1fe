package com.calnonex.component.base;

/** An editor whose bitmaps come from, and go back to, ComponentFactory's BitmapPool. */
public interface BitmapPoolOwner {
}
