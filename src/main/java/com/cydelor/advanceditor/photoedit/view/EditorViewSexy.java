package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;

import com.cydelor.advanceditor.editbase.EditManager;

/**
 * Body panel (edit mode 44): the strength bar widens the chest and hips.
 */
public class EditorViewSexy extends EditorViewBodyBase {

    private static final float[] PUSHES = {0.35f, 0.4f, -0.04f, 0f, 0.65f, 0.4f, 0.04f, 0f, 0.3f, 0.7f, -0.04f, 0f, 0.7f, 0.7f, 0.04f, 0f};

    public EditorViewSexy(Context context, EditManager manager) {
        super(context, manager, 44);
        startStrengthPanel(PUSHES);
    }

    @Override
    protected int getEffectId() {
        return 111;
    }
}
