/*
 * Declares no members of its own; it is a frame-typed EditOption.
 */
package com.calnonex.component.base.component.param;

public interface FrameOption extends EditOption{
}
