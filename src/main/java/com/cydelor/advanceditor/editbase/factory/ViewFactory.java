/*
 * Contract that EditViewFactory expects from each factory it loads by class name to build an
 * editor view.
 */
package com.cydelor.advanceditor.editbase.factory;

import android.content.Context;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;

public interface ViewFactory {
    EditorViewBase createView(Context context, EditManager manager,int editMode);
}
