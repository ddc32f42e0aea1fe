/*
 * Implements every StickWidgetListener callback as a no-op, so a subclass overrides only the
 * events it needs.
 */
package com.cydelor.advanceditor.photoedit.font;

import com.cydelor.advanceditor.photoedit.widget.stickenhance.StickWidget;
import com.cydelor.advanceditor.photoedit.widget.stickenhance.StickWidgetManager;

public class EmptyStickListener implements StickWidgetManager.StickWidgetListener {
    public void onAllWidgetsDeleted() {}

    public void onWidgetAdded(int amount) {}

    public void onWidgetSelected(StickWidget newWidget) {}

    public void onWidgetDeleted(int amount) {}

    public void onWidgetTouched(int amount) {}
}
