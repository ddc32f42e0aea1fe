/*
 * Declares no members of its own, so it carries exactly what LayerProperties declares.
 */
package com.calnonex.component.base.component.effect.layer;

public interface OverlayListener extends LayerProperties {

}
