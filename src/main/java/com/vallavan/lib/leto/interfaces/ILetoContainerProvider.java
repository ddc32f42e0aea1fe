/*
 * Exposes one LetoContainer through a getter; @Keep keeps it through code shrinking.
 */
package com.vallavan.lib.leto.interfaces;

import androidx.annotation.Keep;

@Keep
public interface ILetoContainerProvider {
    LetoContainer getLetoContainer();
}
