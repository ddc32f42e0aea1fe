/*
 * Adds no members; it only gives EditOption a distinct sticker type.
 */
package com.calnonex.component.base.component.param;

public interface StickerOption extends EditOption{
}
