/*
 * Adds no members; it only gives EditOption a distinct beauty type.
 */
package com.calnonex.component.base.component.param;

public interface BeautyOption extends EditOption{
}
