/*
 * Fills in ProBeautyEditorViewBase's hooks for edit mode 14: bindViews sets the FeatureInfo and
 * the label for manual mode, createManualView builds the SmoothPanel for painting by hand, and
 * showCourse opens the course.
 */
package com.cydelor.beautyedit.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.bean.FeatureInfo;
import com.cydelor.beautyedit.manual.ManualPanel;
import com.cydelor.beautyedit.manual.SmoothPanel;
import com.cydelor.beautyedit.manual.course.CourseDialog;

/**
 * Edit mode 14: the automatic effect with its strength slider, or painted by hand on the
 * SmoothPanel, with its course.
 */
public class EditorViewFaceSoften extends ProBeautyEditorViewBase {

    public EditorViewFaceSoften(Context context, EditManager editManager) {
        super(context, editManager, 14);
    }

    @Override
    protected void bindViews() {
        featureInfo = new FeatureInfo(0, 50);
        setManualTxt(R.string.edt_lbl_soften);
    }

    @Override
    protected ManualPanel createManualView(Bitmap bmp) {
        ManualPanel panel = new SmoothPanel(context, this, bmp);
        // loadBitmap is given the same bitmap the constructor got, before the panel is handed back
        // to the base class.
        panel.loadBitmap(bmp);
        return panel;
    }

    @Override
    protected void showCourse() {
        // Course 14 matches the edit mode passed to super; the dialog stays in the inherited
        // courseDialog.
        courseDialog = new CourseDialog(faceEngine.getSession().getActivity(), 14);
        courseDialog.show();
    }
}
