/*
 * Maps an integer edit mode to a new beauty editor view built with the given context and edit
 * manager. The static create method and the ViewFactory createView method both delegate to
 * innerCreate, so both return the same kind of view for the same mode. An unmatched mode logs an
 * error and yields null, so callers must check the result before using it.
 */
package com.cydelor.beautyedit.view;

import android.content.Context;
import android.util.Log;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.factory.ViewFactory;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;

/**
 * Creates the beauty edit view that matches an edit mode.
 */
public class BeautyEditViewFactory implements ViewFactory {

    private static final String TAG = "BeautyEditViewFactory";

    /**
     * Entry point for callers that hold no factory instance; it returns the narrower
     * BeautyEditorViewBase type.
     */
    public static BeautyEditorViewBase create(
            final Context context,
            final EditManager manager,
            final int editMode) {
        return innerCreate(context, manager, editMode);
    }

    /**
     * Reached through the ViewFactory interface; it returns the same view as create for equal
     * arguments.
     */
    @Override
    public EditorViewBase createView(final Context context,
                                     final EditManager manager,
                                     final int editMode) {
        return innerCreate(context, manager, editMode);
    }

    private static BeautyEditorViewBase innerCreate(final Context context,
                                                    final EditManager manager,
                                                    final int editMode) {
        // Modes are tested in this order and each match builds a fresh view, so no view instance
        // is shared between calls.
        if (editMode == 24) {
            return new EditorViewOneKeyBeautify(context, manager);
        } else if (editMode == 14) {
            return new EditorViewFaceSoften(context, manager);
        } else if (editMode == 25) {
            return new EditorViewReshape(context, manager);
        } else if (editMode == 17) {
            return new EditorViewTeethWhiten(context, manager);
        } else if (editMode == 9) {
            return new EditorViewEyeShine(context, manager);
        } else if (editMode == 19) {
            return new EditorViewThinOfWing(context, manager);
        } else if (editMode == 6) {
            return new EditorViewFaceWhiten(context, manager);
        } else if (editMode == 7) {
            return new EditorViewFaceTrim(context, manager);
        } else if (editMode == 8) {
            return new EditorViewEnlargeEyes(context, manager);
        } else if (editMode == 10) {
            return new EditorViewEyeCircle(context, manager);
        } else if (editMode == 18) {
            return new EditorViewFleckerRemove(context, manager);
        } else if (editMode == 100) {
            return new EditorViewFaceColor(context, manager);
        } else if (editMode == 98) {
            return new EditorViewDeblemish(context, manager);
        } else if (editMode == 11) {
            // Only this view is passed editMode; every other branch passes just the context and
            // manager.
            return new EditorViewMakeUp(context, manager, editMode);
        }
        // Any mode not listed above falls through to here and null is returned.
        Log.e(TAG, "undefined edit mode!");
        return null;
    }

}
