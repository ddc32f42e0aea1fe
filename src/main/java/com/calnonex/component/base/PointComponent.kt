package com.calnonex.component.base

/**
 * Common supertype of the point and progress callbacks that editing components call back.
 */
interface PointComponent
