/*
 * Categories attached to show failures: no fill, internal or unspecified.
 */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public enum ErrorType {
    NO_FILL, INTERNAL, UNSPECIFIED
}
