/*
 * Fills in ProBeautyEditorViewBase's hooks for edit mode 17: bindViews sets the FeatureInfo and
 * the label for manual mode, createManualView builds the ManualEditPanel for painting by hand, and
 * showCourse opens the course.
 */
package com.cydelor.beautyedit.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.advanceditor.editbase.EditManager;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.bean.FeatureInfo;
import com.cydelor.beautyedit.manual.ManualPanel;
import com.cydelor.beautyedit.manual.ManualEditPanel;
import com.cydelor.beautyedit.manual.course.CourseDialog;

/**
 * Edit mode 17: the automatic effect with its strength slider, or painted by hand on the
 * ManualEditPanel, with its course.
 */
public class EditorViewTeethWhiten extends ProBeautyEditorViewBase {

    public EditorViewTeethWhiten(Context context, EditManager editManager) {
        super(context, editManager, 17);
    }

    @Override
    protected void bindViews() {
        featureInfo = new FeatureInfo(6, 50);
        setManualTxt(R.string.teeth_white);
    }

    @Override
    protected ManualPanel createManualView(Bitmap bmp) {
        ManualPanel panel = new ManualEditPanel(context, this, bmp);
        // The panel receives the bitmap in its constructor and once more through loadBitmap before
        // the base class gets it.
        panel.loadBitmap(bmp);
        return panel;
    }

    @Override
    protected void showCourse() {
        // Course 17 is the same number as the edit mode passed to super; the dialog is kept in the
        // inherited courseDialog.
        courseDialog = new CourseDialog(faceEngine.getSession().getActivity(), 17);
        courseDialog.show();
    }
}
