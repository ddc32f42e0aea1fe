/*
 * Builds a row of three tool tabs (move, teeth whitening, eraser) for a manual teeth-whitening
 * panel and turns tab clicks into numeric modes. onClick keeps one tab highlighted, maps the tab
 * id through toMode and passes the mode to onModeChanged. onModeChanged either puts the GL view
 * into move mode or queues a renderer tool change on the GL thread, opens a course dialog for the
 * course mode, and reports the chosen mode to analytics. The GL view, renderer, handler and
 * selection state come from the inherited ManualPanel.
 */
package com.cydelor.beautyedit.manual;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.advanceditor.editbase.analytics.EditEventTracker;
import com.cydelor.beautyedit.R;
import com.cydelor.beautyedit.manual.course.CourseDialog;
import com.cydelor.facetune.gles.BSWork;
import com.cydelor.facetune.gles.BTType;
import com.cydelor.facetune.gles.BaseGLTextureView;

public class ManualEditPanel extends ManualPanel {

    public ManualEditPanel(Context context, View startView, Bitmap bitmap) {
        super(context, startView, bitmap);
        ColorStateList colorList = context.getResources().getColorStateList(R.color.adedit_color_textview);
        // All three tabs share these params, so full width with weight 1 splits the row evenly
        // among them.
        LinearLayout.LayoutParams rteLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rteLP.weight = 1;

        Resources resources = context.getResources();
        TextView moveItem = createTab(context, colorList, R.string.adedit_editbeauty_manualmove,
                resources.getDrawable(R.drawable.adedit_editor_beauty_manual_move_selector));
        moveItem.setId(R.id.editor_beauty_manual_move);
        itemLayout.addView(moveItem, rteLP);

        TextView whiteTeethItem = createTab(context, colorList, R.string.adedit_editbeauty_manualwhiteteeth,
                resources.getDrawable(R.drawable.adedit_edit_btn_teeth_white_select));
        whiteTeethItem.setId(R.id.editor_beauty_manual_whiteteeth);
        itemLayout.addView(whiteTeethItem, rteLP);

        TextView eraserItem = createTab(context, colorList, R.string.adedit_editbeauty_manualeraser,
                resources.getDrawable(R.drawable.adedit_editor_beauty_manual_eraser_selector));
        eraserItem.setId(R.id.editor_beauty_manual_eraser);
        itemLayout.addView(eraserItem, rteLP);

        // The whitening tab, not the first (move) tab, is recorded as the default.
        defaultView = whiteTeethItem;

        whiteTeethItem.setOnClickListener(this);
        moveItem.setOnClickListener(this);
        eraserItem.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        // With nothing selected yet, the clicked view becomes the selection, so the id check below
        // is skipped and its mode is applied directly.
        if (selectedView == null) {
            selectedView = (TextView) v;
            selectedView.setSelected(true);
        }
        if (selectedView != null && selectedView.getId() != viewId) {
            // The course id opens the course dialog and returns before the selection moves, so the
            // tool tab that was highlighted stays selected.
            if (viewId == R.id.editor_beauty_manual_course) {
                onModeChanged(64);
                return;
            } else {
                selectedView.setSelected(false);
                v.setSelected(true);
                selectedView = (TextView) v;
            }
        }
        // Without a GL view yet, the mode change is retried once after 600 ms; viewId is final so
        // the delayed runnable sees the clicked id.
        if (null == glView) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onModeChanged(toMode(viewId));
                }
            }, 600);
        } else {
            onModeChanged(toMode(viewId));
        }
    }

    /**
     * Returns the mode numbers handled in onModeChanged; an unknown id gives 0, which matches no
     * case there and so changes nothing and reports nothing.
     */
    private int toMode(int viewId) {
        if (viewId == R.id.editor_beauty_manual_move) {
            return 1;
        } else if (viewId == R.id.editor_beauty_manual_whiteteeth) {
            return 8;
        } else if (viewId == R.id.editor_beauty_manual_eraser) {
            return 32;
        } else if (viewId == R.id.editor_beauty_manual_course) {
            return 64;
        }
        return 0;
    }

    @Override
    public void onModeChanged(final int mode) {
        // Re-selecting the current mode does nothing and sends no analytics event.
        if (currentMode == mode) return;
        String analyticsLableString = null;
        switch (mode) {
            case 1:
                if (glView != null) {
                    glView.setMoveFlag(true);
                }
                analyticsLableString = "move_whiteteeth";
                break;
            case 8:
                if (null != glView) {
                    ((BaseGLTextureView) glView).queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (renderer != null) {
                                renderer.setTool(BTType.TeethWhite, BSWork.Paint, 0, paintStarted);
                                paintStarted = 1;
                            }
                        }
                    });
                    glView.setMoveFlag(false);
                }
                analyticsLableString = "teethwhite";
                break;
            case 32:
                if (null != glView) {
                    ((BaseGLTextureView) glView).queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            if (renderer != null)
                                renderer.setTool(BTType.NONE, BSWork.Erase, 0, 0);
                        }
                    });
                    glView.setMoveFlag(false);
                }
                analyticsLableString = "eraser_whiteteeth";
                break;
            case 64:
                // A new dialog is created on each course selection, replacing the reference to any
                // earlier one.
                courseDialog = new CourseDialog(activity, 17);
                courseDialog.show();
                analyticsLableString = "course_whiteteeth";
                break;
        }
        // The label stays null for modes with no case, so those send no event.
        if (!TextUtils.isEmpty(analyticsLableString)) {
            EditEventTracker.reportEventWithParam(context, "edit_beautymanual_mode_click", "mode", analyticsLableString);
        }
    }
}
