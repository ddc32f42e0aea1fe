/*
 * Adds no members; it only gives EditOption a separate color type.
 */
package com.calnonex.component.base.component.param;

public interface ColorOption extends EditOption{
}
