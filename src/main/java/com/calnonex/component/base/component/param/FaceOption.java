/*
 * Adds nothing to EditOption; it only marks options as face options.
 */
package com.calnonex.component.base.component.param;

public interface FaceOption extends EditOption{
}
