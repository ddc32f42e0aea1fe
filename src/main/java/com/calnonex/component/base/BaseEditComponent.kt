package com.calnonex.component.base

/**
 * Common supertype of the editing components that ComponentFactory holds.
 */
interface BaseEditComponent
