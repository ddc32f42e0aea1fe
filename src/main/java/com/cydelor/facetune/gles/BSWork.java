/*
 * Two work modes, painting or erasing, as enum constants.
 */
package com.cydelor.facetune.gles;

public enum BSWork {
    Paint,
    Erase,
}
