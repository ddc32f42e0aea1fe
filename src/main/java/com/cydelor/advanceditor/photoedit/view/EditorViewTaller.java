package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;

import com.cydelor.advanceditor.editbase.EditManager;

/**
 * Body panel (edit mode 45): the strength bar stretches the legs down.
 */
public class EditorViewTaller extends EditorViewBodyBase {

    private static final float[] PUSHES = {0.5f, 0.75f, 0f, 0.05f, 0.5f, 0.95f, 0f, 0.08f};

    public EditorViewTaller(Context context, EditManager manager) {
        super(context, manager, 45);
        startStrengthPanel(PUSHES);
    }

    @Override
    protected int getEffectId() {
        return 111;
    }
}
