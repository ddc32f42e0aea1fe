package com.cydelor.beautyedit.view;

import android.content.Context;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.beautyedit.R;

/**
 * Edit mode 100: one strength slider for the face engine's feature 8, applied when the
 * slider is let go.
 */
public class EditorViewFaceColor extends EditorViewEnlargeEyes {

    public EditorViewFaceColor(Context context, EditManager editManager) {
        super(context, editManager, 100, 8, R.string.edt_lbl_facecolor);
    }
}
