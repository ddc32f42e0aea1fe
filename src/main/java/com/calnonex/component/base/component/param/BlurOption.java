/*
 * Declares nothing beyond EditOption; it is a blur-typed option.
 */
package com.calnonex.component.base.component.param;

public interface BlurOption extends EditOption{
}
