/*
 * Adds no members; it only gives EditOption a distinct shadow type.
 */
package com.calnonex.component.base.component.param;

public interface ShadowOption extends EditOption{
}
