/*
 * Maps an integer edit mode to a newly built photo editor view, bound to the given context and
 * edit manager. The interface method createView and the static create both go through one private
 * dispatcher, so the mode-to-view mapping exists in a single place.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.util.Log;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.advanceditor.editbase.factory.ViewFactory;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceeditor.view.EditorViewInpaint;

public class PhotoEditViewFactory implements ViewFactory {
    private static final String TAG = "PhotoEditViewFactory";


    @Override
    public EditorViewBase createView(Context context, EditManager manager, int mode) {
        // Returns the same view as the static create, typed as the base editor view that the
        // interface requires.
        return innerCreate(context, manager, mode);
    }

    /**
     * Static entry point for callers that need the photo-specific base type without holding a
     * factory instance.
     */
    public static PhotoEditorViewBase create(Context context, EditManager manager, int mode) {
        return innerCreate(context, manager, mode);
    }

    /**
     * Compares mode against fixed codes in turn. For example, mode 5 yields a crop view and mode 2
     * goes through createStamp. Modes 46 and 47 both build the muscle view, the only branch that
     * passes mode on to the constructor.
     */
    private static PhotoEditorViewBase innerCreate(Context context, EditManager manager, int mode) {
        if (mode == 16) {
            return new EditorViewFrame(context, manager);
        } else if (mode == 23) {
            return new EditorViewParticle(context, manager);
        } else if (mode == 22) {
            return new EditorViewGraffiti(context, manager);
        } else if (mode == 21) {
            return new EditorViewFont(context, manager);
        } else if (mode == 5) {
            return new EditorViewCrop(context, manager);
        } else if (mode == 20) {
            return new EditorViewRotate(context, manager);
        } else if (mode == 4) {
            return new EditorViewFilter(context, manager);
        } else if (mode == 2) {
            return createStamp(context, manager);
        } else if (mode == 41) {
            return new EditorViewEnhance(context, manager);
        } else if (mode == 42) {
            return new EditorViewBlur(context, manager);
        } else if (mode == 48) {
            return new EditorViewBoken(context, manager);
        } else if (mode == 45) {
            return new EditorViewTaller(context, manager);
        } else if (mode == 43) {
            return new EditorViewSlim(context, manager);
        } else if (mode == 44) {
            return new EditorViewSexy(context, manager);
        } else if (mode == 46) {
            return new EditorViewMuscle(context, manager, mode);
        } else if (mode == 47) {
            return new EditorViewMuscle(context, manager, mode);
        } else if (mode == 49) {
            return new EditorViewBeautyMU(context, manager);
        } else if (mode == 50) {
            return new EditorViewInpaint(context, manager);
        }
 else {
            // Any code not listed, such as 0, is logged and yields null, so callers of create and
            // createView must handle a null view.
            Log.e(TAG, "undefined edit mode!");
            return null;
        }
    }

    /**
     * Public, so stamp views can be built directly without a mode code.
     */
    public static EditorViewStamp createStamp(Context context, EditManager manager) {
        return new EditorViewStamp(context, manager);
    }
}
