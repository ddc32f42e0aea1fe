package com.cydelor.beautyedit.view;

import android.content.Context;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.beautyedit.R;

/**
 * Edit mode 10: one strength slider for the face engine's feature 7, applied when the
 * slider is let go.
 */
public class EditorViewEyeCircle extends EditorViewEnlargeEyes {

    public EditorViewEyeCircle(Context context, EditManager editManager) {
        super(context, editManager, 10, 7, R.string.eye_bag1);
    }
}
