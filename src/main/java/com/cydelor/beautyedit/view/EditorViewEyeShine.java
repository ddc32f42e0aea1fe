/*
 * Fills in ProBeautyEditorViewBase's hooks for edit mode 9: bindViews sets the FeatureInfo and the
 * label for manual mode, createManualView builds the EyeBrightPanel for painting by hand, and
 * showCourse opens the course.
 */
package com.cydelor.beautyedit.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.bean.FeatureInfo;
import com.cydelor.beautyedit.manual.ManualPanel;
import com.cydelor.beautyedit.manual.EyeBrightPanel;
import com.cydelor.beautyedit.manual.course.CourseDialog;

/**
 * Edit mode 9: the automatic effect with its strength slider, or painted by hand on the
 * EyeBrightPanel, with its course.
 */
public class EditorViewEyeShine extends ProBeautyEditorViewBase {

    public EditorViewEyeShine(Context context, EditManager editManager) {
        super(context, editManager, 9);
    }

    @Override
    protected void bindViews() {
        featureInfo = new FeatureInfo(5, 50);
        setManualTxt(R.string.eye_bright);
    }

    @Override
    protected ManualPanel createManualView(Bitmap bmp) {
        ManualPanel panel = new EyeBrightPanel(context, this, bmp);
        // The panel is given the bitmap twice, once in its constructor and again through
        // loadBitmap, before it goes back to the base class.
        panel.loadBitmap(bmp);
        return panel;
    }

    @Override
    protected void showCourse() {
        // Course 9 matches the edit mode passed to super; the dialog is kept in the inherited
        // courseDialog.
        courseDialog = new CourseDialog(faceEngine.getSession().getActivity(), 9);
        courseDialog.show();
    }
}
