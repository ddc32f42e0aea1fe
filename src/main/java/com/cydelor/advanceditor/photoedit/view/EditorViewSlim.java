package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;

import com.cydelor.advanceditor.editbase.EditManager;

/**
 * Body panel (edit mode 43): the strength bar pulls the waist and hips in.
 */
public class EditorViewSlim extends EditorViewBodyBase {

    private static final float[] PUSHES = {0.3f, 0.55f, 0.05f, 0f, 0.7f, 0.55f, -0.05f, 0f, 0.32f, 0.7f, 0.04f, 0f, 0.68f, 0.7f, -0.04f, 0f};

    public EditorViewSlim(Context context, EditManager manager) {
        super(context, manager, 43);
        startStrengthPanel(PUSHES);
    }

    @Override
    protected int getEffectId() {
        return 111;
    }
}
