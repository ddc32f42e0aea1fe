/*
 * Callback for a filter chosen by path and category, and for its level.
 */
package com.melnetor.selfie.camera.listener;

public interface FilterListener {
    void onFilterSelected(String filterPath, int category, boolean needTip);
    void onFilterLevel(int level);
}
