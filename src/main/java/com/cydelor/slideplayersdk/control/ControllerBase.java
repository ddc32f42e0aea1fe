/*
 * Abstract base holding a default status of 2 and empty trim hooks.
 */
package com.cydelor.slideplayersdk.control;

@Deprecated
abstract class ControllerBase<T> {
    protected int defaultStatus = 2;

    protected void trimCore() {
    }

    protected void trimCache() {
    }

}
