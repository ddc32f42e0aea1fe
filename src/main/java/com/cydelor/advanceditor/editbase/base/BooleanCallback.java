/*
 * Callback receiving a single boolean result through onResult.
 */
package com.cydelor.advanceditor.editbase.base;

public interface BooleanCallback {
    void onResult(boolean result);
}
